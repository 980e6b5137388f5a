/*
 * Shows a match's avatar, nickname, location and price in a dialog, and switches the text area
 * between a waiting countdown and a charge prompt. Views are looked up in onCreate, which Android
 * runs when the dialog is first created or shown, so bind, setWaitState and setCalling need that
 * step to have happened first. Taps on the delete icon and the charge area are passed on through
 * the close and charge listener interfaces declared in MatchDialog.
 */
package com.weltatra.yizhiliao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.MatchBroadcaster;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.PrefsManager;

public class MatchCallDialog extends Dialog implements View.OnClickListener {

    ImageView avatarImage;
    private TextView nickNameText;
    private TextView locationText;
    TextView priceText;
    private LinearLayout chargeLayout;
    private TextView waitCallText;
    private RelativeLayout contentLayout;

    /**
     * These listener types are shared with MatchDialog. Either may be null, in which case the
     * matching tap does nothing.
     */
    private MatchDialog.CloseListener closeListener;
    private MatchDialog.ChargeListener chargeListener;

    private Context context;
    private int width;
    private MatchBroadcaster broadcaster;
    private int dialogWidth;

    public MatchCallDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
        initWidth();
    }

    private void initWidth() {
        int screenWidth = AppUtil.getInstance().screenWidth;
        // Width is 67 percent of the screen width, truncated: a 1080-pixel screen gives 723.
        dialogWidth = (int) (screenWidth * 0.67);
        width = dialogWidth;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.matchcall_dialog);
        // Only outside touches are blocked. Cancelable stays at the Dialog default, so the back
        // key can still cancel the dialog.
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews() {
        avatarImage = (ImageView) this.findViewById(R.id.avatarImg);
        ImageView deleteImage = (ImageView) this.findViewById(R.id.deleteImg);

        nickNameText = (TextView) this.findViewById(R.id.nickName);
        locationText = (TextView) this.findViewById(R.id.locationTv);
        priceText = (TextView) this.findViewById(R.id.priceTv);
        chargeLayout = (LinearLayout) this.findViewById(R.id.chargeLayout);
        waitCallText = (TextView) this.findViewById(R.id.waitCallTv);
        contentLayout = (RelativeLayout) this.findViewById(R.id.contentLayout);

        deleteImage.setOnClickListener(this);
        chargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chargeListener != null)
                    chargeListener.onChargeClick();
            }
        });
    }

    /**
     * The broadcaster is stored before rendering because bindDetails reads the field. A null
     * broadcaster leaves the views unchanged.
     */
    public void bind(MatchBroadcaster broadcaster, String showMoney) {
        this.broadcaster = broadcaster;
        bindDetails(showMoney);
    }

    public void setWaitState(int time, boolean isWait) {
        if (isWait) {
            chargeLayout.setVisibility(View.GONE);
            // The time is turned into a string before formatting, so match_desc must use a string
            // placeholder. For example, time 15 fills it with "15".
            String text = String.format(context.getResources().getString(R.string.match_desc), time + "");
            waitCallText.setText(text);

        } else {
            chargeLayout.setVisibility(View.VISIBLE);
            // Outside the waiting state the charge area becomes visible again, and the fixed
            // match_desc2 text replaces the countdown.
            waitCallText.setText(context.getResources().getString(R.string.match_desc2));
        }
    }

    public void setCalling(boolean isCalling) {

        if (isCalling) {
            waitCallText.setText(context.getResources().getString(R.string.calling));
        } else {
            // Ending the calling state blanks the text. The earlier wait or charge message is not
            // restored.
            waitCallText.setText("");
        }
    }

    private void bindDetails(String showMoney) {
        if (broadcaster != null) {
            // Avatar loading is skipped for a null or empty portrait, which leaves whatever image
            // the view already holds.
            if (!TextUtils.isEmpty(broadcaster.getPortrait()))
                ImageLoader.loadAvatar(context, broadcaster.getPortrait(), 5, avatarImage);
            nickNameText.setText(broadcaster.getNickname());

            int language = PrefsManager.getInstance().getInt("language");
            // A stored language value of 2 shows the broadcaster's country name. Any other value
            // shows the province name.
            if (language == 2) {
                String country = LocationManager.getInstance().getCountry(broadcaster.getCountry());
                locationText.setText(country);
            } else {
                String province = LocationManager.getInstance().getProvince(broadcaster.getProvince());
                locationText.setText(province);
            }

            priceText.setText(showMoney);

        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.deleteImg) {
            if (closeListener != null)
                closeListener.onCloseClick();
        }
    }

    public void setCloseListener(MatchDialog.CloseListener closeListener) {
        this.closeListener = closeListener;
    }


    public void setChargeListener(MatchDialog.ChargeListener chargeListener) {
        this.chargeListener = chargeListener;
    }
}
