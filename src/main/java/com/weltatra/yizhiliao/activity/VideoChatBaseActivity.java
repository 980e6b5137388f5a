/*
 * Base activity for a one-to-one video call built on the Agora RtcEngine. It renders local and
 * remote video into two FrameLayouts, offers a paged gift picker, animates sent and received gifts
 * in a stacked list, and keeps per-channel call records in preferences for upload. Subclasses
 * react through protected hooks that are empty here, fired by broadcast receivers, the gift grid
 * and the soft-keyboard listener. initEvent must run after the views are bound, and onDestroy
 * unregisters the receivers it created. Gift display relies on two timers that subclasses start:
 * one drains giftQueue every 500 ms and one removes gift rows idle for 3 s, both working on
 * llgiftcontent on the UI thread.
 */
package com.weltatra.yizhiliao.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.GiftGridAdapter;
import com.weltatra.yizhiliao.adapter.ViewPagerAdapter;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.VideoCallRecordEntity;
import com.weltatra.yizhiliao.net.task.ChatRecordTask;
import com.weltatra.yizhiliao.model.SoftKeyBoardListener;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.view.CustomRoundView;
import com.weltatra.yizhiliao.view.MagicTextView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频基类
 */
public class VideoChatBaseActivity extends BaseActivity {
    /**
     * Static, so the value is shared by every instance of this activity and its subclasses and
     * outlives one call screen within the process; nothing in this class reads or writes either
     * field.
     */
    protected static int sentGiftDiamonds;
    protected static long callStartTime;

    /**
     * Holds the large surface: the remote peer normally, or the local camera while the blur toggle
     * is selected.
     */
    @BindView(R.id.remote_video_view_container)
    protected FrameLayout bigContainer;   //大视频
    @BindView(R.id.local_video_view_container)
    protected FrameLayout smallContainer;  //小视频

    @BindView(R.id.giftWholeLayout)
    protected LinearLayout giftWholeLayout; //礼物动画
    /**
     * Vertical stack of gift rows. Each child's tag is its gift stream tag, its crvheadimage tag
     * holds the last update time in ms and its giftNum tag holds the shown count; showGiftItem and
     * both timers read these.
     */
    @BindView(R.id.llgiftcontent)
    protected LinearLayout llgiftcontent;
    @BindView(R.id.giftbottomLayout)
    protected RelativeLayout giftbottomLayout; //礼物列表
    @BindView(R.id.toolbox_pagers_face)
    protected ViewPager toolbox_pagers_face;
    @BindView(R.id.face_dots_container)
    protected LinearLayout face_dots_container;

    @BindView(R.id.switchImg)
    protected ImageView switchImg;
    @BindView(R.id.accountTv)
    protected TextView balanceTv;

    @BindView(R.id.chargeLayout)
    protected LinearLayout chargeLayout; //充值提示条
    @BindView(R.id.chargeTv)
    protected TextView giftChargeTv; //充值

    @BindView(R.id.jingbiLayout)
    protected LinearLayout jingbiLayout;
    @BindView(R.id.jingbiTv)
    protected TextView jingbiTv;

    @BindView(R.id.timeTv)
    protected TextView timeTv;


    @BindView(R.id.ResttimeTv)
    protected TextView claatimeTv;
    @BindView(R.id.nameTv)
    protected TextView nameTv;

    @BindView(R.id.banlanceTv)
    protected TextView banlanceTv;

    @BindView(R.id.warnTv)
    protected TextView warnTv;

    @BindView(R.id.mohuImg)
    protected ImageView mohuImg;


    /**
     * Height-to-width factor used by fitSmallVideo: a 300 px wide small container gets a 300 × 400
     * px surface.
     */
    protected float aspectRatio = 4.0f / 3.0f; //小视频显示比例

    /**
     * Set by setupRemoteVideo and used as the target for messages and chat records; it is parsed
     * as an int for the Agora uid, so it must be numeric.
     */
    protected String peerUid;//当前聊天对方的id

    protected int videoCandy = 0;
    protected int giftCandy = 0;
    /**
     * updateJingbi multiplies this by 10 and adds it to every estimate, whatever the elapsed
     * minutes.
     */
    public int extraCharge = 0; //额外费用
    protected String channelName;
    protected Broadcaster broadcaster;

    protected int callSeconds;

