/*
 * Base for support-library fragments that handles shared setup and teardown. onCreateView inflates
 * the subclass layout and binds ButterKnife views. It then creates a handler for the fragment and
 * a worker handler on its own thread, and calls initViews, initData and initListeners in that
 * order. onResume and onPause report page start and end to Umeng analytics. Subclasses also get
 * navigation and toast helpers and a logout that clears stored credentials before returning to the
 * login screen.
 */
package com.weltatra.yizhiliao.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.facebook.FacebookSdk;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.handler.MessageCallback;
import com.weltatra.yizhiliao.handler.WeakHandler;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

public abstract class BaseV4Fragment extends Fragment implements View.OnClickListener, MessageCallback {
    Unbinder butterKnifeUnbinder;
    protected WeakHandler<BaseV4Fragment> mainHandler;
    protected WeakHandler<BaseV4Fragment> workerHandler;

    protected abstract int getLayoutId();

    protected abstract void initViews(View v, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListeners();

    /**
     * Called from onAttach(Activity) right after the superclass runs; the default does nothing.
     */
    public void onAttachHook() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachHook();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container only supplies layout params.
        View v = inflater.inflate(getLayoutId(), container, false);
        // Binding before initViews means annotated fields are filled when subclass setup code
        // runs; the unbinder is released in onDestroy.
        butterKnifeUnbinder = ButterKnife.bind(this, v);

        mainHandler = new WeakHandler<>(this);
        // Each onCreateView starts a new thread named after the subclass, and onDestroyView quits
        // it. Messages sent to workerHandler run on that thread, not on the main thread.
        HandlerThread handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        workerHandler = new WeakHandler<>(this, handlerThread.getLooper());

        // The three hooks run in this fixed order on every view creation, so later hooks can use
        // what initViews set up.
        initViews(v, savedInstanceState);
        initData();
        initListeners();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so each visible
        // period is reported as one page view.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void doHandler(Message msg) {
        // This is a direct call, so handleMessage runs on whichever thread invoked doHandler; the
        // message is not queued.
        mainHandler.handleMessage(msg);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    public void navigateTo(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    public void navigateTo(Class<?> cls, String data) {
        Intent intent = new Intent(getActivity(), cls);
        // Target activities must read the string under this exact key.
        intent.putExtra("intend_data", data);
        startActivity(intent);
    }

    public void showToast(String msg) {
        // Needs an attached fragment, since getActivity() supplies the toast's context.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looper.quit ends the thread started in onCreateView and drops any messages still queued,
        // so every view creation owns exactly one live worker thread.
        workerHandler.getLooper().quit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        butterKnifeUnbinder.unbind();
    }


    protected void logout(Context context) {
        // Credentials are cleared by writing empty strings, then the in-memory account and the
        // "account" file are cleared too.
        PrefsManager.getInstance().putString("apikey", "");
        PrefsManager.getInstance().putString("token", "");
        PrefsManager.getInstance().putString("channel", "");
        PrefsManager.getInstance().putString("joinKey", "");
        MyApplication.setAccount(null);
        FileUtils.writeText("account", "", Context.MODE_PRIVATE);
        //关闭agora 信令
        AgoraOnlySignal.getInstance().loginOut();
        //关闭极光推送
        JPushInterface.stopPush(FacebookSdk.getApplicationContext());
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP finishes any activities above an existing LoginActivity in the task instead of
        // stacking a new one on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
