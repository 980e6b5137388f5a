/*
 * Shows the signed-in account's profile header (nickname, id, round avatar, blurred background,
 * level badge) above a three-page ViewPager of video gallery, picture gallery and info fragments,
 * with a cursor that slides under the tabs. Data flows from loadBroadcaster through
 * ApiService.getProfile, whose callback posts message 101 with the JSON or 104 on failure to
 * mainHandler. doHandler parses the JSON, stores it with MyApplication.setAccount and calls
 * bindBroadcaster, which fills the header and passes the data on to the pages. A cached account is
 * reused when no reload was asked for and it is at most 300000 ms old. The cursor is sized in a
 * pre-draw listener, which also installs the page listener once tab widths are known.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.anim.AnimUtil;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.AccountVipActivity;
import com.weltatra.yizhiliao.activity.AvatarActivity;
import com.weltatra.yizhiliao.activity.SelfInfoActivity;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.view.Edge;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.Date;
import java.util.Map;

public class SelfNewFragment extends BaseV4Fragment {
    private VideoGalleryFragment videoGalleryFragment;
    private GalleryFragment galleryFragment;
    private SelfChildInfoFragment childInfoFragment;

    @BindView(R.id.avatarImg)
    ImageView avatarImg;
    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;
    @BindView(R.id.serviceImg)
    ImageView serviceImg;
    @BindView(R.id.memeTv)
    TextView memeTv;
    @BindView(R.id.memeIDTv)
    TextView memeIDTv;
    @BindView(R.id.editImg)
    ImageView editImg;
    @BindView(R.id.tabVideoLayout)
    LinearLayout tabVideoLayout;
    @BindView(R.id.tabPicLayout)
    LinearLayout tabPicLayout;
    @BindView(R.id.tabInfoLayout)
    LinearLayout tabInfoLayout;
    @BindView(R.id.cursorImg)
    ImageView cursorImg;
    @BindView(R.id.cursorLayout)
    LinearLayout cursorLayout;
    @BindView(R.id.fragmentviewPager)
    ViewPager fragmentviewPager;
    @BindView(R.id.viewpagerLayout)
    LinearLayout viewpagerLayout;
    @BindView(R.id.whoLayout)
    FrameLayout whoLayout;
    @BindView(R.id.img_level)
    ImageView img_level;
    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;

    @BindView(R.id.ly_top_button)
    RelativeLayout ly_top_button;

    @BindView(R.id.imagebg)
    ImageView imagebg;

    /**
     * Serves both as the adapter's page count and as the divisor for tab and cursor widths;
     * getItem only handles indices 0 to 2.
     */
    private int tabCount = 3; //最大3个显示
    /**
     * Starts on page 2, the info page; initData selects it and updateCursorPosition places the
     * cursor from it.
     */
    private int currentPage = 2;
    /**
     * Set once the cursor has been sized, so the sizing and page-listener setup run a single time
     * even though onPreDraw fires before every draw.
     */
    boolean layoutReady = false;
    int tabWidth;
    int cursorOffsetLimit;
    int screenWidth;

    public SelfNewFragment() {
        // Screen metrics are read from AppUtil when the fragment object is constructed, not when
        // its layout is measured.
        cursorOffsetLimit = (int) (AppUtil.getInstance().screenHeight * 0.35);
        screenWidth = AppUtil.getInstance().screenWidth;
    }

    public void reset() {

    }

    @Override
    protected void initViews(final View view, Bundle savedInstanceState) {
        // These instances are created once and returned by the adapter. bindBroadcaster calls into
        // them directly, so they must be the same objects the pager shows. After a recreation the
        // child manager has restored the pages, which the adapter shows without calling getItem,
        // so the fields take those over.
        childInfoFragment = new SelfChildInfoFragment();
        videoGalleryFragment = new VideoGalleryFragment();
        galleryFragment = new GalleryFragment();
        // A restored page of a matching type replaces the freshly made instance; if nothing was
        // restored, the new instances stay.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof SelfChildInfoFragment) childInfoFragment = (SelfChildInfoFragment) page;
            if (page instanceof VideoGalleryFragment) videoGalleryFragment = (VideoGalleryFragment) page;
            if (page instanceof GalleryFragment) galleryFragment = (GalleryFragment) page;
        }

        // Only registers a listener here; the actual cursor sizing waits until the first pre-draw,
        // when contentLayout has a width.
        setupCursor();
        serviceImg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The adapter must be in place before setCurrentItem below selects the starting page.
        setupPagerAdapter();
        // lastPortraitUrl is static and outlives this view, so clearing it makes bindBroadcaster
        // load the avatar into the new views even if the URL matches what an earlier view showed.
        lastPortraitUrl = "";

        // keep the top buttons below the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = 0;
            // The status bar height is looked up by resource name; if that lookup returns 0, the
            // top margin is left unchanged.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
                // Built from the existing params so width and height are kept; only the top margin
                // is set to the status bar height.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ly_top_button.getLayoutParams());
                layoutParams. setMargins(0,result,0,0);
                ly_top_button.setLayoutParams(layoutParams);
            }
        }

        // With three pages, a limit of 2 on each side keeps all pages alive from any position, so
        // none is destroyed while swiping.
        fragmentviewPager.setOffscreenPageLimit(2);
        fragmentviewPager.setCurrentItem(currentPage);
        if (MyApplication.getAccount() != null) {
            // Shows the cached account 200 ms later; the loadBroadcaster(true) call below fetches
            // fresh data anyway and binds again when it arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindBroadcaster(MyApplication.getAccount());
                }
            }, 200);
        }
        // isReload true forces a network fetch regardless of the cache's age.
        loadBroadcaster(true);
    }

    @Override
    protected void initListeners() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(Edge direction) {
                // Only a pull from the top edge refetches; the spinner is hidden 300 ms later for
                // any edge, with a null check in case the views have been unbound by then.
                if (direction == Edge.TOP) {
                    loadBroadcaster(true);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
                    }
                }, 300);
            }
        });
    }

    private void updateCursorPosition() {
        // Integer division comes first: a width of 1080 gives 360 per tab, and page 2 gives an
        // offset of 720.
        float offsetX = contentLayout.getWidth() / tabCount * currentPage;

        // When the stored language preference equals 2, the offset is negated, so the cursor moves
        // left instead of right.
        if (PrefsManager.getInstance().getInt("language") == 2) {
            AnimUtil.setTranslationX(cursorLayout, -offsetX);
        } else {
            AnimUtil.setTranslationX(cursorLayout, offsetX);
        }
    }

    private void setupCursor() {
        whoLayout.getViewTreeObserver().addOnPreDrawListener(

                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!layoutReady) {
                            // The cursor is 5 dp tall. cursorLayout spans one tab and cursorImg
                            // half of it; for example, a 360 px tab gives a 180 px image.
                            int cursorHeight = DensityUtil.dip2px(getActivity(), 5.0f);
                            tabWidth = contentLayout.getWidth() / tabCount;
                            LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(tabWidth, cursorHeight);
                            cursorLayout.setLayoutParams(layoutLP);

                            LinearLayout.LayoutParams cursorLP = new LinearLayout.LayoutParams(tabWidth / 2, cursorHeight);
                            cursorImg.setLayoutParams(cursorLP);
                            // The page listener is attached only here, so the cursor tracks swipes
                            // only after the first pre-draw has run.
                            setupPageListener();
                            layoutReady = true;
                            updateCursorPosition();
                        }
                        // Returning true lets the frame draw. The listener stays registered but
                        // does nothing once layoutReady is set.
                        return true;
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_new;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false refetches only when there is no cached account or it is older than 300000
        // ms; otherwise the cached data is bound.
        reloadData();
    }

    public void loadBroadcaster(boolean isReload) {
        // Example: with lastAccountTime at t, a call at t+299999 binds the cache, while one at
        // t+300001 fetches.
        if (isReload || MyApplication.getAccount() == null || (new Date().getTime() - MyApplication.lastAccountTime) > 300000) {
            // The loading dialog is dismissed in both the 101 and the 104 paths of doHandler.
            DialogUtils.showLoading(getActivity());
            ApiService.getInstance().getProfile(new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> stringMap) {
                    // Results go through mainHandler so that doHandler performs the view updates.
                    mainHandler.obtainMessage(104).sendToTarget();
                }

                @Override
                public void onSuccess(String s) {
                    // A null body is treated as a failure and reported the same way.
                    if (s != null) {
                        mainHandler.obtainMessage(101, s).sendToTarget();
                    } else {
                        mainHandler.obtainMessage(104).sendToTarget();
                    }
                }
            });
        } else {
            bindBroadcaster(MyApplication.getAccount());
        }
    }

    private void reloadData() {
        loadBroadcaster(false);
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101: {
                DialogUtils.dismissLoading();
                String json = (String) msg.obj;
                // A null parse result leads to the network-error toast; a nonzero result code
                // shows the server's message instead.
                BroadcasterInfoResult result = GsonUtils.fromJson3(json, BroadcasterInfoResult.class);

                LogUtils.logError("cba", "a123" + json);

                // Only result code 0 with data counts as success. The account is stored before
                // binding so that later calls within the cache window can reuse it.
                if (result != null && result.getResult() == 0 && result.getData() != null) {
                    MyApplication.setAccount(result.getData());
                    bindBroadcaster(MyApplication.getAccount());
                } else if (result != null) {
                    showToast(result.getMessage());
                } else {
                    showToast(getString(R.string.request_net_err));
                }
                break;
            }
            case 104: {
                DialogUtils.dismissLoading();
                // getString needs the fragment to be attached, so the toast is skipped once it has
                // been detached.
                if (isAdded()) {
                    showToast(getString(R.string.request_net_err));
                }
                break;
            }
        }
    }

    //----------------------------viewpager
    private void setupPagerAdapter() {
        fragmentviewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                // Because the count is 3, the pager requests only indices 0 to 2, and the null
                // fallback is not reached.
                return tabCount;
            }

            @Override
            public Fragment getItem(int index) {
                // Page order is 0 videos, 1 pictures, 2 info, which matches the tab click handling
                // and the default currentPage.
                switch (index) {
                    case 0:
                        return videoGalleryFragment;
                    case 1:
                        return galleryFragment;
                    case 2:
                        return childInfoFragment;
                }
                return null;
            }
        });
    }

    private void setupPageListener() {
        fragmentviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Read by the tab clicks to skip reselecting the current page, and by
                // updateCursorPosition.
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Float math keeps the slide smooth: position 1 with offset 0.5 gives 1.5/3 = 0.5,
                // which times a width of 1080 is 540 px.
                float offsetX = (position + positionOffset) / tabCount;
                offsetX = contentLayout.getWidth() * offsetX;
                if (PrefsManager.getInstance().getInt("language") == 2) {
                    AnimUtil.setTranslationX(cursorLayout, -offsetX);
                } else {
                    AnimUtil.setTranslationX(cursorLayout, offsetX);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A settling pager ends a swipe, which may refetch if the cache is stale.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    reloadData();
                }
            }
        });
    }

    /**
     * URL last loaded into the avatar and background; bindBroadcaster skips reloading those images
     * while it is unchanged.
     */
    private static String lastPortraitUrl = "";

    @Override
    @OnClick({R.id.serviceImg, R.id.avatarImg, R.id.editImg, R.id.tabVideoLayout, R.id.tabPicLayout, R.id.tabInfoLayout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.serviceImg: {
                // The resource text is replaced by a fixed string when the stored serverCountry
                // preference equals 1.
                String kb_desc = getResources().getString(R.string.contact_kefu_desc2);
                if (PrefsManager.getInstance().getInt("serverCountry") == 1) {
                    kb_desc = "Terima kasih anda telah menggunakan TOYA.\nJika ada pertanyaan, silakan kontak wa :+620000000000 atau email:support@mail.example";
                }
                StringBuffer buffer = new StringBuffer();
                // The dialog body is the first description, a newline, then kb_desc.
                buffer.append(getResources().getString(R.string.contact_kefu_desc1)).append("\n").append(kb_desc);
                DialogUtils.showAlert(getActivity(), R.string.contact_kefu, buffer.toString());
                break;
            }
            case R.id.avatarImg: {
                if (MyApplication.getAccount() != null && MyApplication.getAccount().getPortrait() != null) {
                    // Request code 7 is the one onActivityResult handles when this activity
                    // returns a new portrait.
                    AvatarActivity.launch(this, MyApplication.getAccount().getPortrait(), 7);
                }
                break;
            }
            case R.id.editImg:
                navigateTo(SelfInfoActivity.class);
                break;
            case R.id.tabVideoLayout:
                if (fragmentviewPager != null) {
                    // setCurrentItem is called only for a different page; the page listener then
                    // updates currentPage.
                    if (currentPage != 0) {
                        fragmentviewPager.setCurrentItem(0);
                    }
                }
                break;

            case R.id.tabPicLayout:
                if (fragmentviewPager != null) {
                    if (currentPage != 1) {
                        fragmentviewPager.setCurrentItem(1);
                    }
                }
                break;
            case R.id.tabInfoLayout:
                if (fragmentviewPager != null) {
                    if (currentPage != 2) {
                        fragmentviewPager.setCurrentItem(2);
                    }
                }
                break;
        }
    }

    //----------------bindData
    private void bindBroadcaster(final Broadcaster broadcaster) {
        // While the fragment is not visible, neither the header nor any page is updated; a later
        // onResume or settled swipe calls loadBroadcaster again.
        if (!isVisible()) return;
        // The info page is only told to refresh, while both galleries receive the broadcaster
        // object.
        childInfoFragment.refresh();
        videoGalleryFragment.setBroadcaster(broadcaster);
        galleryFragment.setBroadcaster(broadcaster);

        if (broadcaster != null) {
            memeTv.setText(broadcaster.getNickname());
            String uid = broadcaster.getUid();
            memeIDTv.setText(uid);
            // The images reload only for a non-empty portrait that differs from the last one, so a
            // refresh with the same URL leaves them untouched.
            if (!TextUtils.isEmpty(broadcaster.getPortrait()) && !lastPortraitUrl.equals(broadcaster.getPortrait())) {
                lastPortraitUrl = broadcaster.getPortrait();
                ImageLoader.loadCircleImage(getContext(), broadcaster.getPortrait(), avatarImg);
                ImageLoader.loadBlurImage(getContext(), broadcaster.getPortrait(), imagebg);
            }

            // When isValid is 1, a level from 1 to the icon count maps to vipIcons[level-1] (level
            // 3 uses vipIcons[2]); any other level hides the badge. Otherwise, any positive level
            // shows the hggq icon.
            if (broadcaster.getIsValid() == 1) {
                img_level.setVisibility(View.VISIBLE);
                if (broadcaster.getLevel() >= 1 && broadcaster.getLevel() <= AccountVipActivity.vipIcons.length) {
                    img_level.setImageResource(AccountVipActivity.vipIcons[broadcaster.getLevel() - 1]);
                } else {
                    img_level.setVisibility(View.GONE);
                }
            } else {
                if (broadcaster.getLevel() > 0) {
                    img_level.setVisibility(View.VISIBLE);
                    img_level.setImageResource(R.mipmap.hggq);
                } else {
                    img_level.setVisibility(View.GONE);
                }
            }
        }
    }

    //--------------------activityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7:
                    // Only avatarImg is redrawn here; the stored account, lastPortraitUrl and the
                    // blurred background are left as they are.
                    String portraitUrl = data.getStringExtra("intend_data");
                    if (!TextUtils.isEmpty(portraitUrl)) {
                        ImageLoader.loadCircleImage(getContext(), portraitUrl, avatarImg);
                    }
                    break;
            }
        }
    }
}
