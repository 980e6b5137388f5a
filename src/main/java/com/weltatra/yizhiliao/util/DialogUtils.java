/*
 * Builds and shows Android alert dialogs from resource ids or strings, each with a confirm button
 * and sometimes a second button, and manages one loading dialog. The loading dialog lives in a
 * static field, so showLoading and dismissLoading act on the same instance wherever they are
 * called from, and a new showLoading first closes the old one. None of the methods return the
 * dialog; callers react only through the click listeners they pass in.
 */
package com.weltatra.yizhiliao.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.dialog.ProgressDialogHelper;

public class DialogUtils {

    /**
     * The loading dialog currently shown, or null once it is dismissed or if the last showLoading
     * got a null context.
     */
    private static ProgressDialogHelper loadingDialog;

    /**
     * Passing null as the confirm listener means the button just closes the dialog.
     */
    public static void showMessage(Context context, int messageHeader, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(messageHeader);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, null);
        builder.show();
    }

    public static void showMessage(Context context, int message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm,null);
        builder.show();
    }

    /**
     * 关闭等待框
     */
    public static void dismissLoading() {
        // Clearing the field after dismiss makes a second call do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    public static void showLoading(Context context) {
        showLoading(context, true);
    }
    /**
     * 显示等待框
     */
    public static void showLoading(Context context, boolean canCancel) {
        // Closing any previous dialog first keeps at most one in the field; with a null context
        // the old one is still closed and nothing new is shown.
        dismissLoading();
        if (context != null) {
            loadingDialog = new ProgressDialogHelper(context).build(null, true, canCancel);
            loadingDialog.show();
        }
    }

    public static void showAlert(Context context, int title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm,null);
        builder.show();
    }

    /**
     * 显示确认对话框
     */
    public static void showConfirmDialog(Context context, boolean cancelable, int title,
                                         int message,
                                         DialogInterface.OnClickListener leftCallback,
                                         DialogInterface.OnClickListener rightCallback) {
        // The cancel button is added only when rightCallback is non-null, so passing null gives a
        // dialog with a single confirm button wired to leftCallback.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Both button labels are fixed resources.
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, leftCallback);
        builder.setCancelable(cancelable);
        if (rightCallback != null) {
            builder.setNegativeButton(R.string.cancle, rightCallback);
        }
        builder.show();
    }

    /**
     * 显示确认对话框
     */
    public static void showConfirmDialog(Context context, int title,
                                         int message,
                                         DialogInterface.OnClickListener leftCallback,
                                         DialogInterface.OnClickListener rightCallback) {
        // Resolves both ids to strings and hands off to the String overload, which never calls
        // setCancelable, so this form keeps the builder's default.
        showConfirmDialog(context, context.getString(title), context.getString(message),
                leftCallback, rightCallback);
    }

    /**
     * 显示确认对话框
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener leftCallback,
                                         DialogInterface.OnClickListener rightCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title is skipped, so no title is set at all.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, leftCallback);
        if (rightCallback != null) {
            builder.setNegativeButton(R.string.cancle, rightCallback);
        }
        builder.show();
    }

    /**
     * Unlike the other overloads, the only button is positive and labelled dialog_exit, and it
     * runs the listener passed as rightCallback.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener rightCallback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dialog_exit,rightCallback);
        builder.show();
    }

}
