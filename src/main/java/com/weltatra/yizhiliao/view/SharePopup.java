/*
 * A full-window share popup for one content string. The constructor creates the Facebook
 * ShareDialog and callback manager, registers the callback, then inflates the layout and builds
 * the icon grid. setShareContent must then be called: it sets the share text, the link to copy and
 * the title. Tapping a grid item either shares the link to Facebook or copies it to the clipboard,
 * then dismisses the popup. The cancel button and the backdrop also dismiss it.
 */
package com.weltatra.yizhiliao.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePopup extends PopupWindow implements View.OnClickListener {
        private GridView shareGridView;
        private Button cancelButton;
        private View backgroundView;
        private TextView titleText;
        private SimpleAdapter adapter;
        private List <Map <String, Object>> menuItems;
        private Activity activity;

        private String shareText;
        private String[] shareMenuTitles;
        /**
         * The constructor replaces this four-entry array before the grid is built, so only the
         * later two icons are used.
         */
        private int[] iconIds = {R.mipmap.share_wechat, R.mipmap.share_wechat,
                R.mipmap.share_facebook, R.mipmap.share_link};

        private com.facebook.CallbackManager callbackManager;
        private String textToCopy;
        com.facebook.share.widget.ShareDialog shareDialog;

        public SharePopup(Activity context) {
            this.activity = context;
            shareDialog = new com.facebook.share.widget.ShareDialog(context);
            callbackManager = com.facebook.CallbackManager.Factory.create();
            // Must be assigned before setupPopup, because buildMenuItems sizes the grid from
            // iconIds: with two icons the grid has positions 0 and 1.
            iconIds = new int[]{R.mipmap.share_facebook, R.mipmap.share_link};
            registerFacebookCallback();
            setupPopup();
        }

        private void registerFacebookCallback() {
            // All three callbacks are empty, so success, cancel and error results from the dialog
            // are ignored.
            shareDialog.registerCallback(callbackManager,
                    new FacebookCallback<com.facebook.share.Sharer.Result>() {
                        @Override
                        public void onSuccess(com.facebook.share.Sharer.Result result) {
                        }
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onError(FacebookException error) {
                        }
                    });
        }

        /**
         * Relies on titleText, which bindViews sets during construction. Until this is called,
         * shareText and textToCopy are null.
         */
        public void setShareContent(String content) {
            shareText = content;
            // The clipboard receives the URL derived from the content, not the content itself;
            // shareLinkToFacebook derives the same URL from shareText.
            textToCopy = ApiUrls.getShareUrl(content);

            String title = String.format(activity.getString(R.string.share_remind), content);
            titleText.setText(title);
        }

        private void setupPopup() {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.sharepopup, null);
            setContentView(contentView);
            // MATCH_PARENT: the popup covers the whole window and viewBg acts as the dimmed
            // backdrop.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // A background drawable has to be set for setOutsideTouchable to dismiss on outside
            // taps; a transparent colour keeps it invisible.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setOutsideTouchable(true);
            setFocusable(false);
            setAnimationStyle(R.style.popwindow_anim_style);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Order matters: setupGridAdapter and setupItemClick both use shareGridView, which
            // bindViews looks up.
            bindViews(contentView);
            setupGridAdapter();
            setupItemClick();
        }

        private void bindViews(View contentView) {
            shareGridView = (GridView) contentView.findViewById(R.id.shareGridView);
            cancelButton = (Button) contentView.findViewById(R.id.cancleBtn);
            backgroundView = contentView.findViewById(R.id.viewBg);
            titleText = (TextView) contentView.findViewById(R.id.titleTv);

            cancelButton.setOnClickListener(this);
            backgroundView.setOnClickListener(this);
        }

        private void setupGridAdapter() {
            // Titles are read in parallel with iconIds, so index i pairs the i-th icon with the
            // i-th title.
            shareMenuTitles = activity.getResources().getStringArray(R.array.shareMenu);
            menuItems = new ArrayList <Map <String, Object>> ();
            buildMenuItems();
            // SimpleAdapter fills R.id.image from the "image" key and R.id.text from the "text"
            // key. An Integer value for an ImageView is applied as an image resource id.
            String[] keys = new String[] {"image", "text"};
            int[] ids = new int[] {R.id.image, R.id.text};

            adapter = new SimpleAdapter(activity, menuItems, R.layout.sharepopup_item, keys, ids);
            shareGridView.setAdapter(adapter);
        }

        private void setupItemClick() {
            shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                    // Even positions share to Facebook, odd positions copy the link
                    switch (position) {
                        case 0:
                            shareToFacebook();
                            break;
                        case 1:
                            copyToClipboard();
                            break;
                        case 2:
                            shareToFacebook();
                            break;
                        case 3:
                            copyToClipboard();
                            break;
                    }
                    // Dismisses after every tap, whatever the position.
                    dismiss();
                }
            });
        }

    private void shareToFacebook() {
        // Checks whether the Facebook app package is installed; if it is not, only a toast is
        // shown and nothing is shared.
        if (AppUtil.getInstance().isAppInstalled(activity, "com.facebook.katana"))
        {
            shareLinkToFacebook();
        }
        else {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.install_facebook), Toast.LENGTH_SHORT).show();
        }
    }

        private void copyToClipboard() {
            // The clipboard service is fetched from the application context rather than the
            // activity.
            ClipboardManager clipboardManager = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("text", textToCopy);
            clipboardManager.setPrimaryClip(data);
            Toast.makeText(activity, activity.getResources().getString(R.string.copy_succ), Toast.LENGTH_SHORT).show();
        }

        /**
         * Appends one map per icon to the shared menuItems list and returns that same list, so a
         * second call adds the entries again.
         */
        public List <Map <String, Object>> buildMenuItems() {
            Map <String, Object> map;
            for (int index = 0; index < iconIds.length; index++) {
                map = new HashMap <String, Object>();
                map.put("image", iconIds[index]);
                // shareMenuTitles needs at least as many entries as iconIds, or this index throws
                // ArrayIndexOutOfBoundsException.
                map.put("text", shareMenuTitles[index]);
                menuItems.add(map);
            }
            return menuItems;
        }

        @Override
        public void onClick(View v) {
            // Both the cancel button and the full-window backdrop close the popup; other ids are
            // ignored.
            switch (v.getId()) {
                case R.id.cancleBtn:
                    dismiss();
                    break;
                case R.id.viewBg:
                    dismiss();
                    break;
            }
        }

    private void shareLinkToFacebook() {
        // When the dialog cannot present link content, nothing is shown and no message is given.
        if (com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
            com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder().
                    setContentTitle(activity.getResources().getString(R.string.share_title)).
                    setContentDescription(activity.getResources().getString(R.string.share_desc)).
                    setContentUrl(Uri.parse(ApiUrls.getShareUrl(shareText))).build();
            shareDialog.show(content);
        }
    }
}
