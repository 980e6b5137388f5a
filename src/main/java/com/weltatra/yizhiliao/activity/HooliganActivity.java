/*
 * Opens and closes a one-pixel window at the top-left corner through static calls. startHooligan
 * launches it from the application context; onCreate records the live instance and shrinks its
 * window to 1×1 px. stopHooligan finishes whichever instance is recorded, and onDestroy clears the
 * record.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.LogUtils;

/**
 * "流氓"Activity，窗口只有左上角 1px
 */
public class HooliganActivity extends Activity
{
    /**
     * Set in onCreate and cleared in onDestroy; it holds only the latest instance, so stopHooligan
     * finishes the newest one.
     */
    private static HooliganActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        instance = this;

        // 获取窗口
        Window window = getWindow();

        // 把窗口设置在左上角
        window.setGravity(Gravity.START | Gravity.TOP);
        // 获取LayoutParams
        WindowManager.LayoutParams params = window.getAttributes();
        // 窗口坐标位置设置为左上角
        params.x = 0;
        params.y = 0;
        // 窗口大小设置为宽高各1px
        params.height = 1;
        params.width = 1;

        // 设置窗口属性
        window.setAttributes(params);
    }

    /**
     * 开启这个"流氓"Activity
     */
    public static void startHooligan()
    {
        Intent mIntent = new Intent(MyApplication.getInstance(), HooliganActivity.class);
        // Starting an activity from the application context rather than from an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(mIntent);
        LogUtils.logError("Hooligan", "--startHooligan->>>");
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        instance = null;
        LogUtils.logError("Hooligan", "--onDestroy->>>");
    }

    public static void stopHooligan()
    {

        // With no live instance nothing is finished, but the log line is still written.
        if (instance != null)
        {
            instance.finish();
        }
        LogUtils.logError("Hooligan", "--killHooligan->>>");
    }
}
