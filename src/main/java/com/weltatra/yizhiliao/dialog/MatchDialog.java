/*
 * Builds and controls a centered, non-cancelable match dialog by wrapping a plain Dialog instead
 * of subclassing it. build inflates the layout, sizes the window from the screen width and looks
 * up the views. It must run before setWaitState, show or dismiss use them; show and dismiss do
 * nothing until then. setWaitState switches between a countdown message and a visible charge area
 * and resizes the window for each. The nested CloseListener and ChargeListener interfaces carry
 * taps on the delete icon and charge area back to the caller.
 */
package com.weltatra.yizhiliao.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.util.AppUtil;

public class MatchDialog implements View.OnClickListener {

    TextView priceText;
    ImageView avatarImage;
    private TextView nickNameText;
    private TextView locationText;
    private LinearLayout chargeLayout;
    private TextView waitCallText;
    private RelativeLayout contentLayout;

    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    private int dialogWidth;

    /**
     * Null until build runs. show and dismiss check for that; setWaitState does not.
     */
    private Dialog dialog;
    private MatchDialog.CloseListener closeListener;
    private ImageView testImage;
    private MatchDialog.ChargeListener chargeListener;

    public MatchDialog(Activity activity) {
        this.activity = activity;
        screenWidth = AppUtil.getInstance().screenWidth;
        screenHeight = AppUtil.getInstance().screenHeight;
    }

    public MatchDialog build() {

        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.match_dialog, null);
        dialog = new Dialog(activity);
        // The content fills the dialog, so the window attributes set below decide its visible
        // size.
        dialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Neither back presses nor outside touches cancel it. The delete icon, forwarded to
        // closeListener, is the close path this class offers.
        dialog.setCancelable(false);

        activity.getWindowManager();

        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        int screenHeight = AppUtil.getInstance().screenHeight / 2;
        int width = (int) (AppUtil.getInstance().screenWidth * 0.8);

        // Width is 80 percent of the screen and height is one and a half times the width: a
        // 1080-pixel screen gives 864 by 1296.
        lp.height = width + width / 2;
        dialogWidth = width;
        lp.width = width;
        lp.gravity = Gravity.CENTER;

        int temWidth = width * 2 / 3;
        dialog.getWindow().setAttributes(lp);

        avatarImage = (ImageView) dialogLayout.findViewById(R.id.avatarImg);
        ImageView deleteImage = (ImageView) dialogLayout.findViewById(R.id.deleteImg);

        nickNameText = (TextView) dialogLayout.findViewById(R.id.nickName);
        locationText = (TextView) dialogLayout.findViewById(R.id.locationTv);
        priceText = (TextView) dialogLayout.findViewById(R.id.priceTv);
        chargeLayout = (LinearLayout) dialogLayout.findViewById(R.id.chargeLayout);
        waitCallText = (TextView) dialogLayout.findViewById(R.id.waitCallTv);
        testImage = (ImageView) dialogLayout.findViewById(R.id.testImg);
        contentLayout = (RelativeLayout) dialogLayout.findViewById(R.id.contentLayout);

        deleteImage.setOnClickListener(this);

        // Glide loads the local mipmap resource, and the request is tied to the activity's
        // lifecycle.
        Glide.with(activity).load(R.mipmap.no_photo_img).into(testImage);

        chargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null charge listener, the tap does nothing.
                if (chargeListener != null)
                    chargeListener.onChargeClick();
            }
        });

        return this;
    }

    public void setWaitState(int time, boolean isWait) {
        if (isWait) {
            chargeLayout.setVisibility(View.GONE);
            String text = String.format(activity.getResources().getString(R.string.match_desc), time + "");
            waitCallText.setText(text);


            // In the waiting state the window returns to the build-time size, height 1.5 times
            // width: 864 wide gives 1296 high.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int screenHeight = AppUtil.getInstance().screenHeight / 2;
            int width = (int) (AppUtil.getInstance().screenWidth * 0.8);
            lp.height = width + width / 2;

            lp.width = width;
            lp.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(lp);

        } else {
            chargeLayout.setVisibility(View.VISIBLE);
            waitCallText.setText(activity.getResources().getString(R.string.match_desc2));

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int screenHeight = AppUtil.getInstance().screenHeight / 2;
            int width = (int) (AppUtil.getInstance().screenWidth * 0.8);
            // With the charge area shown, the window grows to the width plus two thirds of it: 864
            // wide gives 576 + 864 = 1440 high.
            lp.height = width * 2 / 3 + width;

            lp.width = width;
            lp.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(lp);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        // Only the delete icon is registered with this listener. Its tap is forwarded only when a
        // close listener is set.
        if (v.getId() == R.id.deleteImg) {
            if (closeListener != null)
                closeListener.onCloseClick();
        }
    }

    public void setCloseListener(MatchDialog.CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * MatchCallDialog also uses these interfaces, so changing them affects both dialogs.
     */
    public interface CloseListener {
        void onCloseClick();
    }

    public interface ChargeListener {
        void onChargeClick();
    }

}
