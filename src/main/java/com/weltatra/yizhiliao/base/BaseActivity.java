/*
 * Base screen for the app's activities. onCreate drives the subclass through a fixed set of
 * abstract and optional hooks, and onDestroy undoes the binding and handler work. Subclasses also
 * get toasts that can be shown from any thread, soft-keyboard and window helpers, and a JSON body
 * builder for requests. They also get shortcuts into the worker thread, which the whole process
 * shares through MyApplication. The handler, the view binding and the worker are all set up before
 * the first subclass hook that can use them, so the order of steps in onCreate matters.
 */
package com.weltatra.yizhiliao.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.handler.MessageCallback;
import com.weltatra.yizhiliao.handler.WeakHandler;

import io.agora.openvcall.model.CurrentUserSettings;
import io.agora.openvcall.model.EngineConfig;
import io.agora.openvcall.model.MyEngineEventHandler;
import io.agora.openvcall.model.WorkerThread;
import io.agora.rtc.RtcEngine;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens. onCreate runs the subclass hooks in a fixed order: preAttachEvent
 * (before the content view exists), then the layout of layoutRes() is set and its views bound,
 * then initUIandEvent, then initEvent, then afterInitWorkThread. treeObserverUi runs once after
 * the first layout pass, and deInitUIandEvent runs in onDestroy. Everything posted through
 * uiHandler reaches doHandler on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements MessageCallback {
    /**
     * Null until onCreate creates it after binding, so preAttachEvent must not post to it;
     * onDestroy empties its queue.
     */
    protected WeakHandler<BaseActivity> uiHandler;
    /**
     * Set to true by MainActivity, the screen that hosts the main tabs.
     */
    protected boolean isContactFragment = false;
    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy, after deInitUIandEvent
     * has had a last chance to use the bound views.
     */
    private Unbinder butterKnifeUnbinder;

    protected abstract int layoutRes();

    protected abstract void preAttachEvent();

    protected abstract void initUIandEvent();

    protected abstract void initEvent();

    protected abstract void deInitUIandEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and language are applied before the layout is inflated.
        preAttachEvent();
        setContentView(layoutRes());
        // Binding must come before initUIandEvent so that bound view fields are already set.
        butterKnifeUnbinder = ButterKnife.bind(this);
        uiHandler = new WeakHandler<BaseActivity>(this);
        // The call screens use worker(), config() and event() from initUIandEvent on, so the
        // shared worker thread is started (once per process) before the hooks run.
        MyApplication.getInstance().startWorkerThread();

        initUIandEvent();
        initEvent();

        // android.R.id.content holds the layout just set, so its first global layout means the
        // whole screen has been measured.
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once, when the views have their real sizes.
                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                treeObserverUi();
            }
        });
        // This runs before the first layout pass has happened, so afterInitWorkThread comes before
        // treeObserverUi.
        afterInitWorkThread();
    }

    /**
     * Called once after the first layout pass.
     */
    public void treeObserverUi() {
    }

    /**
     * Called once the shared worker thread is ready and the hooks have run.
     */
    public void afterInitWorkThread() {
    }

    /**
     * The default ignores every message; screens that post to uiHandler override this.
     */
    @Override
    public void doHandler(Message msg) {
    }

    @Override
    protected void onDestroy() {
        deInitUIandEvent();
        butterKnifeUnbinder.unbind();
        // A null token removes every pending callback and message, so nothing reaches doHandler
        // once the screen is gone.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Safe to call from any thread: the toast is shown on the main thread.
     */
    public void showToastMSg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * From API 23 the status bar is transparent with dark icons and the content is laid out
     * under it; screens that need it add the status bar height to their top bar themselves.
     */
    protected void initStatusBar() {
        // Below API 23 the window is left as the theme sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // setSystemUiVisibility replaces the whole flag set, so flags set earlier on the decor
            // view are dropped.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // 全屏
    protected void FullScreen(boolean full) {
        // true hides the status bar by adding FLAG_FULLSCREEN; false clears that flag and brings
        // it back.
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The target reads the data from the "intend_data" extra.
     */
    public void intentActivity(Class<?> cls, String data) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("intend_data", data);
        startActivity(intent);
    }

    protected void openIME(EditText editText) {
        // Focus comes first, because the input method is shown for the view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void closeIME(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token ties the request to its window; with flags 0 the keyboard is
        // hidden however it was shown.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    protected void closeIMEWithoutFocus(EditText editText) {
        closeIME(editText);
        // Focus is cleared after hiding, so the field also drops its cursor.
        editText.clearFocus();
    }

    /**
     * One JSON object with each key set to its value; a repeated key keeps the last value.
     */
    public String getPostParams(List<Params> params) {
        // Example: keys "a" and "b" with string values "1" and "2" give {"a":"1","b":"2"}; an
        // empty list gives {}.
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException, for instance from a null key, ends the loop: later params are
            // skipped and the object built so far is returned.
            for (Params p : params) {
                jsonObject.put(p.getKey(), p.getValues());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * These accessors reach the single worker shared by the whole process; rtcEngine, config and
     * event read from it, and onCreate starts it before any hook runs.
     */
    protected WorkerThread worker() {
        return MyApplication.getInstance().getWorkerThread();
    }

    protected RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }

    protected EngineConfig config() {
        return worker().getEngineConfig();
    }

    protected MyEngineEventHandler event() {
        return worker().eventHandler();
    }

    /**
     * A static field on MyApplication, so every screen sees and changes the same settings object.
     */
    protected CurrentUserSettings vSettings() {
        return MyApplication.userSettings;
    }
}
