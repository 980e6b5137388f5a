/*
 * Builds the invite screen through BaseActivity's hooks. initUIandEvent reads the stored user id,
 * shows the share URL built from it, and prepares one SharePopup that carries the id. initEvent
 * then wires the back, invite-log and share buttons. deInitUIandEvent dismisses the popup. The
 * same id string feeds both the visible link and the popup's share content, so the two always
 * match.
 */
package com.weltatra.yizhiliao.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.view.SharePopup;

/**
 * Invite friends: shows the own invite link (the user id is the invitation code) and shares it
 * through SharePopup (Facebook or copy link). The top-bar right text opens the invite log.
 */
public class InviteActivity extends BaseActivity {
    /**
     * Created once in initUIandEvent and reused for every share tap; initEvent's share listener
     * and deInitUIandEvent both rely on it being set by then.
     */
    private SharePopup sharePopup;
    private String inviteCode;

    @Override
    protected int layoutRes() {
        return R.layout.activity_invite;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        // The invitation code is the user id saved under "my_userid".
        inviteCode = PrefsManager.getInstance().getString("my_userid");
        ((TextView) findViewById(R.id.top_bar_titleTv)).setText(R.string.share_title);
        ((TextView) findViewById(R.id.top_bar_rightTv)).setText(R.string.invite_detail);
        ((TextView) findViewById(R.id.contentTv)).setText(ApiUrls.getShareUrl(inviteCode));
        // The popup gets the code itself, not the URL, as its share content.
        sharePopup = new SharePopup(this);
        sharePopup.setShareContent(inviteCode);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.top_bar_backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.top_bar_rightTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the invite log with no extras.
                intentActivity(InviteDetailActivity.class, null);
            }
        });
        findViewById(R.id.shareTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchored to the decor view with Gravity.BOTTOM and zero offsets, so it sits at
                // the bottom of the whole window rather than beside the share button.
                sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    protected void deInitUIandEvent() {
        // Dismissing here keeps the popup window from outliving the activity that owns it.
        sharePopup.dismiss();
    }
}
