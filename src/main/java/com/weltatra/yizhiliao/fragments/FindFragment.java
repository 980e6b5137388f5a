/*
 * Drives a screen that switches between a local camera preview and a ripple view that shows
 * server-matched broadcasters as animated avatars. Tapping findMitLayout stops the preview, shows
 * the ripple view and, two seconds later, sends a match request; the response fills a queue, and a
 * Timer posts a spawn step every 950 ms that moves one broadcaster into a random idle avatar
 * layout, keeping at most three slots. After the last avatar animates in, a one-second ripple
 * ticker opens the match dialog on its fourth tick, and a three-second countdown then starts a
 * call if the account can pay the fee. The Handler and its posted runnables own every shared list,
 * so spawning, retiring and binding happen in the order messages are queued.
 */
package com.weltatra.yizhiliao.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.VideoViewAdapter;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.CallingChatActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.MemberInfoActivity;
import com.weltatra.yizhiliao.activity.MessageActivity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dialog.MatchCallDialog;
import com.weltatra.yizhiliao.dialog.MatchDialog;
import com.weltatra.yizhiliao.entity.Charges;
import com.weltatra.yizhiliao.entity.MatchBroadcaster;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.result.MatchResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.view.WaveView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FindFragment extends BaseV4Fragment {
    @BindView(R.id.cameraViewLayout)
    RelativeLayout cameraViewLayout;
    @BindView(R.id.RippleLayout)
    RelativeLayout RippleLayout;
    @BindView(R.id.bigRecycleView)
    RecyclerView bigRecycleView;
    @BindView(R.id.tuxiang_layout)
    RelativeLayout tuxiangLayout;
    @BindView(R.id.findMitLayout)
    LinearLayout findMitLayout;
    @BindView(R.id.rightBackImg)
    ImageView rightBackImg;
    @BindView(R.id.wholeLayout)
    LinearLayout wholeLayout;
    @BindView(R.id.rippleBottomLayout)
    LinearLayout rippleBottomLayout;
    @BindView(R.id.rippleImageView)
    WaveView rippleImageView;
    /**
     * Set by showMatchDialog from selectedIndex; its uid is what the call screen receives when the
     * countdown reaches zero.
     */
    MatchBroadcaster currentBroadcaster;
    /**
     * Backing list of the video adapter, one uid-to-view map per entry; only the local surface is
     * added, and the list is emptied when the preview stops.
     */
    List<HashMap<Integer, SurfaceView>> surfaceMaps = new ArrayList<HashMap<Integer, SurfaceView>>();
    private VideoViewAdapter adapter;
    private AgoraYuvEnhancer yuvEnhancer = null;
    /**
     * Uid used for the local canvas, the engine preview and the adapter.
     */
    private int localUid = 0;
    /**
     * Becomes true once a preview start gets through without an exception; onResume reopens the
     * preview only when it is set, and this class never clears it.
     */
    private boolean isPreviewing = false;
    private SurfaceView localSurface;
    private List<RelativeLayout> allLayouts = new ArrayList<>();
    /**
     * Avatar layouts free to receive a broadcaster; filled from tuxiangLayout's children and
     * refilled by message 4.
     */
    private List<RelativeLayout> idleLayouts = new ArrayList<>();
    /**
     * FIFO of broadcasters not yet shown; the spawn step takes from index 0.
     */
    private List<MatchBroadcaster> pendingBroadcasters = new ArrayList<>();
    /**
     * Copy of the whole queue taken when a response arrives; selectedIndex and the dialog index
     * into this list, not into the shrinking queue.
     */
    private List<MatchBroadcaster> broadcasters = new ArrayList<>();
    /**
     * At most three slot maps with keys "broadcaster", "position" and "lastone"; message arg2 is
     * an index into this list.
     */
    private List<HashMap<String, Object>> messageSlots = new ArrayList<>();
    /**
     * Shown avatars in order of appearance, so index 0 is the oldest and the first one message 4
     * retires.
     */
    private List<RelativeLayout> activeLayouts = new ArrayList<>();
    /**
     * Price table from the latest response, searched by getChargeText.
     */
    private List<Charges> charges = new ArrayList<>();
    /**
     * Null while stopped; scheduleRipple reuses a non-null instance so only one ticker chain
     * exists.
     */
    private RippleTicker rippleTask;
    private CountdownTicker countdownTask;
    private MatchCallDialog matchDialog;
    /**
     * Set on each response with broadcasters; -1 when none of them is marked selected.
     */
    private int selectedIndex = -1;
    /**
     * Cleared on pause and destroy; the delayed match start and each avatar's animation-end
     * callback return early while it is false.
     */
    public boolean isActive = true;
    /**
     * When true, the next request sends "false" as its repeat flag; set on pause and on avatar
     * tap, cleared right after each request is sent.
     */
    private boolean resumeFlag = false;
    /**
     * Border colours for avatars; randomColor picks one per avatar.
     */
    private String[] colors = new String[]{"#F6BF33", "#A753EA", "#6AE7BD", "#40B2F2", "#E84969"};

    /**
     * One-shot guard for the findMitLayout margin listener.
     */
    boolean marginSet = false;
    private boolean layoutPending = false;
    /**
     * True while the ripple view is up; the findMitLayout tap uses it to decide between entering
     * matching and restarting it.
     */
    private boolean inChatMode = false;
    /**
     * One-shot guard for the ripple bottom-bar listener, which also makes that bar visible.
     */
    private boolean bottomShown = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        // Created once per view and reused by every showMatchDialog call.
        matchDialog = new MatchCallDialog(getActivity(), R.style.dialog);

        adjustFindMitMargin();

    }

    /**
     * Runs only on the first pre-draw: findMitLayout's top margin becomes two thirds of the screen
     * height, e.g. 1920 * 2 / 3 = 1280. The listener stays registered and returns true afterwards
     * so later frames still draw.
     */
    private void adjustFindMitMargin() {
        wholeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (marginSet) {
                    return true;
                }
                final int height = AppUtil.getInstance().screenHeight;

                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findMitLayout.getLayoutParams();
                lp.topMargin = height * 2 / 3;
                findMitLayout.setLayoutParams(lp);
                marginSet = true;
                return true;
            }
        });
    }

    @Override
    protected void initData() {

        // The enhancer is configured and started before the preview is opened, and onDestroyView
        // stops it.
        yuvEnhancer = new AgoraYuvEnhancer(getActivity());
        yuvEnhancer.SetLighteningFactor(0.7f);
        yuvEnhancer.SetSmoothnessFactor(0.6f);
        yuvEnhancer.StartPreProcess();

        // With the camera view visible this opens the preview; otherwise it starts a match
        // request.
        togglePreview(true);

    }

    // creates the local camera surface and starts its preview
    public void startPreview() {
        PrefsManager.getInstance().getString("my_userid");

        // The surface has to exist before setupRecycler so the adapter's list includes it, and
        // before the engine preview, which renders into it.
        localSurface = createLocalSurface();
        setupRecycler();
        startPreviewOnEngine();
    }

    /**
     * Builds the renderer view from the application context, keeps it below other windows, and
     * binds it as the local canvas in hidden render mode. An engine exception is only logged, and
     * the surface is still stored in the field and returned.
     */
    private SurfaceView createLocalSurface() {
        localSurface = RtcEngine.CreateRendererView(MyApplication.getInstance());
        LogUtils.logError("find", "-----creteSurface----" + localSurface);
        localSurface.setZOrderOnTop(false);
        localSurface.setZOrderMediaOverlay(false);
        if (MainActivity.instance != null) {
            try {
                if (MainActivity.instance != null) {
                    MainActivity.instance.getRtcEngine().setupLocalVideo(new VideoCanvas(localSurface, VideoCanvas.RENDER_MODE_HIDDEN, localUid));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.logError("find", "-----creteSurface----" + localUid + "success");
        return localSurface;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // While hidden with the camera view gone, meaning the ripple view is up, the ripple and
        // countdown tickers are removed; becoming visible again does nothing beyond the null
        // check.
        super.onHiddenChanged(hidden);

        if (hidden) {
            if (cameraViewLayout == null) {
                return;
            }
            if (cameraViewLayout.getVisibility() != View.VISIBLE) {
                stopTasks();
            }
        } else {
            if (cameraViewLayout == null) {
                return;
            }
        }
    }

    /**
     * Appends a single-entry map for the local surface, then builds a new adapter over the same
     * list with a horizontal, non-reversed layout manager.
     */
    private void setupRecycler() {
        if (localSurface != null) {
            HashMap<Integer, SurfaceView> surfaceV = new HashMap<Integer, SurfaceView>();
            surfaceV.put(localUid, localSurface);
            surfaceMaps.add(surfaceV);
        }
        adapter = new VideoViewAdapter(getActivity(), surfaceMaps, localUid);
        bigRecycleView.setAdapter(adapter);
        bigRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * isPreviewing is set whenever no exception is thrown, including when getActivity() is null
     * and no preview was requested.
     */
    private void startPreviewOnEngine() {
        try {
            if (getActivity() != null) {
                MainActivity.instance.getWorker().preview(true, localSurface, localUid);
            }
            isPreviewing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on whichever view is up. With the camera view visible, true opens the preview only if
     * no surface exists, so repeated calls don't stack surfaces, and false stops the engine
     * preview and empties the adapter. With the ripple view up, true sets isActive and restarts
     * matching, and false clears isActive and removes the tickers.
     */
    public void togglePreview(boolean isOpen) {
        if (cameraViewLayout == null) {
            return;
        }
        int visibility = cameraViewLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            if (isOpen) {
                if (this.localSurface == null) {
                    localSurface = createLocalSurface();
                    setupRecycler();
                    startPreviewOnEngine();
                }
            } else {
                // The ripple view can be visible together with the camera view here, so its
                // tickers are stopped before the preview is torn down.
                hideRippleIfShown();
                if (this.localSurface == null) {
                    return;
                }

                MainActivity.instance.getRtcEngine().stopPreview();
                // Nulling the surface lets the next togglePreview(true) create a fresh one;
                // clearing the list and notifying makes the recycler drop the old view.
                localSurface = null;
                surfaceMaps.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            if (isOpen) {
                isActive = true;
                startMatching();
            } else {
                isActive = false;
                stopTasks();
            }
        }
    }

    /**
     * Stops the tickers only while RippleLayout is visible.
     */
    private void hideRippleIfShown() {
        boolean isRippleView = RippleLayout.getVisibility() == View.VISIBLE;
        if (isRippleView) {
            stopTasks();
        }
    }

    public void checkCameraVisibility() {
        if (cameraViewLayout == null) {
            return;
        }
    }

    @Override
    protected void initListeners() {
        // rightBackImg gets its listener later, in showRippleView.
        findMitLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.findMitLayout:
                // Enters matching, or restarts it when already in chat mode.
                toggleMatching();
                break;
            case R.id.rightBackImg:
                ((MainActivity) getActivity()).setMainTag("1");
                inChatMode = false;
                showCameraView();
                break;
            case R.id.messageLayout:
                navigateTo(MessageActivity.class);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logError("find", "onPause");
        // Tears down the preview or the tickers, then cancels the spawner and empties the queues;
        // resumeFlag makes the next request send "false".
        togglePreview(false);
        resetMatch();
        resumeFlag = true;
        // The dialog is dismissed only when the current tab is 0.
        if (((MainActivity) getActivity()).getCurrentTab() == 0) {
            if (matchDialog.isShowing()) {
                matchDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only on tab 1, and only after a preview has started once, the preview is reopened
            // 500 ms later through the handler; a tag of "0" is switched to "1". Cast or lookup
            // failures are caught and logged.
            if (((MainActivity) getActivity()).getCurrentTab() == 1) {

                if (isPreviewing) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            togglePreview(true);
                            if (MainActivity.instance != null) {
                                if (MainActivity.instance.getMainTag().equals("0")) {
                                    MainActivity.instance.setMainTag("1");
                                }
                            }

                        }
                    }, 500L);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the spawner and clears the lists, stops the enhancer, then clears isActive and
        // removes the tickers so delayed callbacks exit.
        resetMatch();
        if (yuvEnhancer != null) {
            yuvEnhancer.StopPreProcess();
        }
        releaseMatching();
    }

    /**
     * First tap: stops the preview, shows the ripple view, enters chat mode and disables tab
     * clicks. Later taps keep tabs disabled and call togglePreview(true), which starts a new match
     * because the camera view is hidden.
     */
    public void toggleMatching() {
        if (!inChatMode) {
            togglePreview(false);
            showRippleView();
            inChatMode = true;
            ((MainActivity) getActivity()).setTabClickEnabled(false);
        } else {
            ((MainActivity) getActivity()).setTabClickEnabled(false);
            togglePreview(true);

        }
    }

    /**
     * The camera view is made visible first so the final togglePreview(true) takes the preview
     * branch instead of starting a match; the old match state and tickers are cleared before that.
     */
    private void showCameraView() {
        cameraViewLayout.setVisibility(View.VISIBLE);
        RippleLayout.setVisibility(View.GONE);
        hideActiveLayouts();
        resetMatch();
        stopRippleTicker();
        stopCountdown();
        togglePreview(true);

    }

    /**
     * Hiding the camera view first sends later togglePreview calls down the matching branch.
     * Matching starts 2000 ms later, and only if isActive is still true then.
     */
    private void showRippleView() {
        rightBackImg.setOnClickListener(this);
        cameraViewLayout.setVisibility(View.GONE);
        RippleLayout.setVisibility(View.VISIBLE);

        LocationManager.getInstance().readProvinceData();

        adjustRippleBottomMargin();
        setupRippleAnimation();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    startMatching();
                }
            }
        }, 2000L);
    }

    /**
     * Rebuilds the idle pool from every child of tuxiangLayout; each child is cast to
     * RelativeLayout, so any other view type there throws.
     */
    private void collectLayouts() {
        idleLayouts.clear();
        allLayouts.clear();

        //noinspection Convert2streamapi
        for (int i = 0; i < tuxiangLayout.getChildCount(); i++) {
            idleLayouts.add((RelativeLayout) tuxiangLayout.getChildAt(i));
            allLayouts.addAll(idleLayouts);
        }
    }

    /**
     * Same one-shot pre-draw placement as findMitLayout, at two thirds of the screen height, and
     * the bar is shown only once it has been placed.
     */
    private void adjustRippleBottomMargin() {
        wholeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (bottomShown) {
                    return true;
                }
                final int height = AppUtil.getInstance().screenHeight;

                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rippleBottomLayout.getLayoutParams();
                lp.topMargin = height * 2 / 3;
                rippleBottomLayout.setLayoutParams(lp);
                rippleBottomLayout.setVisibility(View.VISIBLE);
                bottomShown = true;
                return true;
            }
        });
    }

    /**
     * Configures the wave view as white stroked rings with the given duration, speed and
     * interpolator, then starts it.
     */
    private void setupRippleAnimation() {
        rippleImageView.setDuration(13000L);
        rippleImageView.setStyle(Paint.Style.STROKE);
        rippleImageView.setColor(ContextCompat.getColor(getContext(), R.color.white));
        rippleImageView.setSpeed(1300);
        rippleImageView.setInterpolator(new LinearOutSlowInInterpolator());
        rippleImageView.start();
    }

    private void startMatching() {
        // Old state is cleared and the idle pool rebuilt before the request, so the response fills
        // empty lists. Example: after a pause resumeFlag is true and "false" is sent; otherwise
        // "true" is sent.
        resetMatch();
        collectLayouts();
        String allowRepeat = resumeFlag ? "false" : "true";
        requestMatch(allowRepeat);
    }

    private void requestMatch(String repeat) {
        LogUtils.logError("find", "--->>" + repeat);
        // Runs asynchronously; resumeFlag is cleared as soon as the task starts, not when the
        // response arrives.
        new MatchRequestTask(getActivity(), "").execute(ApiUrls.getMatchUrl(repeat));
        resumeFlag = false;
    }

    /**
     * Removes only the pending ticker runnables; the spawner timer and the lists are left to
     * resetMatch.
     */
    private void stopTasks() {
        stopRippleTicker();
        stopCountdown();
    }

    private void releaseMatching() {
        // Clearing isActive first makes the delayed match start and any animation-end callbacks
        // return without scheduling new work.
        isActive = false;
        stopRippleTicker();
        stopCountdown();
    }

    private void stopRippleTicker() {
        // Nulling the ticker lets scheduleRipple create a new one next time.
        if (rippleTask != null) {
            handler.removeCallbacks(rippleTask);
            rippleTask = null;
        }
    }

    private void stopCountdown() {
        // Removes pending countdown runs; the reference is kept, and countdownSeconds is reset
        // only by showMatchDialog.
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
    }

    private void checkBroadcasters() {
        if (broadcasters.size() == 0) {
            return;
        }
    }

    private void scheduleRipple() {
        // Reused until stopRippleTicker nulls it.
        if (rippleTask == null) {
            rippleTask = new RippleTicker();
        }
        // A later call restarts the one ticker instead of posting a second chain. The ticker then
        // keeps reposting itself every second.
        handler.removeCallbacks(rippleTask);
        handler.postDelayed(rippleTask, 1000L);
    }

    /**
     * Value sent with each ripple tick. It is reset to 1 before scheduling, so ticks arrive at 1,
     * 2, 3 and 4 seconds, and the fourth opens the dialog about four seconds after the last avatar
     * finishes animating.
     */
    int ripplePhase = 1;
    /**
     * Countdown value sent with each tick; showMatchDialog sets it to 3, so ticks carry 3, 2, 1
     * and 0 at one-second steps, and 0 starts the call.
     */
    int countdownSeconds = 3;

    /**
     * Message codes: 1 shows an avatar, 2 is a ripple tick, 3 is a countdown tick, 4 retires the
     * oldest avatar. The spawner only sends 1 and 4.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the handler's looper thread, the same thread that runs spawnStep, so the
            // lists are changed one message at a time without locking.
            switch (msg.what) {
                case 1:
                    final int position = msg.arg1;
                    final int dataIndex = msg.arg2;
                    // arg1 was picked by the spawner as an index into idleLayouts, and the layout
                    // moves to activeLayouts before it is bound.
                    final RelativeLayout targetLayout = idleLayouts.get(position);
                    activeLayouts.add(targetLayout);
                    idleLayouts.remove(position);
                    // Binding happens after the move so the layout is already counted as active
                    // when its animation starts.
                    bindBroadcaster(targetLayout, dataIndex);
                    break;

                case 2:
                    // Phases 1 to 3 only pass time; phase 4 opens the dialog on the UI thread and
                    // removes the already re-posted ticker, so no fifth tick arrives. rippleTask
                    // stays non-null, so scheduleRipple reuses it.
                    if (msg.arg1 == 4) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMatchDialog();
                                    }
                                });
                            }
                        }).start();
                        if (rippleTask != null) {
                            handler.removeCallbacks(rippleTask);
                        }
                    }
                    break;

                case 4:
                    // With nothing shown, the retire request is dropped.
                    if (activeLayouts.size() == 0) {
                        return;
                    }
                    final RelativeLayout firstLayout = activeLayouts.get(0);
                    // The oldest avatar is hidden, its image reset to the launcher icon, and the
                    // layout appended to the idle pool for reuse.
                    firstLayout.setVisibility(View.INVISIBLE);
                    final ImageView avatarImg = (ImageView) firstLayout.findViewById(R.id.imageView11);
                    avatarImg.setImageResource(R.mipmap.ic_launcher);
                    idleLayouts.add(activeLayouts.get(0));
                    activeLayouts.remove(0);
                    break;

                case 3:
                    int timeout = msg.arg1;
                    // The dialog shows each value as it arrives.
                    matchDialog.setWaitState(timeout, true);
                    if (timeout == 0) {
                        matchDialog.setCalling(true);
                        stopCountdown();

                        if (broadcasters.size() > selectedIndex) {
                            MatchBroadcaster chosen = broadcasters.get(selectedIndex);
                            final String costStr = getChargeText(chosen.getCharge(), false);
                            // Without an account the balance check is skipped. Example: deposit 50
                            // and a charge value "60" makes 50 < 60, so the dialog returns to its
                            // idle state and no call starts. A charge id missing from the table
                            // gives "0", which any deposit of 0 or more covers.
                            if (MyApplication.getAccount() != null) {
                                int userBalance = MyApplication.getAccount().getDeposit();
                                int fee = Integer.valueOf(costStr);
                                if (userBalance < fee) {
                                    matchDialog.setWaitState(0, false);
                                    break;
                                }
                            }

                            // Stops the spawner and hides avatars before leaving for the call
                            // screen.
                            resetMatch();
                            Intent intent = new Intent(getActivity(), CallingChatActivity.class);
                            // The remote user is currentBroadcaster, the one showMatchDialog
                            // picked.
                            intent.putExtra("remote_user", "" + currentBroadcaster.getUid());
                            intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
                            intent.putExtra("xdL_encr_key_", "");
                            startActivity(intent);
                            matchDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The Timer thread posts each run to the main thread, which owns the lists: the first run is
     * immediate, then one runs every 950 ms. If a timer already exists, the new task is never
     * scheduled, so only one spawner runs at a time.
     */
    private void startMatchTimer() {
        final Runnable spawnStep = new Runnable() {
            @Override
            public void run() {
                // With an empty queue the tick does nothing, but the timer keeps firing until
                // resetMatch cancels it.
                if (pendingBroadcasters.size() <= 0) {
                    LogUtils.logError("find", "沒有了--》");
                    return;
                }

                // Keeps messageSlots at three entries or fewer. Example: slots [a, b, c] and a
                // fourth broadcaster d: a is dropped, message 4 is queued, d is added, and the
                // result [b, c, d] gives dataIndex 2.
                final int MAX_SLOTS = 3;
                if (messageSlots.size() >= MAX_SLOTS) {
                    messageSlots.remove(0);
                    // The retired layout rejoins idleLayouts only when message 4 is handled, after
                    // this run, so it is not a candidate this time; because it is appended at the
                    // end, randomPosition stays valid.
                    handler.obtainMessage(4).sendToTarget();
                }

                HashMap<String, Object> slotData = new HashMap<>();
                slotData.put("broadcaster", pendingBroadcasters.get(0));
                int maxIndex = idleLayouts.size() - 1;
                // Gives 0..maxIndex. With no idle layout this run is skipped.
                if (maxIndex < 0) {
                    return;
                }
                int randomPosition = new Random().nextInt(maxIndex + 1);
                slotData.put("position", randomPosition);
                // True when this broadcaster is the last one in the queue; it triggers the ripple
                // countdown once its animation ends.
                slotData.put("lastone", pendingBroadcasters.size() == 1);

                messageSlots.add(slotData);
                pendingBroadcasters.remove(0);

                // The slot just added; bindBroadcaster reads it back through arg2.
                int dataIndex = messageSlots.size() - 1;

                Message msg = handler.obtainMessage(1);
                msg.arg1 = randomPosition;
                msg.arg2 = dataIndex;
                msg.sendToTarget();
                LogUtils.logError("find", "max-size" + maxIndex);
            }
        };
        TimerTask spawnTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and only posts, so no list is touched off the
                // handler's thread.
                handler.post(spawnStep);
            }
        };
        long initialDelay = 0L;
        long interval = 950L;
        if (matchTimer == null) {
            matchTimer = new Timer();
            matchTimer.schedule(spawnTask, initialDelay, interval);
        }
    }

    private Timer matchTimer;

    public void resetMatch() {
        // The timer is nulled so startMatchTimer can create a new one.
        if (matchTimer != null) {
            LogUtils.logError("find", "釋放定時器");
            matchTimer.cancel();
            matchTimer = null;
        }
        // Hidden layouts are not returned to idleLayouts here; collectLayouts rebuilds that pool.
        hideActiveLayouts();
        messageSlots.clear();
        pendingBroadcasters.clear();
        broadcasters.clear();
    }

    private void hideActiveLayouts() {
        //noinspection Convert2streamapi
        for (int i = 0; i < activeLayouts.size(); ++i) {
            activeLayouts.get(i).setVisibility(View.INVISIBLE);
        }
        // Clearing here means message 4 finds nothing to retire until new avatars are shown.
        activeLayouts.clear();
    }

    /**
     * Reads the slot at dataIndex and wires the avatar tap. It then fades and scales the layout in
     * from 0 to full size over 1000 ms with a decelerating curve, fills in portrait and border
     * when the animation starts, and may start the ripple countdown when it ends.
     */
    private void bindBroadcaster(final View targetLayout, final int dataIndex) {
        final ImageView avatarImg = (ImageView) targetLayout.findViewById(R.id.imageView11);
        final ImageView borderImg = (ImageView) targetLayout.findViewById(R.id.shareImg);
        // If resetMatch emptied the slots between posting and handling, the layout is left as it
        // is.
        if (messageSlots.size() > 0) {
            final HashMap<String, Object> currentMsg = messageSlots.get(dataIndex);
            final MatchBroadcaster broadcaster = (MatchBroadcaster) currentMsg.get("broadcaster");
            final boolean lastone = (Boolean) currentMsg.get("lastone");

            avatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving for a profile cancels the match and makes the next request send
                    // "false".
                    resumeFlag = true;
                    stopCountdown();
                    cancelMatch();
                    int uid = broadcaster.getUid();
                    navigateTo(MemberInfoActivity.class, "" + uid);
                }
            });
            com.nineoldandroids.animation.AnimatorSet animSet = new com.nineoldandroids.animation.AnimatorSet();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(targetLayout, "alpha", new float[]{0, 1f});
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetLayout, "scaleX", new float[]{0, 1f});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetLayout, "scaleY", new float[]{0, 1f});

            animSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    if (!isActive) {
                        return;
                    }
                    try {
                        // Either the slot index equal to the queue's last position or the lastone
                        // flag starts the ripple countdown; when both hold, scheduleRipple
                        // restarts the single ticker instead of adding a second one.
                        if (dataIndex == pendingBroadcasters.size() - 1) {
                            ripplePhase = 1;
                            scheduleRipple();
                        }
                        if (lastone) {
                            ripplePhase = 1;
                            scheduleRipple();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    // getContext() is needed below, so the fragment must still be attached.
                    if (!isAdded()) return;
                    targetLayout.setVisibility(View.VISIBLE);
                    if (!isAdded()) return;
                    // An empty portrait leaves whatever image the layout already shows.
                    if (!TextUtils.isEmpty(broadcaster.getPortrait())) {
                        ImageLoader.loadCircleImage(getContext(), broadcaster.getPortrait(), avatarImg);
                    }

                    String hexColor = randomColor();
                    int colorVal = Color.parseColor(hexColor);

                    // A 1 px anti-aliased oval outline in a random palette colour becomes the
                    // avatar's border.
                    ShapeDrawable strokeDrawable = new ShapeDrawable(new OvalShape());
                    strokeDrawable.getPaint().setStrokeWidth(1.0f);
                    strokeDrawable.getPaint().setColor(colorVal);
                    strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
                    strokeDrawable.getPaint().setAntiAlias(true);
                    borderImg.setBackground(strokeDrawable);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            });
            animSet.setDuration(1000L);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.playTogether(alpha, scaleX, scaleY);
            animSet.start();
        }
    }

    /**
     * Re-posts itself before sending its message, so the phase 4 handling can remove that pending
     * run and end the chain.
     */
    class RippleTicker implements Runnable {
        @Override
        public void run() {
            handler.postDelayed(this, 1000L);
            Message msg = handler.obtainMessage(2);
            msg.arg1 = ripplePhase;
            msg.sendToTarget();
            ripplePhase++;
        }
    }

    /**
     * Same self-reposting pattern; when the value reaches 0, stopCountdown removes the already
     * posted next run.
     */
    class CountdownTicker implements Runnable {
        @Override
        public void run() {
            handler.postDelayed(this, 1000L);
            Message msg = handler.obtainMessage(3);
            msg.arg1 = countdownSeconds;
            msg.sendToTarget();
            countdownSeconds = countdownSeconds - 1;
        }
    }

    class MatchRequestTask extends BaseAsyncTask {

        /**
         * Runs without the connecting dialog.
         */
        public MatchRequestTask(Context context, String type) {
            super(context, type);
            showConnectDialog = false;
        }

        @Override
        protected int getRequestType() {
            return HTTP_GET;
        }

        /**
         * A result code of 0 queues the broadcasters, replaces the charge table, takes a copy for
         * selection, picks the selected one and starts the spawner. Any other code shows the
         * server message as a toast, and malformed JSON is only logged.
         */
        @Override
        protected void parseServerResult(String result) {
            try {
                MatchResult matchResult = new Gson().fromJson(result, MatchResult.class);
                int resultCode = matchResult.getResult();
                if (resultCode == 0) {
                    List<MatchBroadcaster> matchedList = matchResult.getData().getBroadcasters();
                    charges = matchResult.getData().getCharges();
                    if (matchedList.size() > 0) {
                        // New broadcasters are appended behind anything still queued, and the copy
                        // below includes those leftovers too.
                        pendingBroadcasters.addAll(matchedList);
                    }

                    broadcasters.clear();
                    broadcasters.addAll(pendingBroadcasters);

                    // Hides the avatars without returning their layouts to the idle pool.
                    hideActiveLayouts();
                    selectBroadcaster();
                    checkBroadcasters();

                    // Does nothing if a timer already exists, and that timer then drains the
                    // refilled queue.
                    startMatchTimer();
                } else {
                    String message = matchResult.getMessage();
                    showToast(message);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    private void showMatchDialog() {
        // Without broadcasters or a selected one, no dialog opens and no countdown starts.
        if (broadcasters.size() == 0 || selectedIndex == -1) {
            return;
        }
        currentBroadcaster = broadcasters.get(selectedIndex);
        // The display name of the charge is shown, while the countdown handler uses the numeric
        // value for the balance check.
        final String feeText = getChargeText(currentBroadcaster.getCharge(), true);

        // Resetting here gives each dialog a full 3-second countdown.
        countdownSeconds = 3;
        matchDialog.show();
        matchDialog.setCalling(false);
        matchDialog.bind(currentBroadcaster, feeText);
        matchDialog.setChargeListener(new MatchDialog.ChargeListener() {
            @Override
            public void onChargeClick() {
                // Goes to top-up: dismisses the dialog, removes the tickers and opens the account
                // screen with "0".
                matchDialog.dismiss();
                stopTasks();
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                intent.putExtra("intend_data", "0");
                startActivity(intent);
            }
        });
        matchDialog.setCloseListener(new MatchDialog.CloseListener() {
            @Override
            public void onCloseClick() {
                // Closing empties the queues, rebuilds the idle pool and asks again with repeat
                // "false". The spawner timer is not cancelled, so a timer that is still running
                // consumes the new response.
                matchDialog.dismiss();
                messageSlots.clear();
                pendingBroadcasters.clear();
                broadcasters.clear();
                hideActiveLayouts();
                collectLayouts();
                stopCountdown();
                requestMatch("false");
            }
        });
        startCountdown();
    }

    private void startCountdown() {
        // A new ticker each time; its first tick comes one second later.
        countdownTask = new CountdownTicker();
        handler.postDelayed(countdownTask, 1000L);
    }

    /**
     * Picks the first broadcaster flagged selected. If none is flagged, selectedIndex is -1 and
     * no match dialog opens.
     */
    private void selectBroadcaster() {
        // An empty list returns before the reset, leaving selectedIndex as it was.
        if (broadcasters == null || broadcasters.size() == 0) {
            return;
        }
        selectedIndex = -1;
        for (int i = 0; i < broadcasters.size(); i++) {
            if (broadcasters.get(i).isSelected()) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Linear search of the charge table by uid, returning the name or the value. It returns "0"
     * when the table is null or empty or no uid matches; e.g. chargeId 7 with entries of uid 3 and
     * 5 gives "0".
     */
    public String getChargeText(int chargeId, boolean asName) {
        String costValue = "0";
        if (charges != null && charges.size() > 0) {
            for (Charges charge : charges) {
                if (charge.getUid() == chargeId) {
                    if (asName) {
                        costValue = charge.getName();
                    } else {
                        costValue = charge.getValue();
                    }
                    break;
                }
            }
        }
        return costValue;
    }

    public void cancelMatch() {
        // Clears the local match state, then reports action "1" with a callback that overrides
        // nothing.
        resetMatch();
        ApiService.getInstance().reportAction("1", new HttpCallback() {
        });
    }

    /**
     * Picks one of the palette entries uniformly, index 0 to colors.length - 1; any exception
     * falls back to the first colour.
     */
    private String randomColor() {
        String colorValue;
        try {
            int idx = new Random().nextInt(colors.length);
            colorValue = colors[idx];
        } catch (Exception e) {
            e.printStackTrace();
            colorValue = colors[0];
        }
        return colorValue;
    }
}