    private List<View> facePages;
    private LayoutInflater inflater;
    private GiftGridAdapter[] giftAdapters;
    /**
     * Number of gift pages, eight gifts each; it stays 0 when MyApplication.gifts is empty, which
     * makes setupDots do nothing.
     */
    private int pageCount;

    private GiftBroadcastReceiver giftReceiver;
    public ForbidCutdownReceiver forbidReceiver; //屏蔽倒计时
    /**
     * Set by updateChargeUi: true when there is no account or its auth is 2, false otherwise.
     */
    public boolean isFreeCall;

    protected AgoraYuvEnhancer yuvEnhancer = null;

    /**
     * Index of the highlighted dot, kept so onPageSelected can reset the old dot before marking
     * the new one.
     */
    private int currentPage = 0; //当前列表显示的页

    //模糊按钮:切换大小窗口显示的画面
    protected View.OnClickListener blurClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selected means blurred: the remote surface is dropped, the small window hidden and
            // only the local camera shown full size. Unselecting rebuilds remote-big and
            // local-small. Both containers are emptied first because setupRemoteVideo returns
            // early on a container that already has a child.
            if (mohuImg.isSelected()) {
                mohuImg.setSelected(false);
                mohuImg.setImageResource(R.mipmap.icon_mohu_open);
                smallContainer.removeAllViews();
                bigContainer.removeAllViews();
                // The "LOCAL" or "REMOTE" tag records which feed the small window is set up for;
                // nothing in this class reads it back.
                smallContainer.setTag("LOCAL");
                setupRemoteVideo(bigContainer, peerUid);
                setupLocalVideo(smallContainer);
                smallContainer.setVisibility(View.VISIBLE);
            } else {
                mohuImg.setSelected(true);
                mohuImg.setImageResource(R.mipmap.icon_mohu_close);
                smallContainer.removeAllViews();
                bigContainer.removeAllViews();
                smallContainer.setTag("REMOTE");
                smallContainer.setVisibility(View.GONE);
                setupLocalVideo(bigContainer);
            }
        }
    };

    @Override
    protected void initUIandEvent() {
        // FLAG_KEEP_SCREEN_ON stops the display sleeping during the call; FLAG_SECURE blocks
        // screenshots and display on non-secure outputs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Creates Agora's YUV enhancer for this activity and sets both factors before
        // StartPreProcess, so processing begins with them.
        yuvEnhancer = new AgoraYuvEnhancer(this);
        yuvEnhancer.SetLighteningFactor(0.7f);
        yuvEnhancer.SetSmoothnessFactor(1.0f);
        yuvEnhancer.StartPreProcess();
    }

    @Override
    protected void preAttachEvent() {
    }

    @Override
    protected void deInitUIandEvent() {

    }

    /**
     * Uses GONE, so the view also gives up its layout space.
     */
    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected int layoutRes() {
        return 0;
    }

    /**
     * Empty hooks for subclasses. onKeyboardShown always arrives on the UI thread;
     * onKeyboardHidden arrives on whatever thread the keyboard listener calls from.
     */
    protected void onKeyboardHidden(int height) {
    }

    /**
     * Called from the gift grid with the gift looked up by item id, before that page's adapter is
     * refreshed.
     */
    protected void onGiftSelected(Gifts gift) {
    }

    /**
     * Receives the "intend_data" string extra of a "gift_broadcast" intent, which is null when the
     * extra is missing.
     */
    protected void onGiftBroadcast(String data) {
    }

    /**
     * Called once for each "forbid_cutdown_video" broadcast.
     */
    protected void onForbidCutdown() {
    }

    /**
     * Ends the signalling invite, so the peer learns that the call is over.
     */
    protected void notifyCallEnded(String peerUid) {
        AgoraOnlySignal.getInstance().cutDownInvite(channelName, peerUid);
    }

    /**
     * Records the call in the chat with the peer and uploads the stored call records.
     */
    protected void onCallEnded() {
        // The chat record is written first. The upload then sends every record stored under
        // "chat_record", not only this call's.
        saveChatRecord(peerUid);
        uploadCallRecords();
    }

    protected void onKeyboardShown(int height){

    }
    @Override
    protected void initEvent() {
        // The animations and scaleHelper must exist before any gift is shown, since showGiftItem
        // and removeGiftAt use them directly. The two TranslateAnimations are shared by all gift
        // rows.
        giftInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gift_in);
        giftOutAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gift_out);
        scaleHelper = new ScaleAnimHelper();
        inflater = LayoutInflater.from(this);
        // With no gifts loaded the pager stays empty, pageCount remains 0 and no dots are built.
        if (MyApplication.gifts.size() > 0) {
            setupGiftPager();
        }
        registerReceivers();
        setupChargeClick();
        setupKeyboardListener();
        updateChargeUi();
    }

    //更新关于收费模式的界面
    private void updateChargeUi() {
        // A missing account counts as a free call. The jingbi counter is shown only for free-call
        // accounts with a positive charge value, while other accounts lose the blur button.
        if (MyApplication.getAccount() == null || MyApplication.getAccount().getAuth() == 2) {
            isFreeCall = true;
            if (MyApplication.getAccount() != null && MyApplication.getAccount().getChargeValues() > 0) {
                jingbiLayout.setVisibility(View.VISIBLE);
            }
        } else {
            isFreeCall = false;
            hideView(mohuImg);
        }
    }

    private void setupChargeClick() {
        try {
            // Tapping the charge prompt opens AccountActivity, passing "0" through intentActivity.
            giftChargeTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    intentActivity(AccountActivity.class, "0");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerReceivers() {
        // Both receivers are registered on the activity context and kept in fields so onDestroy
        // can unregister them.
        giftReceiver = new GiftBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("gift_broadcast");
        registerReceiver(giftReceiver, intentFilter);
        forbidReceiver = new ForbidCutdownReceiver();
        IntentFilter intentForbid = new IntentFilter();
        intentForbid.addAction("forbid_cutdown_video");
        registerReceiver(forbidReceiver, intentForbid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where initEvent never ran, so nothing was registered.
        if (giftReceiver != null) {
            unregisterReceiver(giftReceiver);
        }
        if (forbidReceiver != null) {
            unregisterReceiver(forbidReceiver);
        }
    }

    /**
     * Forwards only intents whose action is "gift_broadcast", passing their payload string to
     * onGiftBroadcast.
     */
    class GiftBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("gift_broadcast".equals(action)) {
                String data = intent.getStringExtra("intend_data");
                onGiftBroadcast(data);
            }
        }
    }

    class ForbidCutdownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("forbid_cutdown_video".equals(action)) {
                onForbidCutdown();
            }
        }
    }

    protected void sendGiftMessage(Gifts gifts, int quantity) {
        // Builds an event message from the quantity and the current time in ms, then sends it to
        // peerUid through MessageFactory.
        MessageBase message = MessageFactory.createEventMessage(quantity, new Date().getTime());
        MessageFactory.sendMessage(peerUid, message);
    }

    private void setupGiftPager() {
        // Eight gifts per page, rounded up: 17 gifts give ceil(17 / 8.0) = 3 pages, the last
        // holding one gift. Each adapter gets the full list plus its page index.
        pageCount = (int) Math.ceil(MyApplication.gifts.size() * 1.0 / 8.0);
        giftAdapters = new GiftGridAdapter[pageCount];
        facePages = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            GridView view = (GridView) inflater.inflate(R.layout.bottom_gift_gridview, toolbox_pagers_face, false);
            final GiftGridAdapter adapter = new GiftGridAdapter(VideoChatBaseActivity.this, MyApplication.gifts, i);
            view.setAdapter(adapter);
            giftAdapters[i] = adapter;
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @TargetApi(16)
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item id, not the position within the page, indexes MyApplication.gifts,
                    // so the adapter's ids must be positions in the full list.
                    Gifts gifts = MyApplication.gifts.get((int) id);
                    onGiftSelected(gifts);
                    // Only this page's grid is refreshed after the subclass handles the choice.
                    adapter.notifyDataSetChanged();
                }
            });
            facePages.add(view);
        }
        toolbox_pagers_face.setAdapter(new ViewPagerAdapter(facePages, VideoChatBaseActivity.this));
        setupDots();
    }

    protected void setupDots() {
        // With no pages nothing is shown, and with one page the dot row is hidden. Otherwise one
        // dot per page is added and the first is highlighted, matching the pager's initial page 0.
        if (pageCount == 0) {
            return;
        }
        if (pageCount == 1) {
            face_dots_container.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            face_dots_container.addView(inflater.inflate(R.layout.dot, null));
        }
        face_dots_container.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.mipmap.icon_dot_select);

        toolbox_pagers_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Every page's adapter is refreshed, not just the new one, before the highlight
                // moves from currentPage to arg0.
                for (int i = 0; i < giftAdapters.length; i++) {
                    giftAdapters[i].notifyDataSetChanged();
                }
                face_dots_container.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.mipmap.icon_dot_normal);
                face_dots_container.getChildAt(arg0).findViewById(R.id.v_dot).setBackgroundResource(R.mipmap.icon_dot_select);
                currentPage = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    // 软键盘显示的监听器
    private void setupKeyboardListener() {
        // keyBoardShow is posted to the UI thread before reaching the subclass; keyBoardHide calls
        // onKeyboardHidden directly on the listener's thread.
        SoftKeyBoardListener.setListener(VideoChatBaseActivity.this,
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(final int height) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onKeyboardShown(height);
                            }
                        });
                    }

                    @Override
                    public void keyBoardHide(int height) {
                        onKeyboardHidden(height);
                    }
                });
    }

    //数字缩放动画
    protected class ScaleAnimHelper {

        /**
         * The last started pulse, kept so a new pulse on any view can stop it first.
         */
        private Animator currentAnimator = null;

        public void playPulse(View target) {
            // Listeners are removed before end() so stopping the old pulse fires no callbacks.
            // end() snaps the old target to scale 1.0, so a rapid second gift does not leave a
            // view enlarged.
            if (currentAnimator != null) {
                currentAnimator.removeAllListeners();
                currentAnimator.end();
                currentAnimator.cancel();
            }

            // Scales from 2x back to 1x over 200 ms; the overshoot interpolator dips the count
            // below normal size before it settles.
            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(target, "scaleX", 2.0f, 1.0f);
            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(target, "scaleY", 2.0f, 1.0f);

            AnimatorSet mAnimatorSet = new AnimatorSet();
            currentAnimator = mAnimatorSet;
            mAnimatorSet.setDuration(200);
            mAnimatorSet.setInterpolator(new OvershootInterpolator());
            mAnimatorSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
            mAnimatorSet.start();
        }
    }

    protected void saveCallRecord(VideoCallRecordEntity record) {
        // The record list is stored as JSON under "chat_record". An empty string starts a
        // one-element list. Otherwise the stored list is parsed, an entry with the same channel id
        // is updated in place by findRecordIndex and a new channel is appended. Repeated calls for
        // one channel therefore keep a single entry holding the latest duration and end time.
        List<VideoCallRecordEntity> original = null;
        String json = PrefsManager.getInstance().getString("chat_record");
        List<VideoCallRecordEntity> nodes = new ArrayList<VideoCallRecordEntity>();
        if (json.equals("")) {
            nodes.add(record);
        } else {
            original = GsonUtils.fromJson(json, new TypeToken<List<VideoCallRecordEntity>>() {
            }.getType());
            if (original != null) {
                int index = findRecordIndex(record, original);
                if (index == -1) {
                    original.add(record);
                }
            }
            nodes = original;
        }
        json = GsonUtils.toJson(nodes);
        PrefsManager.getInstance().putString("chat_record", json);
    }

    /**
     * Returns the index of the first entry with the record's channel id after copying duration and
     * endedAt into it, or -1 when none matches. A match changes the list the caller then saves.
     */
    private int findRecordIndex(VideoCallRecordEntity record, List<VideoCallRecordEntity> original) {
        if (original.size() == 0) {
            return -1;
        }
        for (int i = 0; i < original.size(); i++) {
            if (record.getChannelId() == original.get(i).getChannelId()) {
                original.get(i).setDuration(record.getDuration());
                original.get(i).setEndedAt(record.getEndedAt());
                return i;
            }
        }
        return -1;
    }

    protected void uploadCallRecords() {
        String json = PrefsManager.getInstance().getString("chat_record");
        // Empty or missing JSON skips the upload. Stored records stay in preferences after the
        // task starts.
        if (!TextUtils.isEmpty(json)) {
            List<VideoCallRecordEntity> nodes = GsonUtils.fromJson(json, new TypeToken<List<VideoCallRecordEntity>>() {
            }.getType());
            if (nodes != null) {
                ChatRecordTask task = new ChatRecordTask(getApplicationContext(), buildRecordsJson(nodes));
                // ChatRecordTask gets the request body and the report URL; a stored list that
                // parses as empty still posts, with an empty string body.
                task.execute(ApiUrls.videoReportUrl);
            }
        }
    }

    /**
     * Builds {"calls":[{"channelId":…,"endedAt":…,"duration":…}]}, with endedAt in epoch ms and
     * duration in ms as saveCallAndCharge stores them. An empty list returns "" instead of
     * {"calls":[]}.
     */
    private String buildRecordsJson(List<VideoCallRecordEntity> nodes) {
        if (nodes.size() == 0) {
            return "";
        }
        JSONArray mCallsArray = new JSONArray();

        try {
            for (VideoCallRecordEntity node : nodes) {
                JSONObject mCallObj = new JSONObject();
                mCallObj.put("channelId", node.getChannelId());
                mCallObj.put("endedAt", node.getEndedAt());
                mCallObj.put("duration", node.getDuration());
                mCallsArray.put(mCallObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("calls", mCallsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * One set reused by startTransAnimation, so a new run can cancel the one still playing.
     */
    com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();

    /**
     * Slides the view 1000 px left over 10 s and then fades it to half opacity over 1 s. The view
     * is shown at start and made INVISIBLE when the whole set ends.
     */
    public void startTransAnimation(final View target) {
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        com.nineoldandroids.animation.ObjectAnimator translationAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, "translationX", new float[]{0f, -1000f});
        com.nineoldandroids.animation.ObjectAnimator alphaAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, "alpha", new float[]{1.0f, 0.5f});
        translationAnimator.setDuration(10 * 1000);
        translationAnimator.setInterpolator(new OvershootInterpolator());
        alphaAnimator.setDuration(1000);
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                target.setVisibility(View.VISIBLE);
                target.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                target.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }
        });
        animatorSet.playSequentially(translationAnimator, alphaAnimator);
        animatorSet.start();
    }

    protected void updateJingbi(int seconds, int chargeRate) {
        // Estimate in tenths. chargeRate 5 gives chargeValue 50; at 1 s, (1 + 2) / 60 + 1 = 1
        // started minute, so the result is 50 plus extraCharge × 10. The +2 rolls the minute over
        // two seconds early, so 58 s already counts as 2 minutes.
        int chargeValue = chargeRate * 10;
        int number = ((seconds + 2) / 60 + 1) * chargeValue + extraCharge * 10;
        if (broadcaster != null && broadcaster.isCreated()) {
            // For a created broadcaster, two times a third of one minute's charge is taken off, in
            // integer division: chargeValue 50 gives offset 16 and subtracts 32.
            int offset = chargeValue / 3;
            number = number - offset * 2;
        }
        jingbiTv.setText(String.valueOf(number));
    }

    //--------------------------------------礼物合并动画使用的参数-----
    protected TranslateAnimation giftInAnim;
    protected TranslateAnimation giftOutAnim;
    /**
     * Each entry holds "tag", "gifttype" and "gifts". showGiftItem fills it when the new gift
     * cannot go straight into a row, and the 500 ms timer drains it one entry per tick.
     */
    protected List<HashMap<String, Object>> giftQueue = new ArrayList<HashMap<String, Object>>();
    protected Timer giftQueueTimer;
    protected Timer giftCleanTimer;

    protected ScaleAnimHelper scaleHelper;

    /**
     * Rows in the pool are handed out by obtainGiftView, taking the first entry.
     */
    protected List<View> giftViewPool = new ArrayList<View>();
    private View obtainGiftView() {
        View view;
        // An empty pool inflates a new row. The row uses the alternate background when the
        // "language" preference is 2 and gets a 10 px top margin between rows.
        if (giftViewPool.size() <= 0) {
            final LayoutInflater inf = LayoutInflater.from(this);
            view = inf.inflate(R.layout.item_gift, null);
            LinearLayout bgLayout = (LinearLayout)view.findViewById(R.id.bgLayout);
            if(PrefsManager.getInstance().getInt("language") == 2){
                bgLayout.setBackground(getResources().getDrawable(R.drawable.bg_radius_top_black_ar));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 10;
            view.setLayoutParams(params);
            llgiftcontent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    giftViewPool.add(v);
                }
            });
        } else {
            view = giftViewPool.get(0);
            giftViewPool.remove(view);
        }
        return view;
    }

    protected void showGiftItem(String tag, Gifts gift, int giftType, boolean mayQueue) {

        // Three paths: bump the count of the last row when it carries this tag; queue the gift
        // when two or more rows are showing and mayQueue is true; otherwise add a new row. With an
        // empty list the last child is null, but findViewWithTag also returns null, so the new-row
        // path is taken before tags are compared.
        final View newGiftView = llgiftcontent.findViewWithTag(tag);
        View currentLastGiftView = llgiftcontent.getChildAt(llgiftcontent.getChildCount() - 1);

        if (newGiftView == null || !(newGiftView.getTag().equals(currentLastGiftView.getTag()))) {
            if (llgiftcontent.getChildCount() > 1 && mayQueue) {
                HashMap<String, Object> queueGift = new HashMap<String, Object>();
                queueGift.put("tag", tag);
                queueGift.put("gifttype", giftType);
                queueGift.put("gifts", gift);

                giftQueue.add(queueGift);

                return;
            }

            View giftView = obtainGiftView();
            giftView.setTag(tag);

            CustomRoundView crvHeadImage = (CustomRoundView) giftView.findViewById(R.id.crvheadimage);
            ImageView ivGift = (ImageView) giftView.findViewById(R.id.ivgift);
            TextView tvName = (TextView) giftView.findViewById(R.id.nameTv);
            TextView descTv = (TextView) giftView.findViewById(R.id.descTv);
            TextView tvPrice = (TextView) giftView.findViewById(R.id.priceTv);
            tvPrice.setText(String.valueOf(gift.getDiamonds()));

            int quantity = 1;

            // A gift uid of -1 marks a red packet. Its own quantity seeds the count, the
            // red-packet icon is used, and its message, or the default gift text when empty,
            // replaces the name line.
            if (gift.getUid() == -1) {
                quantity = gift.getQuantity();
                //设置红包图片
                ivGift.setImageResource(R.mipmap.icon_redpackage);
                String message = gift.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = getResources().getString(R.string.gift_content);
                }

                if (giftType == 1) {
                    tvName.setVisibility(View.GONE);
                    descTv.setText(message);
                } else {
                    tvName.setVisibility(View.GONE);
                    descTv.setText(message);
                }
            } else {

                // Regular gifts load their icon when one is set. giftType 1 uses the send_gift_to
                // text and 2 uses recv_gift_to; any other type leaves the name line unchanged.
                if (!TextUtils.isEmpty(gift.getIcon())) {
                    ImageLoader.loadImage(VideoChatBaseActivity.this, gift.getIcon(), ivGift, R.mipmap.icon_message_gift);
                }

                if (giftType == 1) {
                    tvName.setText(String.format(getResources().getString(R.string.send_gift_to),gift.getName()));
                } else if (giftType == 2) {
                    tvName.setText(String.format(getResources().getString(R.string.recv_gift_to),gift.getName()));
                }
                descTv.setVisibility(View.GONE);
            }
            final MagicTextView tvNum = (MagicTextView) giftView.findViewById(R.id.giftNum);
            tvNum.setText("x" + quantity);
            // The head-image timestamp is the idle clock read by the clean timer. The count lives
            // in tvNum's tag so later bumps can add to it.
            crvHeadImage.setTag(System.currentTimeMillis());
            tvNum.setTag(quantity);

            llgiftcontent.addView(giftView);
            llgiftcontent.invalidate();
            giftView.startAnimation(giftInAnim);
            // The listener is set on the shared giftInAnim right after startAnimation, and the
            // count pulses once the slide-in ends.
            giftInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scaleHelper.playPulse(tvNum);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            CustomRoundView crvHeadImage = (CustomRoundView) (currentLastGiftView.findViewById(R.id.crvheadimage));
            final MagicTextView tvNum = (MagicTextView) currentLastGiftView.findViewById(R.id.giftNum);
            //队列不为空时,只有同一礼物且不需入队才累加,否则入队
            if (giftQueue.size() != 0) {
                String currentTag = currentLastGiftView.getTag().toString();
                if ((tag.equals(currentTag)) && !mayQueue) {
                    int quantity = ((Integer) tvNum.getTag() + 1);
                    tvNum.setText("x" + quantity);
                    tvNum.setTag(quantity);
                    crvHeadImage.setTag(System.currentTimeMillis());
                    scaleHelper.playPulse(tvNum);
                } else {
                    if (mayQueue) {
                        HashMap<String, Object> queueGift = new HashMap<String, Object>();
                        queueGift.put("tag", tag);
                        queueGift.put("gifttype", giftType);
                        queueGift.put("gifts", gift);
                        giftQueue.add(queueGift);
                    }
                }
                return;
            }

            // With an empty queue, a repeat of the last row's gift adds one to its count and
            // refreshes its timestamp, so the clean timer keeps the row.
            int quantity = ((Integer) tvNum.getTag() + 1);
            tvNum.setText("x" + quantity);
            tvNum.setTag(quantity);
            crvHeadImage.setTag(System.currentTimeMillis());
            scaleHelper.playPulse(tvNum);
        }
    }

    //删除队列的动画
    protected void removeGiftAt(final int index) {
        // The view is captured now, but the removal happens by index when the out-animation ends,
        // so it removes whatever child holds that index then. Setting the listener replaces any
        // earlier one on the shared giftOutAnim.
        final View view = llgiftcontent.getChildAt(index);
        giftOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llgiftcontent.removeViewAt(index);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(giftOutAnim);
            }
        });
    }

    //定时更新礼物队列
    protected void startGiftQueueTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The queue and the gift views are read on the UI thread, where gifts are queued.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (giftQueue.size() > 0) {
                            // Nothing is drained while the list is empty. The head entry is shown
                            // when fewer than two rows are displayed or when it matches the last
                            // row; showGiftItem then runs with mayQueue false and bumps that row.
                            // Example: with rows A and B and queue [B, C], B merges into the last
                            // row and C waits until a row is removed.
                            int count = llgiftcontent.getChildCount();
                            if (count < 1) return;
                            String currentTag = llgiftcontent.getChildAt(count - 1).getTag().toString();
                            if ((count < 2) || giftQueue.get(0).get("tag").equals(currentTag)) {
                                HashMap<String, Object> queueGift = giftQueue.get(0);
                                final String tag = (String) queueGift.get("tag");
                                final int giftType = (Integer) queueGift.get("gifttype");
                                final Gifts gift = (Gifts) queueGift.get("gifts");

                                giftQueue.remove(0);

                                showGiftItem(tag, gift, giftType, false);
                            }
                        }
                    }
                });
            }
        };

        giftQueueTimer = new Timer();
        // The first run is immediate, then every 500 ms, so at most two queued gifts are handled
        // per second.
        giftQueueTimer.schedule(task, 0, 500);
    }

    //检查礼物队列(超过3秒没有合并的自动移除)
    protected void startGiftCleanTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The gift views are read on the UI thread, where they are added and removed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null container cancels this timer so the task stops firing.
                        if (llgiftcontent == null) {
                            giftCleanTimer.cancel();
                            return;
                        }

                        // A row whose head-image timestamp is 3000 ms old or more is animated out.
                        // The loop returns after the first such row, so one row leaves per tick.
                        // With checks every 3 s, a row can stay up to almost 6 s after its last
                        // update.
                        int count = llgiftcontent.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View v = llgiftcontent.getChildAt(i);
                            CustomRoundView view = (CustomRoundView) (v.findViewById(R.id.crvheadimage));
                            long laststamp = (Long) view.getTag();
                            if (System.currentTimeMillis() - laststamp >= 3000) {
                                removeGiftAt(i);
                                return;
                            }
                        }
                    }
                });
            }
        };

        giftCleanTimer = new Timer();
        giftCleanTimer.schedule(task, 0, 3000);
    }

    //------------------------------------------------------------------------------------------------

    //保存通话记录并更新实时费用
    protected void saveCallAndCharge(String channelid, int seconds) {
        //通话记录
        VideoCallRecordEntity record = new VideoCallRecordEntity();
        // channelid must be numeric, or Integer.valueOf throws NumberFormatException. The duration
        // is stored in ms and the end time as the current epoch ms.
        record.setChannelId(Integer.valueOf(channelid));
        record.setDuration(seconds * 1000);
        record.setEndedAt(new Date().getTime());

        saveCallRecord(record);

        //更新本地金币实时减
        if (MyApplication.getAccount() != null) {
            int chargeValue = MyApplication.getAccount().getChargeValues();
            if (chargeValue > 0) {
                // The local coin figure is refreshed only at the first second, and only for
                // accounts with a positive charge value.
                if (seconds == 1) {
                    updateJingbi(seconds, chargeValue);
                }
            }
        }
    }

    /**
     * 保存聊天记录
     */
    protected void saveChatRecord(String userid) {
        long lTime = new Date().getTime();
        // The message id is the "my_userid" preference, an underscore and the current time in ms.
        String messageID = PrefsManager.getInstance().getString("my_userid") + "_" + lTime;

        String message = getString(R.string.call_with_time);
        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setLtime(new Date().getTime());
        chatRecord.setMessageID(messageID);
        chatRecord.setUid(userid);
        chatRecord.setMessage(message);
        // Saved as already read, with chat type 0, send state 0 and extra "tag_chat_msg", using
        // the call_with_time string as text.
        chatRecord.setReadState(1);
        chatRecord.setChatType(0);
        chatRecord.setSendState(0);
        chatRecord.setExtra("tag_chat_msg");
        ChatRecordDao.getInstance().save(chatRecord);
    }

    protected void setupLocalVideo(FrameLayout container) {
        // The small container's surface goes on the media overlay layer so it draws above the big
        // surface. It must be added before fitSmallVideo or fitBigVideo runs, since both size
        // child 0.
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        if (container == smallContainer) {
            surface.setZOrderMediaOverlay(true);
        }
        container.addView(surface);
        if (container == smallContainer) {
            fitSmallVideo();
        } else {
            fitBigVideo(container);
        }

        // uid 0 in the VideoCanvas targets the local stream.
        rtcEngine().setupLocalVideo(new VideoCanvas(surface, 3, 0));

    }

    protected void setupRemoteVideo(FrameLayout container, String partenUId) {
        // peerUid is updated even when the container already holds a surface, in which case
        // nothing else happens.
        peerUid = partenUId;
        if (container.getChildCount() >= 1) {
            return;
        }

        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        if (container == smallContainer) {
            surface.setZOrderMediaOverlay(true);
        }
        container.addView(surface);

        // The uid string must parse as an int; the surface is then tagged with it.
        rtcEngine().setupRemoteVideo(new VideoCanvas(surface, 3, Integer.parseInt(partenUId)));
        surface.setTag(partenUId);

        if (container == smallContainer) {
            fitSmallVideo();
        } else {
            fitBigVideo(container);
        }
    }

    /**
     * Needs the container already laid out: before layout getWidth() returns 0 and the surface
     * gets 0 × 0.
     */
    private void fitSmallVideo() {
        SurfaceView videoView = (SurfaceView) smallContainer.getChildAt(0);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(smallContainer.getWidth(), (int) (smallContainer.getWidth() * aspectRatio));
        layout.gravity = Gravity.CENTER;
        videoView.setLayoutParams(layout);
    }

    private void fitBigVideo(FrameLayout container) {
        SurfaceView videoView = (SurfaceView) container.getChildAt(0);
        // Oversizes the surface by 1.4 and centers it, so the container crops the edges: a 1080 ×
        // 1920 container gets a 1512 × 2688 surface.
        int realWidth = (int) (container.getWidth() * 1.4);
        int realHeight = (int) (container.getHeight() * 1.4);
        final FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(realWidth, realHeight);
        layout.gravity = Gravity.CENTER;
        videoView.setLayoutParams(layout);
    }

    protected void playChargeAnimation() {
        com.nineoldandroids.animation.AnimatorSet animSet = new com.nineoldandroids.animation.AnimatorSet();
        // Fades the charge prompt in over 2 s with deceleration, making it visible when the fade
        // starts.
        com.nineoldandroids.animation.ObjectAnimator alphaVisible = com.nineoldandroids.animation.ObjectAnimator.ofFloat(chargeLayout, "alpha", new float[]{0f, 1f});
        alphaVisible.setDuration(2000);
        alphaVisible.setInterpolator(new DecelerateInterpolator());
        alphaVisible.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                chargeLayout.setVisibility(View.VISIBLE);
            }
        });

        com.nineoldandroids.animation.ObjectAnimator alphaGone = com.nineoldandroids.animation.ObjectAnimator.ofFloat(chargeLayout, "alpha", new float[]{1.0f, 0f});
        alphaGone.setDuration(3000);
        alphaGone.setStartDelay(2000);
        alphaGone.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                chargeLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        animSet.playTogether(new com.nineoldandroids.animation.Animator[]{alphaVisible});
        animSet.start();
    }

    protected void layoutGiftList(int num) {

        // Places the gift list's top at screenHeight / num minus 50 dp: screenHeight 1920, num 3
        // and density 3 give 640 − 150 = 490 px. num must not be 0.
        int dp50 = DensityUtil.dip2px(VideoChatBaseActivity.this, 50);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llgiftcontent.getLayoutParams();
        params.topMargin = AppUtil.getInstance().screenHeight / num - dp50;
        llgiftcontent.setLayoutParams(params);
    }



}
