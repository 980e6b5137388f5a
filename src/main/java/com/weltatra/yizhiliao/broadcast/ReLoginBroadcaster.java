/*
 * Handles the two broadcasts BaseAsyncTask sends for server result codes 2 and 24. The token
 * action blanks the stored credentials, finishes every activity tracked by MyApplication, toasts
 * the server message, signs out of Agora, Facebook and JPush, and starts ConvertActivity. The
 * forbid action opens DialogActivity instead.
 */
package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.weltatra.yizhiliao.activity.ConvertActivity;
import com.weltatra.yizhiliao.activity.DialogActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;

public class ReLoginBroadcaster extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String info = intent.getStringExtra("intend_data");
        if ("com.miumiu.yizhiliao.token".equals(action)) {
            //清除token
            PrefsManager.getInstance().putString("apikey", "");
            PrefsManager.getInstance().putString("token", "");
            PrefsManager.getInstance().putString("channel", "");
            PrefsManager.getInstance().putString("joinKey", "");

            MyApplication.getInstance().finishAllActivities();

            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            //下线聊天
            AgoraOnlySignal.getInstance().loginOut();
            //清除facebook登录
            try {
                LoginManager.getInstance().logOut();
                AccessToken.setCurrentAccessToken(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Caught on its own like the Facebook logout, so a failure in either still lets
            // ConvertActivity start.
            try {
                JPushInterface.stopPush(context.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent toWelcome = new Intent(context, ConvertActivity.class);
            // A receiver's context is not an activity, so NEW_TASK is needed to start one;
            // CLEAR_TOP drops activities above an existing ConvertActivity in that task.
            toWelcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toWelcome);
        } else if ("com.miumiu.yizhiliao.account.forbid".equals(action)) {
            // The raw response body goes on to DialogActivity, which shows the ban reason.
            Intent toDialog = new Intent(context, DialogActivity.class);
            toDialog.putExtra("intend_data", info);
            // NEW_TASK for the same reason as the token branch, since this too starts from the
            // receiver's context.
            toDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toDialog);
        }

    }
}
