/*
 * Logs the user back into Agora signalling when the login broadcast arrives. An optional
 * "intend_data" message is toasted, then the saved "my_userid" and "token" go to
 * AgoraOnlySignal.login.
 */
package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.weltatra.yizhiliao.callback2.StatusListener;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;

public class AgoraLoginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.miumiu.yizhiliao.agora.login".equals(action)) {
            String content = intent.getStringExtra("intend_data");
            // An absent or empty message skips the toast.
            if (!TextUtils.isEmpty(content)) {
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            }

            String userId = PrefsManager.getInstance().getString("my_userid");
            String token = PrefsManager.getInstance().getString("token");
            AgoraOnlySignal.getInstance().login(userId, token);
            // Registered after login() is called; status and error codes are both only logged with
            // the same error text, and progress is ignored.
            AgoraOnlySignal.getInstance().setLoginCallback(new StatusListener() {
                @Override
                public void onStatus(int status) {
                    LogUtils.logError("AgoraLoginReceiver", "声网重新登录Agora login error：" + status);
                }

                @Override
                public void onError(int errorCode) {
                    LogUtils.logError("AgoraLoginReceiver", "声网重新登录Agora login error：" + errorCode);
                }

                @Override
                public void onProgress(int total, int progress) {
                }
            });
        }

    }
}
