/*
 * MainActivity drives this tab only through refresh, setFindState, onTabChanged and resetFind, and
 * each of them forwards to the single FindFragment instance. initViews binds the badge and
 * message-entry views, initData attaches FindFragment to its container, and initListeners sends
 * the entry's clicks to it. setUnreadCount is guarded because it can be called before the views
 * exist.
 */
package com.weltatra.yizhiliao.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseV4Fragment;

/**
 * Tab 1 of MainActivity, the "discover" tab. It hosts FindFragment (camera preview and random
 * match) in its main_framelayout, shows the unread-message badge on messageLayout, and passes
 * MainActivity's tab changes on to FindFragment.
 */
public class SecondFragment extends BaseV4Fragment {
    /**
     * Created with this fragment, so MainActivity's calls reach it even before its views exist;
     * FindFragment ignores what needs its views until then.
     */
    private FindFragment findFragment = new FindFragment();
    /**
     * This stays null until initViews runs, and setUnreadCount tests only this field for all three
     * views.
     */
    private FrameLayout unReadLayout;
    private TextView unreadView;
    private View messageLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_second;
    }

    /**
     * Only looks the views up here; initListeners attaches the click listener afterwards.
     */
    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        unReadLayout = (FrameLayout) v.findViewById(R.id.unReadLayout);
        unreadView = (TextView) v.findViewById(R.id.unreadView);
        messageLayout = v.findViewById(R.id.messageLayout);
    }

    @Override
    protected void initData() {
        // The child manager looks the container up inside this fragment's own view.
        getChildFragmentManager().beginTransaction()
                .add(R.id.main_framelayout, findFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {
        // FindFragment.onClick handles the message entry.
        messageLayout.setOnClickListener(findFragment);
    }

    /**
     * Called by MainActivity once the RTC worker thread is ready: opens the camera preview.
     */
    public void refresh() {
        findFragment.togglePreview(true);
    }

    /**
     * isIndex is true when the discover tab has been selected and false when another tab has.
     * The preview (or a running match) follows it, and the tab icon's tag records whether the
     * camera is live ("1") or not ("0").
     */
    public void setFindState(ImageView tabIcon, boolean isIndex) {
        // The tag is stored as the string "1" or "0", not as a boolean.
        tabIcon.setTag(isIndex ? "1" : "0");
        findFragment.togglePreview(isIndex);
    }

    /**
     * currentTab is the tab being left. Leaving the discover tab drops any match in progress.
     */
    public void onTabChanged(int currentTab) {
        // 1 is this tab's index. Leaving tab 1 for tab 0 resets the match, while a move from tab 0
        // to tab 2 does nothing here.
        if (currentTab == 1) {
            findFragment.resetMatch();
        }
    }

    /**
     * Called before MainActivity finishes: stops matching and closes the camera.
     */
    public void resetFind() {
        // Unlike onTabChanged, this both closes the preview and drops the match.
        findFragment.togglePreview(false);
        findFragment.resetMatch();
    }

    /**
     * Same badge as IndexFrg: a positive count shows it, otherwise it is hidden. It does nothing
     * before the views are bound.
     */
    public void setUnreadCount(int count) {
        if (unReadLayout != null) {
            // A count of 3 shows the badge reading "3". A count of 0 or less hides it and resets
            // the text to "0"; INVISIBLE keeps the badge's space, so neighbouring views do not
            // shift.
            if (count > 0) {
                unReadLayout.setVisibility(View.VISIBLE);
                unreadView.setText(String.valueOf(count));
            } else {
                unReadLayout.setVisibility(View.INVISIBLE);
                unreadView.setText("0");
            }
        }
    }

    /**
     * Empty, because messageLayout's clicks go to FindFragment instead.
     */
    @Override
    public void onClick(View v) {

    }
}
