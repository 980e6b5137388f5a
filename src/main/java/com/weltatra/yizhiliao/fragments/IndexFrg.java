/*
 * Hosts the three list tabs of the home screen in one container, showing one and hiding the
 * others, and moves an underline cursor under the selected title. switchTab builds one transaction
 * per switch: it resets all title styles, hides every tab fragment it holds, then adds the chosen
 * fragment under its tag on first use or shows it. initData takes tagged fragments back from the
 * manager before the first switch. Title, message and search clicks all arrive through onSelect.
 * setUnreadCount updates a badge and does nothing while that badge is not bound.
 */
package com.weltatra.yizhiliao.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.common.anim.AnimUtil;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.MessageActivity;
import com.weltatra.yizhiliao.activity.SearchActivity;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.PrefsManager;

public class IndexFrg extends BaseV4Fragment {
    @BindView(R.id.unReadLayout)
    FrameLayout unReadLayout;
    @BindView(R.id.unreadView)
    TextView unreadView;
    @BindView(R.id.top_bar_backImg)
    ImageView top_bar_backImg;//搜索按钮
    @BindView(R.id.cursorLine)
    View cursorLine;
    @BindView(R.id.index_frg)
    FrameLayout frameLayout;
    @BindView(R.id.toptopLayout)
    RelativeLayout toptopLayout;

    @BindViews({R.id.txt_online, R.id.txt_host, R.id.txt_follow})
    TextView[] titles;

    private FragmentManager fragmentManager;
    HotFrg hotFrg;
    OnLineAnchor onlineFrg;
    FollowFrg followFrg;

    /**
     * Indexes titles and selects the case in switchTab: 0 online, 1 host, 2 follow. It starts on
     * the first tab.
     */
    private int selectedTab = 0;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        top_bar_backImg.setVisibility(View.VISIBLE);
        top_bar_backImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_search_blue));
    }

    @Override
    protected void initData() {
        fragmentManager = getFragmentManager();
        // After a recreation the manager has restored the tab fragments; they are taken over
        // instead of adding new copies.
        onlineFrg = (OnLineAnchor) fragmentManager.findFragmentByTag("online");
        hotFrg = (HotFrg) fragmentManager.findFragmentByTag("hot");
        followFrg = (FollowFrg) fragmentManager.findFragmentByTag("follow");
        // The three fragment fields are set first, so switchTab shows a fragment that was found
        // instead of adding a second copy under the same tag.
        switchTab(selectedTab);

        //设置状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, the top bar is pushed down by the platform's status_bar_height
            // dimension. If that resource is not found (id 0), the layout is left as it is.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                // Only the top margin changes; the size is copied from the existing params.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(toptopLayout.getLayoutParams());
                lp.setMargins(0, statusBarHeight, 0, 0);
                toptopLayout.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.txt_online, R.id.txt_host, R.id.txt_follow, R.id.messageLayout, R.id.top_bar_backImg})
    public void onSelect(View v) {
        switch (v.getId()) {
            case R.id.txt_online:
                selectedTab = 0;
                switchTab(selectedTab);
                break;
            case R.id.txt_host:
                selectedTab = 1;
                switchTab(selectedTab);
                break;
            case R.id.txt_follow:
                selectedTab = 2;
                switchTab(selectedTab);
                break;
            case R.id.messageLayout:
                navigateTo(MessageActivity.class);
                break;
            case R.id.top_bar_backImg: //搜索
                navigateTo(SearchActivity.class);
                break;
            default:
                break;
        }
    }

    public void setUnreadCount(int count) {
        if (unReadLayout != null) {
            // A count above 0 is shown as its number. Zero or less hides the badge but keeps its
            // space (INVISIBLE) and resets the text to 0.
            if (count > 0) {
                unReadLayout.setVisibility(View.VISIBLE);
                unreadView.setText(String.valueOf(count));
            } else {
                unReadLayout.setVisibility(View.INVISIBLE);
                unreadView.setText("0");
            }
        }
    }

    private void switchTab(int pos) {
        // pos must be 0, 1 or 2 to index titles. Any other value hides every tab and highlights
        // none.
        resetTabStyles();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        // offLeft is the cursor's sideways shift for the two outer tabs; the middle tab sits at 0.
        int offLeft = DensityUtil.dip2px(getContext(), 90);

        int language = PrefsManager.getInstance().getInt("language");
        switch (pos) {
            case 0:
                if (onlineFrg == null) {
                    onlineFrg = new OnLineAnchor();
                    transaction.add(R.id.index_frg, onlineFrg, "online");
                } else {
                    transaction.show(onlineFrg);
                }
                titles[pos].setTextColor(getResources().getColor(R.color.main_title_select));
                titles[pos].getPaint().setFakeBoldText(true);

                // With language set to 2 the outer tabs swap sides, so online moves the cursor
                // right and follow moves it left. Every other value does the reverse.
                if (language == 2) {
                    AnimUtil.setTranslationX(cursorLine, offLeft);
                } else {
                    AnimUtil.setTranslationX(cursorLine, -offLeft);
                }
                break;
            case 1:
                if (hotFrg == null) {
                    hotFrg = new HotFrg();
                    transaction.add(R.id.index_frg, hotFrg, "hot");
                } else {
                    transaction.show(hotFrg);
                }
                titles[pos].setTextColor(getResources().getColor(R.color.main_title_select));
                titles[pos].getPaint().setFakeBoldText(true);

                AnimUtil.setTranslationX(cursorLine, 0);
                break;
            case 2:
                if (followFrg == null) {
                    followFrg = new FollowFrg();
                    transaction.add(R.id.index_frg, followFrg, "follow");
                } else {
                    transaction.show(followFrg);
                }
                titles[pos].setTextColor(getResources().getColor(R.color.main_title_select));
                titles[pos].getPaint().setFakeBoldText(true);

                if (language == 2) {
                    AnimUtil.setTranslationX(cursorLine, -offLeft);
                } else {
                    AnimUtil.setTranslationX(cursorLine, offLeft);
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets a switch go through even after the state was saved, with
        // the risk that this change is lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void resetTabStyles() {
        // Applies the unselected color and normal weight to all three titles, so only the tab
        // styled afterwards stands out.
        for (int i = 0; i < titles.length; i++) {
            titles[i].setTextColor(getResources().getColor(R.color.main_title));
            titles[i].getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Hides only the fragments created or found so far. The chosen one is shown again later in the
     * same transaction, so hide and show do not conflict.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (hotFrg != null) {
            transaction.hide(hotFrg);
        }
        if (onlineFrg != null) {
            transaction.hide(onlineFrg);
        }
        if (followFrg != null) {
            transaction.hide(followFrg);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frm_index;
    }


}
