/*
 * Builds a loading dialog with an animated spinner image and an optional message, then shows or
 * dismisses it on request. build must be called before show or dismiss, which otherwise do
 * nothing.
 */
package com.weltatra.yizhiliao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;

public class ProgressDialogHelper {
    private Context context;
    private Dialog dialog;
    private TextView messageText;


    public ProgressDialogHelper(Context context) {
        this.context = context;
    }

    public ProgressDialogHelper build(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside) {
        View v = LayoutInflater.from(context).inflate(R.layout.progredialog, null);// 得到加载view

        dialog = new Dialog(context, R.style.progress_dialog);// 创建自定义样式dialog

        dialog.setContentView(v);// 设置布局
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final ImageView iv_refresh = (ImageView) v.findViewById(R.id.progress_imageview);

        messageText = (TextView) v.findViewById(R.id.id_tv_loadingmsg);
        // The cast requires the progress image's background in the layout to be an
        // AnimationDrawable. Otherwise build throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_refresh.getBackground();
        animationDrawable.start();
        // A null or empty message hides the text view, so only the spinner shows.
        if (message == null || message.length() == 0) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(message);
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        return this;
    }

    public void show() {
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismiss() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            // Failures while dismissing are likewise printed instead of propagated.
            e.printStackTrace();
        }
    }


}
