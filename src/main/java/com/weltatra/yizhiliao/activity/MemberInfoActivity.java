/*
 * Shows one user's profile screen and its actions: follow or unfollow, chat, report or block, and
 * a paid video call. The Broadcaster comes either whole from the "Object_data" extra or by uid
 * through getUserInfo. Raw JSON goes to uiHandler as message 30302 and is cached in
 * SimpleBroadcasterDao. Media is then fetched and split into photos and videos, and message 10002
 * triggers bindBroadcasterInfo. That fills the header, a looping photo banner, a leaderboard row
 * and, after a short delay, the two tab fragments. The static isForeground flag gates both the
 * binding and the delayed work.
 */
package com.weltatra.yizhiliao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.common.anim.AnimUtil;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.fragments.MemberChildInfoFragm;
import com.weltatra.yizhiliao.fragments.VideoFragment;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.util.ZodiacUtils;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.model.circlelibrary.LoopViewPagerAdapter;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.MediaResult;
import com.syviza.ImagePagerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Most click handlers and binding steps read the single broadcaster field, which stays null until
 * an intent extra or the user-info request supplies it, so each action checks it first.
 */
public class MemberInfoActivity extends BaseActivity {


    @BindView(R.id.img_user)
    ImageView img_user;
    @BindView(R.id.txt_nickname)
    TextView txt_nickname;
    @BindView(R.id.memeTv)
    TextView memeTv;
    @BindView(R.id.sexTv)
    TextView sexTv;
    @BindView(R.id.xingzuoTv)
    TextView xingzuoTv;
    @BindView(R.id.txt_follows)
    TextView txt_follows;
    @BindView(R.id.priceDescTv)
    TextView priceDescTv;
    @BindView(R.id.img_follow)
    ImageView img_follow;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;

    @BindView(R.id.top_bar_rightImg)
    ImageView topRightImg;
    @BindView(R.id.toptitleayout)
    LinearLayout topbarLayout;


    @BindViews({R.id.text1, R.id.text2})
    TextView[] titles;
    @BindView(R.id.cursorLine)
    View cursorLine;
    /**
     * Set once in the pre-draw listener to half the title row width minus the stroke height.
     */
    private float cursorWidth;
    @BindView(R.id.titleLayout)
    LinearLayout titleLayout;
    @BindView(R.id.fragmentviewPager)
    ViewPager fragmentviewPager;

    private LoopViewPagerAdapter photoPagerAdapter;
    private MemberChildInfoFragm childInfoFragment;
    private VideoFragment videoFragment;
    /**
     * Returned by the pager adapter's getCount and matches the two cases (0 and 1) that getItem
     * handles.
     */
    private int pageCount = 2;
    /**
     * Filled from the chat_auto string array and indexed at random by sendAutoMessage.
     */
    private String[] autoSendMessages;
    @BindView(R.id.tabChildLayout)
    RelativeLayout tabChildLayout;
    @BindView(R.id.message_layout)
    LinearLayout messageLayout;
    @BindView(R.id.videoChat_layout)
    LinearLayout mVideoChatLayout;
    @BindView(R.id.zanCountTv)
    TextView mFavourBtn;

    /**
     * Keeps the pre-draw listener from resizing the cursor and re-adding the page listener on
     * every frame.
     */
    private boolean cursorInitialized;
    private boolean fromPush;
    /**
     * Read from the "invite_show" extra; only the value -1 makes showInviteDialog open anything.
     */
    private int inviteShowType;
    /**
     * Static, so it is shared by every instance of this screen; true from initUIandEvent until
     * deInitUIandEvent, and checked before binding so late results and the delayed runnable skip
     * the views once the screen is torn down.
     */
    public static boolean isForeground = false;

    private int photoWidth;
    private int photoHeight;


    //用于传递数据总broadcaster,包含其他必要的资料
    private Broadcaster broadcaster;

    @BindView(R.id.indicators)
    LinearLayout indicators;
    @BindView(R.id.viewPager)
    ViewPager photoViewPager;

    /**
     * Rebuilt by bindBroadcasterInfo and read again by the banner click listener at click time, so
     * a tap always uses the latest list.
     */
    private List<BannersEntity> bannerList = new ArrayList<>();
    @BindView(R.id.view_ranking_list)
    LinearLayout view_ranking_list;

    @BindView(R.id.text1)
    TextView text1;

