/*
 * Runs one HTTP request off the main thread and routes its text response. An optional progress
 * dialog opens first, doInBackground picks POST, GET or upload from getRequestType, and
 * onPostExecute closes the dialog and filters empty and "net_error" results. It turns server
 * result codes 2 and 24 into broadcasts and hands everything else to the subclass's
 * parseServerResult.
 */
package com.weltatra.yizhiliao.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.dialog.ProgressDialogHelper;
import com.weltatra.yizhiliao.net.HttpManager;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.LogUtils;

import org.json.JSONObject;

public abstract class BaseAsyncTask extends AsyncTask<String, Integer, String> {

    private final static String TAG = BaseAsyncTask.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    private ProgressDialogHelper progressDialog;
    /**
     * Read in onPreExecute, so setIsShowDialog only matters when called before execute().
     */
    public boolean showConnectDialog = false;
    /**
     * False by default, so a "net_error" result is dropped silently unless a caller sets this.
     */
    public boolean showNetWrongDialog = false;
    private String params;
    public static int HTTP_POST = 1;
    public static int HTTP_GET = 0;
    public static int HTTP_MULTI = 2;

    public BaseAsyncTask(Context context, String param) {
        BaseAsyncTask.context = context;
        params = param;
    }

    public void setIsShowDialog(boolean isShow) {
        showConnectDialog = isShow;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preEvent(showConnectDialog);
    }

    @Override
    protected String doInBackground(String... url) {
        // A null or empty URL yields null, which onPostExecute reports with the error toast
        // without calling parseServerResult.
        if (url[0] == null || url[0].equals("")) {
            return null;
        }

        // If getRequestType returns none of the three constants, this empty string is returned and
        // handled like a failed call.
        String result = "";
        if (getRequestType() == HTTP_POST) {
            result = HttpManager.getInstance().postJson(url[0], params);
        }

        if (getRequestType() == HTTP_GET) {
            result = HttpManager.getInstance().getJson(url[0]);
        }
        if (getRequestType() == HTTP_MULTI) {
            result = HttpManager.getInstance().uploadFile(url[0], params);
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs before any early return, so the dialog closes on every path.
        postEvent();
        if (result == null || result.equals("")) {
            AppUtils.showToast(context, "返回错误");
            return;
        }

        //检查网络状态
        if (result.equals("net_error")) {
            showNetErrorDialog(showNetWrongDialog);
            return;
        }

        LogUtils.logDebug("baseAsync", "--result->" + result);
        // If the body is not JSON or lacks "result" or "message", the exception is caught and the
        // body still reaches parseServerResult.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int ret_result = jsonObject.getInt("result");
            final String message = jsonObject.getString("message");
            //token过期
            if (ret_result == 2) {
                // Handled by ReLoginBroadcaster, which gets only the server message; the subclass
                // never sees this response.
                Intent intent = new Intent();
                intent.setAction("com.miumiu.yizhiliao.token");
                intent.putExtra("intend_data", message);
                context.sendBroadcast(intent);
                return;
            }

            // Code 24 sends the whole response body rather than the message.
            if (ret_result == 24) {
                Intent intent = new Intent();
                intent.setAction("com.miumiu.yizhiliao.account.forbid");
                intent.putExtra("intend_data", result);
                context.sendBroadcast(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        parseServerResult(result);
        // Reached only after parseServerResult ran; empty here so subclasses can override it.
        postEndEvent();
    }

    private void preEvent(boolean isShow) {
        if (isShow) {
            showDialog();
        }
    }

    public void postEvent() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void postEndEvent() {

    }

    private void showDialog() {
        progressDialog = new ProgressDialogHelper(context).build(null, false, true);
        progressDialog.show();
    }

    // 网络错误提示
    private void showNetErrorDialog(boolean isShowDialog) {
        try {
            if (isShowDialog) {
                DialogUtils.showMessage(context, R.string.prompt, R.string.prompt_text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置请求类型
    protected abstract int getRequestType();

    // 解析服务器内容
    protected abstract void parseServerResult(String result);
}
