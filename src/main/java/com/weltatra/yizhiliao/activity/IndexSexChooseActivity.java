/*
 * Lets a user pick a gender and then completes login into the main screen. A tap on either option
 * highlights it and POSTs gender 1 for man or 0 for woman to the account endpoint. A success
 * result, or a select_sex_login broadcast, leads to checkLogin. checkLogin reads the stored user
 * id, token and push alias, then goes straight to enterMain if the Agora signal client is online,
 * or logs in first. The key from the starting intent sits in AppUtils.appkey while the screen is
 * open, is saved to PrefsManager on entry to MainActivity, and is cleared on back.
 */
package com.weltatra.yizhiliao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.common.anim.AnimUtil;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.callback2.StatusListener;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.DataResult;

import java.util.ArrayList;
import java.util.List;

public class IndexSexChooseActivity extends BaseActivity
{
    @BindView(R.id.bgLayout)
    RelativeLayout bgLayout;
    @BindView(R.id.manSelectLayout)
    RelativeLayout manSelectLayout;
    @BindView(R.id.manTv)
    TextView manTv;
    @BindView(R.id.manLayout)
    LinearLayout manLayout;
    @BindView(R.id.womanSelectLayout)
    RelativeLayout womanSelectLayout;
    @BindView(R.id.womanTv)
    TextView womanTv;
    @BindView(R.id.womanLayout)
    LinearLayout womanLayout;
    @BindView(R.id.middleCardview)
    CardView middleCardview;
    private int gender;

    private SelectSexReceiver receiver;
    /**
     * Key taken from the starting intent's intend_data extra. Only enterMain saves it as apikey.
     */
    private String intentData;
    /**
     * Set by checkLogin from stored prefs and read by enterMain, so it holds a value only after
     * checkLogin has run.
     */
    private String jpushAlias;

    @Override
    protected int layoutRes()
    {
        return R.layout.index_sex_choose;
    }

    @Override
    protected void preAttachEvent()
    {

    }

    @Override
    protected void initUIandEvent()
    {
        intentData = getIntent().getStringExtra("intend_data");
        AppUtils.appkey = intentData;
    }

    @Override
    protected void deInitUIandEvent()
    {

    }

    @Override
    protected void initEvent()
    {
        registerSexReceiver();
    }

    @Override
    public void treeObserverUi()
    {
        super.treeObserverUi();
        // Places the card at three quarters of the background's height; for example, a 1600 px
        // layout gives 1200. getHeight returns 0 before layout, so this depends on the measured
        // size.
        int centerHeight = bgLayout.getHeight()*3/4;
        AnimUtil.setY(middleCardview, centerHeight);
    }

    private void registerSexReceiver()
    {
        receiver = new SelectSexReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("select_sex_login");
        // Registered here and removed in onDestroy. The non-null check there covers a destroy that
        // happens before initEvent ran.
        registerReceiver(receiver, filter);
    }

    @OnClick({R.id.manLayout, R.id.womanLayout})
    public void onClickListener(View view)
    {
        switch (view.getId())
        {
            case R.id.manLayout:
                selectSex(true);
                break;
            case R.id.womanLayout:
                selectSex(false);
                break;
        }
    }

    public void selectSex(boolean isMan)
    {
        if (isMan)
        {
            // Only the chosen side gets the pink circle and pink text. The other side is reset to
            // no background and dark text, so exactly one option looks selected.
            manSelectLayout.setBackground(getResources().getDrawable(R.drawable.pink_circle_shape));
            manTv.setTextColor(getResources().getColor(R.color.main_pink));
            womanSelectLayout.setBackground(null);
            womanTv.setTextColor(getResources().getColor(R.color.dark_black2));
            requestGender(1);
        } else
        {
            manSelectLayout.setBackground(null);
            manTv.setTextColor(getResources().getColor(R.color.dark_black2));
            womanSelectLayout.setBackground(getResources().getDrawable(R.drawable.pink_circle_shape));
            womanTv.setTextColor(getResources().getColor(R.color.main_pink));
            requestGender(0);
        }

    }

    /**
     * Runs on every tap, so tapping both options in turn sends two requests.
     */
    private void requestGender(int gender)
    {
        this.gender = gender;
        List<Params> params = new ArrayList<>();
        params.add(new Params("gender", gender));
        // The params argument carries the encoded post parameters. The endpoint is given to execute.
        SexLoginTask sexLoginTask = new SexLoginTask(this, getPostParams(params));
        sexLoginTask.execute(ApiUrls.getAccountBaseUrl());
    }

    private void enterMain()
    {

        // The key moves from the static AppUtils.appkey into stored prefs, and the static field is
        // left empty.
        PrefsManager.getInstance().putString("apikey", intentData);
        AppUtils.appkey = "";
        try
        {
            // A failure while setting the push alias is only logged, so the flow still opens
            // MainActivity.
            JPushInterface.setAliasAndTags(getApplicationContext(), jpushAlias, null, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        intentActivity(MainActivity.class, null);
        finish();
    }

    private void showToast(final String message)
    {
        // runOnUiThread runs the toast on the main thread, so this method can be called from any
        // thread.
        runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showToastMSg(message);
                    }
                }
        );
    }

    private void loginAgora(String username, String token)
    {
        //声网登陆
        AgoraOnlySignal.getInstance().login(username, token);
        // Only onProgress leads on to enterMain. onStatus and onError just show a toast and leave
        // the user on this screen.
        AgoraOnlySignal.getInstance().setLoginCallback(new StatusListener()
        {
            @Override
            public void onStatus(int status)
            {
                showToast("Agora login error：" + status);
            }

            @Override
            public void onProgress(int type, int progress)
            {
                enterMain();
            }

            @Override
            public void onError(int error)
            {
                showToast("Agora Logout：" + error);
            }
        });
    }

    private void checkLogin()
    {
        String username = PrefsManager.getInstance().getString("my_userid");
        String token = PrefsManager.getInstance().getString("token");
        jpushAlias = PrefsManager.getInstance().getString("jpushAlias");

        // If the signal client is already online, the Agora login is skipped. Otherwise enterMain
        // waits for the login callback.
        if (AgoraOnlySignal.getInstance().isOnline())
        {
            enterMain();
        } else
        {
            loginAgora(username, token);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if ( null != receiver )
        {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Backing out empties both the stored apikey and the static copy, undoing what
        // initUIandEvent set.
        PrefsManager.getInstance().putString("apikey", "");
        AppUtils.appkey = "";
    }

    class SexLoginTask extends BaseAsyncTask
    {
        public SexLoginTask(Context context, String params)
        {
            super(context, params);
        }

        @Override
        protected void parseServerResult(String serverResult)
        {
            DataResult result = GsonUtils.fromJson3(serverResult, DataResult.class);
            // A null parse or any non-zero result code stops here with no message. The selection
            // stays highlighted, but login does not continue.
            if (null != result && result.getResult() == 0)
            {
                checkLogin();
            }
        }

        @Override
        protected int getRequestType()
        {
            return HTTP_POST;
        }
    }

    class SelectSexReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any broadcast with this action runs checkLogin, the same step a successful gender
            // request takes, whether or not a gender was chosen.
            if ( intent.getAction().equals("select_sex_login") )
            {
                checkLogin();
            }
        }
    }
}