    @BindView(R.id.text2)
    TextView text2;

    /**
     * Kept in a field so the item listener created before create() can dismiss the same dialog.
     */
    private AlertDialog reportDialog;


    @Override
    protected int layoutRes() {
        return R.layout.activity_member_new;
    }

    @Override
    protected void preAttachEvent() {
    }


    @Override
    protected void initUIandEvent() {
        isForeground = true;
        initStatusBar();
        // title 和 回退icon  的布局偏移量
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getIdentifier returns 0 when the system dimen is absent, and then the top bar keeps
            // its layout unchanged.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int result = getResources().getDimensionPixelSize(resourceId);
                // Copies the bar's current size into new RelativeLayout params and sets only a top
                // margin equal to the status bar height, so the title and back icon sit below the
                // status bar.
                RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(topbarLayout.getLayoutParams());
                relayoutParams.setMargins(0, result, 0, 0);
                topbarLayout.setLayoutParams(relayoutParams);
            }
        }
        // Defaults to 0 when the extra is missing, which shows no invite dialog.
        inviteShowType = getIntent().getIntExtra("invite_show", 0);
        fromPush = getIntent().getBooleanExtra("push_tag", false);
        LocationManager.getInstance().readProvinceData();
        autoSendMessages = getResources().getStringArray(R.array.chat_auto);
        // Both fields hold the screen width in pixels, and are passed on to
        // LoopViewPagerAdapter.
        photoWidth = AppUtil.getInstance().screenWidth;
        photoHeight = photoWidth;

        topRightImg.setImageResource(R.mipmap.icon_report);
        // Must run after inviteShowType is read above, since the dialog depends on it.
        showInviteDialog();
    }

    @Override
    protected void deInitUIandEvent() {
        isForeground = false;
    }

    @OnClick({R.id.top_bar_backImg, R.id.videoChat_layout, R.id.message_layout, R.id.text1, R.id.text2, R.id.top_bar_rightImg, R.id.view_ranking_list, R.id.follow_layout, R.id.zanCountTv})
    public void onClick(View v) {
        // The follow, chat and more-menu cases return early with a request_err toast while
        // broadcaster is still null.
        switch (v.getId()) {
            case R.id.top_bar_backImg:
                finish();
                break;
            case R.id.videoChat_layout:
                startVideoChat();
                break;
            case R.id.view_ranking_list:
                Intent in = new Intent(this, RankActivity.class);
                Bundle bundles = new Bundle();
                bundles.putSerializable("broadcaster", broadcaster);
                in.putExtras(bundles);
                startActivity(in);
                break;
            case R.id.message_layout:
                if (broadcaster == null) {
                    showToastMSg(getResources().getString(R.string.request_err));
                    return;
                }
                Intent chatinfo = new Intent(this, ChatActivity.class);
                chatinfo.putExtra("intend_data", broadcaster.getUid());
                chatinfo.putExtra("nickname", broadcaster.getNickname());
                startActivity(chatinfo);
                break;
            //粉丝
            case R.id.follow_layout:
            case R.id.zanCountTv:
                if (broadcaster == null) {
                    showToastMSg(getResources().getString(R.string.request_err));
                    return;
                }
                // On one's own profile the like toggle is refused rather than changing the count.
                if (broadcaster.getUid().equals(MyApplication.getAccount().getUid())) {
                    showToastMSg(getResources().getString(R.string.cannot_like_self));
                    return;
                }
                // Only 0 counts as not followed; any other state value is treated as followed and
                // sends 0.
                if (broadcaster.getFollowState() == 0) {
                    updateFollowState(1);
                } else {
                    updateFollowState(0);
                }
                break;
            case R.id.top_bar_rightImg:
                if (broadcaster == null) {
                    showToastMSg(getResources().getString(R.string.request_err));
                    return;
                }
                // On one's own profile the right icon broadcasts main_activity_intent instead of
                // opening the report menu.
                if (broadcaster.getUid().equals(MyApplication.getAccount().getUid())) {
                    Intent intents = new Intent();
                    intents.setAction("main_activity_intent");
                    sendBroadcast(intents);
                    return;
                }
                showMoreMenu();
                break;
            case R.id.text1:
                if (fragmentviewPager != null) {
                    // currentPage is kept in step by onPageSelected, so tapping the tab already
                    // shown does nothing.
                    if (currentPage != 0) {
                        fragmentviewPager.setCurrentItem(0);
                    }
                }
                break;
            case R.id.text2:
                if (fragmentviewPager != null) {
                    if (currentPage != 1) {
                        fragmentviewPager.setCurrentItem(1);
                    }
                }
                break;

        }

    }


    /**
     * Throttles follow toggles to one per 5000 ms. A rejected tap also moves lastLikeTime forward:
     * with an accepted tap at 10000 ms, a tap at 12000 is refused and sets the mark to 12000, so
     * the next accepted tap must come after 17000, not 15000.
     */
    private void updateFollowState(int newState) {
        long currentTime = new Date().getTime();
        if (currentTime - lastLikeTime > 5000) {
            // The local state and like count change before the request is sent, so the UI updates
            // at once; the empty callback leaves them as set whatever the server replies.
            broadcaster.setFollowState(newState);
            if (newState == 0) {
                broadcaster.setLikeCount(broadcaster.getLikeCount() - 1);
            } else {
                broadcaster.setLikeCount(broadcaster.getLikeCount() + 1);
                // A new follow writes the auto chat records and broadcasts main_activity_receive.
                sendAutoMessage();
            }
            refreshFollowUi(newState);
            // Re-reads the clock after the UI work, so the 5000 ms window starts when this toggle
            // finished.
            lastLikeTime = new Date().getTime();
            LogUtils.logError("postLike", "time:" + lastLikeTime);
            ApiService.getInstance().updateState(broadcaster.getUid(), newState, new HttpCallback() {
            });
        } else {
            lastLikeTime = currentTime;
            showLongToast(getString(R.string.too_frequent));
        }
    }


    /**
     * Builds an action sheet with two gray items: report, which opens the reason list, and
     * blacklist, which calls blockUser.
     */
    public void showMoreMenu() {
        ActionSheetDialog menuDialog = new ActionSheetDialog(this);
        menuDialog.builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("" + getResources().getString(R.string.report), ActionSheetDialog.SheetColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showReportDialog();
                            }
                        })
                .addSheetItem("" + getResources().getString(R.string.blacklist), ActionSheetDialog.SheetColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // Blocking is sent only with a known uid; a failed block shows nothing
                        // because onFailure is empty.
                        if (broadcaster != null && broadcaster.getUid() != null) {
                            ApiService.getInstance().blockUser(broadcaster.getUid(), new HttpCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    showToastMSg(getResources().getString(R.string.retport_succ));
                                }

                                @Override
                                public void onFailure(Map<String, ?> errMap) {
                                }
                            });
                        }
                    }
                });
        menuDialog.setTextColor(getResources().getColor(R.color.grey));
        menuDialog.show();
    }

    public void showReportDialog() {
        // Each entry of the report array is both a list label and the reason text sent to
        // reportUser.
        final String[] items = getResources().getStringArray(R.array.report);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null broadcaster leaves the title as the report label alone.
        String name = "";
        if (broadcaster != null) {
            name = broadcaster.getNickname();
        }
        builder.setTitle("" + getResources().getString(R.string.report) + name);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {

                // The success toast and the dismiss happen as soon as an item is picked, before
                // the request; a server success shows the toast a second time.
                showToastMSg(getResources().getString(R.string.retport_succ));
                reportDialog.dismiss();

                ApiService.getInstance().reportUser(broadcaster.getUid(), items[item], new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        showToastMSg(getResources().getString(R.string.retport_succ));
                    }

                    @Override
                    public void onFailure(Map<String, ?> errMap) {
                    }
                });
            }
        });

        // The field is assigned before show(), and items can only be picked once the dialog is
        // shown, so the listener above always finds it set.
        reportDialog = builder.create();
        reportDialog.show();
    }

    @Override
    protected void initEvent() {
        String[] sTitles = new String[]{getResources().getString(R.string.self_title), getResources().getString(R.string.video_tag)};
        titles[0].setText(sTitles[0]);
        titles[1].setText(sTitles[1]);
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
        fragmentviewPager.setOffscreenPageLimit(0);
        // Registered now but sized only at pre-draw, when titleLayout has a measured width.
        setupCursorLine();


        // Both fragments are created up front and getItem returns these same instances, so the
        // delayed runnable in bindBroadcasterInfo can push data into them directly.
        childInfoFragment = new MemberChildInfoFragm();
        videoFragment = VideoFragment.newInstance(this);
        setupViewPager();

        MyApplication.getInstance().addActivity(this);
        // Used only when no Broadcaster object came with the intent.
        String uid = getIntent().getStringExtra("intend_data");
        if (getIntent().getSerializableExtra("Object_data") != null) {

            // A full Broadcaster from the caller skips getUserInfo and goes straight to loading
            // its media.
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            loadMedia(broadcaster);
        } else {
            loadBroadcaster(uid);
        }

    }

    /**
     * 取得主播基本信息
     */
    public void loadBroadcaster(String targetUid) {
        // The raw JSON is passed to uiHandler as message 30302 and parsed in doHandler; a failure
        // posts message 104 carrying the request_net_err text.
        ApiService.getInstance().getUserInfo(targetUid, new HttpCallback() {
            @Override
            public void onSuccess(String info) {
                LogUtils.logError("response", "response:" + info);
                uiHandler.obtainMessage(30302, info).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> errMap) {
                uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
            }
        });
    }


    @Override
    public void doHandler(Message msg) {
        // 30302 carries user-info JSON from loadBroadcaster, and 10002 is sent by mediaCallback
        // once photos and videos are attached.
        switch (msg.what) {
            case 30305:
                DialogUtils.dismissLoading();
                showToastMSg(getString(R.string.the_signal_is_not_good));
                break;
            case 30302:
                handleBroadcasterInfo((String) msg.obj);
                break;
            case 10002:
                // Skips binding when the media reply arrives after the screen has been
                // de-initialized.
                if (isForeground) {
                    bindBroadcasterInfo();
                }
                break;
        }
    }

    /**
     * Only a parsed result with code 0 is used; a null parse or any other code leaves broadcaster
     * unchanged and loads no media.
     */
    protected void handleBroadcasterInfo(String info) {
        BroadcasterInfoResult result = GsonUtils.fromJson3(info, BroadcasterInfoResult.class);
        if (result != null && result.getResult() == 0) {
            broadcaster = result.getData();
            // Caches just the uid, nickname and portrait through SimpleBroadcasterDao before media
            // loading begins.
            SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster();
            simpleBroadcaster.setUid(broadcaster.getUid());
            simpleBroadcaster.setNickname(broadcaster.getNickname());
            simpleBroadcaster.setPortrait(broadcaster.getPortrait());
            SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);
            loadMedia(broadcaster);
        }
    }


    /**
     * Writes into the broadcaster field, not loadMedia's parameter; both callers pass that same
     * field, so the two always refer to one object.
     */
    HttpCallback mediaCallback = new HttpCallback() {
        @Override
        public void onSuccess(String response) {
            LogUtils.logError("response", response);
            DialogUtils.dismissLoading();
            MediaResult result = GsonUtils.fromJson3(response, MediaResult.class);
            if (result != null) {
                List<MediaEntity> video = new ArrayList<>();
                List<MediaEntity> pictures = new ArrayList<>();
                if (result.getData().size() > 0) {
                    for (MediaEntity mediaEntity : result.getData()) {
                        // Entries typed "photo" go to the photo list, and every other type is
                        // treated as video.
                        if (mediaEntity.getType().equals("photo")) {
                            pictures.add(mediaEntity);
                        } else {
                            video.add(mediaEntity);
                        }
                    }
                }
                // Both lists are replaced even when empty, so an empty reply leaves no videos and
                // the pager stays on page 0.
                broadcaster.setVideos(video);
                broadcaster.setPhotos(pictures);

                uiHandler.sendEmptyMessage(10002);

            }
        }

        @Override
        public void onFailure(Map<String, ?> errMap) {
            // On failure only the loading dialog closes; no 10002 is sent, so nothing is bound.
            DialogUtils.dismissLoading();
        }
    };


    private void loadMedia(Broadcaster broadcaster) {
        // Both paths of mediaCallback dismiss this loading dialog.
        DialogUtils.showLoading(this);
        ApiService.getInstance().getMediaList("all", broadcaster.getUid(), true, mediaCallback);

    }

    private void sendAutoMessage() {
        // Any exception while reading the entry, such as an index past the array end, falls back
        // to the like_auto_send text.
        int randomIndex = AppUtils.randomInRange(4, 0);
        String autoText = "";
        try {
            autoText = autoSendMessages[randomIndex];
        } catch (Exception e) {
            e.printStackTrace();
            autoText = getResources().getString(R.string.like_auto_send);
        }
        long now = new Date().getTime();
        // The record id joins the target uid and the current millisecond time with an underscore,
        // so ids differ between follows.
        String id = broadcaster.getUid() + "_" + now;
        MessageFactory.createChatRecordFromText(autoText, id, broadcaster.getUid());
        // A second record with the fouse_message text follows the random greeting.
        MessageFactory.createChatRecordFromText(broadcaster.getUid(), getString(R.string.fouse_message));

        Intent intents = new Intent();
        intents.setAction("main_activity_receive");
        sendBroadcast(intents);
    }

    /**
     * Starts at 0, so the first toggle after opening the screen always passes the 5000 ms check.
     */
    private long lastLikeTime = 0l;

    /**
     * State 0 shows the white star and the plain follow icon, and state 1 the filled star and
     * follow_on; other values leave the icons as they are, but both counts are still refreshed.
     */
    private void refreshFollowUi(int state) {
        if (state == 0) {
            Drawable collection_auto = getResources().getDrawable(R.mipmap.icon_xingxing_white);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first or the star would not appear.
            collection_auto.setBounds(0, 0, collection_auto.getMinimumWidth(), collection_auto
                    .getMinimumHeight());
            mFavourBtn.setCompoundDrawables(collection_auto, null, null, null);
            img_follow.setImageResource(R.mipmap.icon_follow);
        } else if (state == 1) {
            Drawable collection_auto = getResources().getDrawable(R.mipmap.icon_xingxing);
            collection_auto.setBounds(0, 0, collection_auto.getMinimumWidth(), collection_auto
                    .getMinimumHeight());
            mFavourBtn.setCompoundDrawables(collection_auto, null, null, null);
            img_follow.setImageResource(R.mipmap.icon_follow_on);
        }
        mFavourBtn.setText(String.valueOf(broadcaster.getLikeCount()));
        txt_follows.setText(String.valueOf(broadcaster.getLikeCount()));
    }


    /**
     * Does nothing while broadcaster is null; otherwise each risky section has its own try block,
     * so one failure does not stop the rest of the binding.
     */
    private void bindBroadcasterInfo() {
        if (broadcaster != null) {

            txt_nickname.setText(broadcaster.getNickname());
            memeTv.setText(broadcaster.getUid());
            ImageLoader.loadCircleImage(this, broadcaster.getPortrait(), img_user);
            if (!TextUtils.isEmpty(broadcaster.getBirthday())) {
                try {
                    // The birthday string is parsed as a long; a non-numeric value throws
                    // NumberFormatException, which leaves the age and zodiac texts unchanged.
                    sexTv.setText(String.valueOf(AppUtils.getAge(Long.valueOf(broadcaster.getBirthday()))));
                    // One is added to the value from getMonth before it goes to getZodiacSign,
                    // together with the day of month and the xingzuo name array.
                    String zodiac = ZodiacUtils.getZodiacSign(AppUtils.getMonth(Long.valueOf(broadcaster.getBirthday())) + 1, AppUtils.getDayOfMonth(Long.valueOf(broadcaster.getBirthday())), getResources().getStringArray(R.array.xingzuo));
                    xingzuoTv.setText(zodiac);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Guarded so that a failure while refreshing the follow UI does not skip the
                // price, banner and fragment steps below.
                refreshFollowUi(broadcaster.getFollowState());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The label shows the per-minute price that startCall checks the balance against.
            int price = broadcaster.getChargeValues();
            if (price <= 0) {
                // INVISIBLE keeps the label's space, so the layout does not shift when there is no
                // price.
                priceDescTv.setVisibility(View.INVISIBLE);
            } else {
                priceDescTv.setText(getString(R.string.call_price, price));
            }

            try {
                // Cleared first so that rebinding does not append duplicate slides.
                bannerList.clear();
                // A null photo list skips the banner entirely; an empty one is handled below.
                if (broadcaster.getPhotos() != null) {
                    List<MediaEntity> medias = broadcaster.getPhotos();
                    // With no photos, the portrait URL is added to the broadcaster's own photo
                    // list, so the banner shows exactly one slide: the avatar.
                    if (medias.size() == 0) {
                        MediaEntity mediaEntity = new MediaEntity();
                        mediaEntity.setUrl(broadcaster.getPortrait());
                        List<MediaEntity> data = new ArrayList<>();
                        data.add(mediaEntity);
                        medias.addAll(data);
                    }
                    for (MediaEntity mediaEntity : medias) {
                        BannersEntity bannersEntity = new BannersEntity();
                        bannersEntity.setCover(mediaEntity.getUrl());
                        bannerList.add(bannersEntity);
                    }
                    setupPhotoBanner();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The runnable runs 500 ms later and checks isForeground again at that moment, so it
            // does nothing if the screen has gone by then.
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isForeground) {
                        videoFragment.showBroadcaster(broadcaster);
                        childInfoFragment.setBroadcaster(broadcaster);
                        //显示视频页
                        if (broadcaster.getVideos() != null && broadcaster.getVideos().size() > 0) {
                            fragmentviewPager.setCurrentItem(1);
                        }
                        showLeaderboard();
                    }
                }
            };

            handler.postDelayed(runnable, 500);


        }
    }

    /**
     * Shows at most six 40 dp round avatars with a 4 dp end margin, then an arrow. For example,
     * nine leaderboard entries give six avatars plus the arrow; the loop still counts the rest but
     * adds nothing past six.
     */
    private void showLeaderboard() {
        if (broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size() > 0) {
            view_ranking_list.setVisibility(View.VISIBLE);
            int count = 0;
            int width = DensityUtil.dip2px(MemberInfoActivity.this, 40.0f);
            int height = DensityUtil.dip2px(MemberInfoActivity.this, 40.0f);
            // One LayoutParams instance is shared by all the avatar views.
            LinearLayout.LayoutParams marginlayoutParams = new LinearLayout.LayoutParams(width, height);
            marginlayoutParams.setMarginEnd(DensityUtil.dip2px(MemberInfoActivity.this, 4.0f));
            // Clears old avatars so that a repeated call does not stack them.
            view_ranking_list.removeAllViews();
            for (LeaderboardArr leader : broadcaster.getLeaderboardArrs()) {
                count++;
                if (count <= 6) {
                    ImageView imageView = new ImageView(MemberInfoActivity.this);
                    imageView.setLayoutParams(marginlayoutParams);
                    ImageLoader.loadCircleImage(MemberInfoActivity.this, leader.getPortrait(), imageView);
                    view_ranking_list.addView(imageView);
                }
            }

            ImageView arrowView = new ImageView(MemberInfoActivity.this);
            arrowView.setImageResource(R.mipmap.ic_arrow);
            view_ranking_list.addView(arrowView);
        }
    }

    /**
     * The adapter is created and attached once; later calls only swap in the rebuilt bannerList.
     */
    private void setupPhotoBanner() {
        indicators.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if (photoPagerAdapter == null) {
            photoPagerAdapter = new LoopViewPagerAdapter(this, photoViewPager, indicators, photoWidth, photoHeight);
            photoViewPager.setAdapter(photoPagerAdapter);
            photoViewPager.addOnPageChangeListener(photoPagerAdapter);
            photoPagerAdapter.setList(bannerList);
        } else {
            photoPagerAdapter.setList(bannerList);
        }
        // The click listener is set again on every call; it copies each slide's cover URL and
        // opens ImagePagerActivity at the tapped position.
        photoPagerAdapter.setOnContentClickListener(new LoopViewPagerAdapter.onContentClickListener() {
            @Override
            public void onClick(View body, int position) {


                String[] array = new String[bannerList.size()];

                for (int i = 0; i < bannerList.size(); i++) {
                    array[i] = bannerList.get(i).getCover();
                }
                Intent intent = new Intent(MemberInfoActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", array);
                intent.putExtra("image_index", position);
                startActivity(intent);

            }
        });


    }

    private void setupCursorLine() {
        ViewTreeObserver vto = titleLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                if (!cursorInitialized) {
                    int borderStroke = DensityUtil.dip2px(MemberInfoActivity.this, 2);
                    // Integer half of the row minus the stroke; if the row is 720 px and dip2px
                    // gives 4, the cursor is 356 px wide and 4 px high.
                    cursorWidth = titleLayout.getWidth() / 2 - borderStroke;
                    LinearLayout.LayoutParams linearParams =
                            new LinearLayout.LayoutParams((int) cursorWidth, borderStroke);
                    cursorLine.setLayoutParams(linearParams);
                    // Highlights the tab that is current when layout first completes.
                    titles[currentPage].setTextColor(getResources().getColor(R.color.halfTran_70));
                    // Attached only now because onPageScrolled multiplies by titleLayout's width,
                    // which is zero before layout.
                    setupPageListener();

                    cursorInitialized = true;
                }
                // Returning true lets every frame draw; the listener stays registered, and the
                // flag makes later passes do nothing.
                return true;
            }
        });
    }

    private void showInviteDialog() {
        if (inviteShowType == -1) {
            // The positive listener is empty, so the welcome dialog only informs the user and
            // closes.
            DialogUtils.showConfirmDialog(this, true, R.string.welcome_title, R.string.invite_desc,
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }, null);
        }
    }

    /**
     * Index of the selected tab; used to recolor titles and to skip tab taps on the page already
     * shown.
     */
    public int currentPage = 0;

    private void setupPageListener() {
        fragmentviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offset is half of (page + fraction) times the row width. Example: width 720,
                // halfway from page 0 to 1 (position=0, positionOffset=0.5) gives 0.25 * 720 = 180 px.
                float move = (position + positionOffset) / 2;
                move = titleLayout.getWidth() * move;

                // When the stored language value is 2, the translation is negated so the cursor
                // moves in the opposite direction.
                if (PrefsManager.getInstance().getInt("language") == 2) {
                    AnimUtil.setTranslationX(cursorLine, -move);
                } else {
                    AnimUtil.setTranslationX(cursorLine, move);
                }
            }


            @Override public void onPageSelected(int position) {
                // Resets the previous tab's color before switching the index, so exactly one title
                // is highlighted.
                titles[currentPage].setTextColor(getResources().getColor(R.color.black3));
                currentPage = position;
                titles[position].setTextColor(getResources().getColor(R.color.halfTran_70));
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * The adapter serves the two prebuilt fragments; videoFragment is recreated only if it has
     * become null, and any other position returns null, which getCount never asks for.
     */
    private void setupViewPager() {
        fragmentviewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override public int getCount() {
                return pageCount;
            }

            @Override public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return childInfoFragment;
                    case 1:
                        if (videoFragment == null) {
                            videoFragment = VideoFragment.newInstance(MemberInfoActivity.this);
                        }
                        return videoFragment;
                }
                return null;
            }
        });
    }


    private void startVideoChat() {

        if (broadcaster == null) {
            showToastMSg(getResources().getString(R.string.request_err));
            return;
        }

        // Checks that the account exists before comparing uids, so a missing account goes on to
        // the call checks.
        if (MyApplication.getAccount()!=null &&MyApplication.getAccount().getUid().equals(broadcaster.getUid())) {
            showToastMSg(getResources().getString(R.string.cannot_chat_self));
            return;
        }


        // State 2 only shows the busy toast; every other state goes on to startCall.
        if (broadcaster.getState() == 2) {
            showToastMSg(getResources().getString(R.string.is_busy));
        } else {
            startCall();
        }
    }

    private void startCall() {
        int charge = 0;
        // A charge applies only when auth is 2, and then a missing or non-positive charge aborts
        // the call; for any other auth the charge stays 0 and the balance check always passes
        // unless the deposit is negative.
        if (broadcaster.getAuth() == 2) {
            charge = broadcaster.getChargeValues();
            if (charge <= 0) {
                showToastMSg(getString(R.string.request_err));
                return;
            }
        }

        int balance = MyApplication.getAccount().getDeposit();
        // Equal amounts are allowed: a deposit of 60 against a charge of 60 starts the call, while
        // 40 opens the buy-diamond prompt.
        if (balance < charge) {
            DialogUtils.showConfirmDialog(this, R.string.prompt_buy, R.string.dialog_buy_diamond,
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens AccountActivity with the extra "0" to buy more; the negative
                            // button just closes the dialog.
                            intentActivity(AccountActivity.class, "0");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
        } else {
            // Launches the call screen with the remote uid and two fixed string extras.
            Intent intent = new Intent(this, CallingChatActivity.class);
            intent.putExtra("remote_user", broadcaster.getUid());
            intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
            intent.putExtra("xdL_encr_key_", "");
            startActivity(intent);
        }
    }
}
