/*
 * Runs the anchor side of a one-to-one paid video call. It configures and joins the RTC channel
 * from intent data, shows the peer's name and the balance, and times the call from the peer's
 * first video frame. It also sends and shows gifts. ApiService callbacks never touch views; they
 * post coded messages to uiHandler, and doHandler acts on them on the UI thread. Engine callbacks
 * reach the UI thread through runOnUiThread, and extra events pass through handleExtraEvent.
 * Hang-up, peer offline, low balance, connection loss and failed key renewal all call endCall,
 * whose reply message 10305 saves records, leaves the channel and opens CallingEnd.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonSyntaxException;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.broadcast.NoEnouthMoneyReceiver;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.JoinEndModel;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.GiftInfoResult;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.result.data.JoinKey;
import com.weltatra.yizhiliao.view.GiftPanel;

import io.agora.openvcall.model.AGEventHandler;
import io.agora.openvcall.model.ConstantApp;
import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Date;
import java.util.Map;

/**
 * Registers itself as an AGEventHandler in initUIandEvent and removes itself in deInitUIandEvent,
 * so the engine callbacks below arrive only between those two calls.
 */
public class VideoChatAnchorActivity extends VideoChatBaseActivity implements AGEventHandler {

    /**
     * Latest deposit, taken from a key renewal or a successful gift reply. It is passed as text to
     * AccountActivity when the charge button is tapped.
     */
    private int balance;
    private GiftPanel giftPanel;
    /**
     * Self-rescheduling tick runnable. removeCallTimer sets it to null, so a second removal does
     * nothing.
     */
    private VideoChatAnchorActivity.CallTimer callTimer;

    @BindView(R.id.ly_loding)
    RelativeLayout ly_loding;
    /**
     * Receiver for the "no_enouth_money" broadcast. It is registered in initUIandEvent and
     * unregistered in onDestroy.
     */
    private NoEnouthMoneyReceiver noMoneyReceiver;
    /**
     * whether a key renewal request is in progress
     */
    private boolean renewPending = false;

    @Override
    protected int layoutRes() {
        return R.layout.activity_video_chat_anchor;
    }

    @Override
    protected void preAttachEvent() {
        FullScreen(true);
    }

    @Override
    protected void initUIandEvent() {
        event().addEventHandler(this);
        // Integer.valueOf throws NumberFormatException if the stored user id is not numeric. The
        // same value is assigned again below, after the engine is configured.
        config().mUid = Integer.valueOf(PrefsManager.getInstance().getString("my_userid"));
        channelName = getIntent().getStringExtra("ecHANEL");
        callTimer = new VideoChatAnchorActivity.CallTimer();
        JoinKey join_entity = (JoinKey) getIntent().getSerializableExtra("join_entity");
        peerUid = getIntent().getStringExtra("remote_user");
        // A peer sustain of -1 is excluded. Any other value of 1 or less shows the short-time
        // warning, so 1 or 0 warns and 2 or -1 does not.
        if (join_entity.getPeerSustain() != -1 && join_entity.getPeerSustain() <= 1) {
            showToastMSg(getResources().getString(R.string.short_one_mintues));
        }
        String encryptionKey = getIntent().getStringExtra("xdL_encr_key_");
        String encryptionMode = getIntent().getStringExtra("tOK_edsx_Mode");
        // The engine gets its video profile and the intent's encryption key and mode before the
        // channel is joined below.
        applyEngineConfig(encryptionKey, encryptionMode);
        String myUid = PrefsManager.getInstance().getString("my_userid");
        config().mChannel = channelName;
        config().mUid = Integer.valueOf(myUid);
        giftPanel = new GiftPanel(this);
        worker().joinChannel(channelName, config().mUid);
        registerNoMoneyReceiver();
        // When the caller passed the broadcaster object, the name shows at once. Otherwise it is
        // fetched, and the name shows when message 100010 is handled.
        if (getIntent().getSerializableExtra("Object_data") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            showBalanceAndName();
        } else {
            fetchBroadcaster(String.valueOf(peerUid));
        }
        MyApplication.getInstance().addActivity(this);
        startGiftCleanTimer();
        // The queue is emptied between the two timer starts, so the queue timer begins on an empty
        // queue.
        giftQueue.clear();
        startGiftQueueTimer();
    }

    private void fetchBroadcaster(String broadcasterId) {
        // TextUtils.isEmpty covers both null and "", and either skips the request, so the name
        // view keeps its current text.
        if (TextUtils.isEmpty(broadcasterId))
            return;
        ApiService.getInstance().getUser(broadcasterId, broadcasterCallback);
    }

    /**
     * Forwards the raw reply to uiHandler as message 100010, or posts 100014 on failure or a null
     * body. Parsing is left to doHandler on the UI thread.
     */
    HttpCallback broadcasterCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> errors) {

            uiHandler.sendEmptyMessage(100014);
        }

        @Override
        public void onSuccess(String obj) {
            if (obj != null)
                uiHandler.obtainMessage(100010, obj).sendToTarget();
            else
                uiHandler.sendEmptyMessage(100014);
        }
    };

    /**
     * Created during construction, so it uses the main thread's looper. What 2 is the per-second
     * tick posted by CallTimer, and what 5 relays a gift-list layout change.
     */
    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Each tick shows the formatted elapsed time and calls saveCallAndCharge with
                    // the channel and current seconds, so that call runs once per second for the
                    // whole call.
                    timeTv.setVisibility(View.VISIBLE);
                    String videoTime = AppUtils.formatDuration(callSeconds);
                    timeTv.setText(videoTime);
                    saveCallAndCharge(channelName, callSeconds);
                    break;
                case 5:
                    layoutGiftList(2);
                    break;
            }
        }
    };

    /**
     * Shows the account's stored deposit, not a value from the broadcaster. broadcaster must
     * already be set when this runs.
     */
    private void showBalanceAndName() {
        banlanceTv.setText(String.valueOf(MyApplication.getAccount().getDeposit()));
        nameTv.setText(broadcaster.getNickname());
    }

    /**
     * The confirm button removes the timer before endCall, so no further ticks call
     * saveCallAndCharge while the end request is pending.
     */
    private void registerNoMoneyReceiver() {
        noMoneyReceiver = new NoEnouthMoneyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no_enouth_money");
        registerReceiver(noMoneyReceiver, intentFilter);
        noMoneyReceiver.setListener(new NoEnouthMoneyReceiver.NoMoneyListener() {
            @Override
            public void onNoMoney() {
                DialogUtils.showConfirmDialog(VideoChatAnchorActivity.this,
                        getResources().getString(R.string.prompt),
                        getResources().getString(R.string.custom_not_enough),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeCallTimer();
                                endCall();
                            }
                        });
            }
        });
    }

    /**
     * Asks the server to end the chat. The reply fills videoCandy and giftCandy, which finishCall
     * later puts into the CallingEnd intent.
     */
    private void endCall() {
        ApiService.getInstance().endVideo(channelName, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                JoinEndModel model = GsonUtils.fromJson3(s, JoinEndModel.class);
                // The video and gift totals are updated only when the result is 0 with data.
                // Message 10305 is posted either way, also for an unparsable reply, so the end
                // sequence always runs.
                if (model != null && model.getResult() == 0 && model.getData() != null) {
                    videoCandy = model.getData().getVideo();
                    giftCandy = model.getData().getGift();
                }
                uiHandler.obtainMessage(10305, s).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> map) {
                // A failure posts an empty string, so doHandler's 10305 case still runs and the
                // screen closes.
                uiHandler.obtainMessage(10305, "").sendToTarget();
            }
        });
    }

    private void applyEngineConfig(String encryptionKey, String encryptionMode) {
        // Profile index 3 is the default; index 2 is used when MyApplication.appState is above 1.
        int profileIndex = ConstantApp.VIDEO_PROFILES[3];
        if (MyApplication.appState > 1) {
            profileIndex = ConstantApp.VIDEO_PROFILES[2];
        }
        worker().configEngine(profileIndex, encryptionKey, encryptionMode);
    }

    /**
     * Leaves the call channel and stops the preview, then detaches this handler from the event
     * dispatcher.
     */
    @Override
    protected void deInitUIandEvent() {
        leaveAgoraChannel();
        event().removeEventHandler(this);
    }

    /**
     * resumed is static, so clearing it here changes the flag for every reader of the class, not
     * just this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noMoneyReceiver != null) {
            unregisterReceiver(noMoneyReceiver);
        }
        noMoneyReceiver.clearListener();
        removeCallTimer();
        rtcEngine().leaveChannel();
        DialogUtils.dismissLoading();
        AgoraOnlySignal.getInstance().removeHandler();
        if (yuvEnhancer != null) {
            yuvEnhancer.StopPreProcess();
        }
        resumed = false;
    }

    /**
     * Only success is handled. It posts 20107 with the reply and with the gift serialized to JSON
     * in the message bundle, so doHandler can tell which gift was sent.
     */
    private void sendGift(final Gifts gift, String peerUid, int giftNum) {
        ApiService.getInstance().sendGift(String.valueOf(gift.getUid()), peerUid, String.valueOf(giftNum), new HttpCallback() {
            @Override
            public void onSuccess(String obj) {

                Message msg = new Message();
                msg.what = 20107;
                msg.obj = obj;
                Bundle bundle = new Bundle();
                bundle.putString("gift", GsonUtils.toJson(gift));
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Starts the local preview, wires the gift picker to sendGift with a count of 1 and resets
     * extraCharge and sentGiftDiamonds for the new call.
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        startLocalPreview();
        giftPanel.setOnGiftSelectedListener(new GiftPanel.OnGiftSelectedListener() {
            @Override
            public void onGiftSelected(int position) {
                // An empty gift list makes a selection do nothing.
                if (MyApplication.gifts.size() > 0) {
                    Gifts gift = MyApplication.gifts.get(position);
                    sendGift(gift, peerUid, 1);
                }
            }
        });
        giftbottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftbottomLayout.setVisibility(View.GONE);
                layoutGiftList(2);
            }
        });
        mohuImg.setOnClickListener(blurClickListener);
        extraCharge = 0;
        sentGiftDiamonds = 0;
    }

    /**
     * One dispatcher for the five bound views, chosen by view id.
     */
    @OnClick({R.id.local_video_view_container, R.id.img_close, R.id.chargeBtn, R.id.giftImg, R.id.switchImg})
    public void btnClickListener(View v) {
        switch (v.getId()) {
            case R.id.chargeBtn:
                intentActivity(AccountActivity.class, "" + balance);
                break;
            case R.id.local_video_view_container:
                // The small container's tag records which stream it holds. Each tap clears both
                // containers, flips the tag between LOCAL and REMOTE and rebinds the streams to
                // match. The tag must already be set; startLocalPreview sets it to REMOTE.
                smallContainer.removeAllViews();
                bigContainer.removeAllViews();
                if (smallContainer.getTag().equals("LOCAL")) {
                    smallContainer.setTag("REMOTE");
                    setupRemoteVideo(smallContainer, peerUid);
                    setupLocalVideo(bigContainer);
                } else {
                    smallContainer.setTag("LOCAL");
                    setupRemoteVideo(bigContainer, peerUid);
                    setupLocalVideo(smallContainer);
                }
                break;
            case R.id.giftImg:
                layoutGiftList(3);
                giftbottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.switchImg:
                rtcEngine().switchCamera();
                break;
            case R.id.img_close:
                confirmHangUp();
                break;
        }
    }

    /**
     * Back opens the hang-up dialog. Every key, back or not, returns false without calling the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmHangUp();
        }
        return false;

    }

    /**
     * Confirming ends the call through endCall. The cancel listener is empty, so the call simply
     * continues.
     */
    private void confirmHangUp() {
        DialogUtils.showConfirmDialog(this, true,
                R.string.prompt,
                R.string.loginout_chat, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endCall();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Any remote video state change shows the weak-signal toast, whatever the state value is.
     */
    @Override
    public void onRemoteVideoStateChanged(int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastMSg(getString(R.string.the_signal_is_not_good));
            }
        });
    }

    /**
     * When the gift panel is not showing, this calls finishCall directly, without the endCall
     * request that the dialog paths make.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (giftWholeLayout.getVisibility() == View.VISIBLE) {
            giftWholeLayout.setVisibility(View.GONE);
        } else {
            finishCall();
        }
    }

    /**
     * Static and volatile, so it reflects the most recent instance: true after onResume, false
     * after onDestroy.
     */
    public static volatile boolean resumed;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Receives extra engine events on the UI thread from onExtraCallback; args carries that
     * event's payload.
     */
    private void handleExtraEvent(final int event, final Object... args) {
        switch (event) {
            case 8: {
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) args[0];
                if (infos.length == 1) {
                    int uid = infos[0].uid;
                }
                break;
            }
            case 13:
                // Only a first argument equal to 3 shows the no-network toast; other values are
                // ignored.
                if ((int) args[0] == 3) {
                    showLongToast(getString(R.string.msg_no_network_connection));
                }
                break;
            // A network drop tears the call down: it leaves the channel, stops the timer,
            // broadcasts the error action and ends the chat on the server, whose reply (10305)
            // opens the end screen.
            case EVENT_TYPE_ON_CONNECTION_LOST: {
                leaveAgoraChannel();
                removeCallTimer();
                Intent intent = new Intent();
                intent.setAction("com.miumiu.yizhiliao.agora.net.error");
                sendBroadcast(intent);
                endCall();
                showToastMSg(getResources().getString(R.string.quit_by_net));
                break;
            }
            case EVENT_TYPE_ON_REQUEST_TOKEN: {
                // A key request starts at most one renewal at a time. The flag is cleared only in the
                // 20104 handler.
                if (renewPending) return;
                renewPending = true;
                renewKey();
                break;
            }
        }
    }

    /**
     * Requests a fresh key for the channel. The reply posts 20104, and a failure posts 20105,
     * which ends the call. Both the token-request event and CallTimer call it.
     */
    private void renewKey() {
        ApiService.getInstance().renewVideo(channelName, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                uiHandler.obtainMessage(20104, response).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> errors) {
                uiHandler.sendEmptyMessage(20105);
            }
        });
    }

    /**
     * Copies the renewal's deposit into balance, the account and both balance views. A sustain of
     * 0 to 2, with -1 excluded, shows the remaining-time banner and plays the charge animation: 2
     * shows it, 3 does not. Each block has its own try, so an exception in the first still lets
     * the free-call update run.
     */
    private void applyJoinKey(JoinKey key) {
        if (key != null) {
            int sustain = key.getSustain();
            int peerSustains = key.getPeerSustain();
            balance = key.getDeposit();
            balanceTv.setText(String.format(getResources().getString(R.string.my_count2), balance + ""));
            MyApplication.getAccount().setDeposit(balance);
            banlanceTv.setText(balance + "");
            try {
                if (sustain != -1 && sustain <= 2) {
                    String times = AppUtils.formatBroadcastTime(sustain);
                    String timeText = String.format(getResources().getString(R.string.video_chat_time), times);
                    claatimeTv.setText(timeText);
                    playChargeAnimation();
                }
                if (peerSustains != -1 && peerSustains <= 1) {
                    showToastMSg(getResources().getString(R.string.short_one_mintues));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Only a free call with a positive charge value shows the coin layout and passes
                // the elapsed seconds and the value to updateJingbi.
                if (isFreeCall) {
                    int values = MyApplication.getAccount().getChargeValues();
                    if (values > 0) {
                        jingbiLayout.setVisibility(View.VISIBLE);
                        updateJingbi(callSeconds, values);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Cancels both gift timers and the call timer, then finishes and opens CallingEnd with the
     * call type and the time text currently shown.
     */
    private void finishCall() {
        if (giftCleanTimer != null) {
            giftCleanTimer.cancel();
        }
        if (giftQueueTimer != null) {
            giftQueueTimer.cancel();
        }
        removeCallTimer();
        finish();
        Intent intent = new Intent(this, CallingEnd.class);
        intent.putExtra("calltype", MyApplication.getAccount().getAuth());
        intent.putExtra("calltime", timeTv.getText().toString());
        // Auth 2 receives the video and gift totals separately. Every other auth value receives
        // their sum plus, when the broadcaster is known, its portrait and nickname.
        if (MyApplication.getAccount().getAuth() == 2) {
            intent.putExtra("giftCandy", giftCandy);
            intent.putExtra("videoCandy", videoCandy);
        } else {
            if (broadcaster != null) {
                intent.putExtra("portrait", broadcaster.getPortrait());
                intent.putExtra("nickname", broadcaster.getNickname());
            }
            intent.putExtra("diamonds", (videoCandy + giftCandy));
        }
        startActivity(intent);
    }

    /**
     * Removes any pending tick from tickHandler and drops the runnable; when it is already null,
     * nothing happens.
     */
    private void removeCallTimer() {
        if (callTimer != null) {
            tickHandler.removeCallbacks(callTimer);
            callTimer = null;
        }
    }

    private void startLocalPreview() {
        // The tag is set to REMOTE before anything else, so the first swap tap has a tag to
        // compare. The local view and preview start after a 200 ms delay on a new Handler.
        smallContainer.setTag("REMOTE");
        joinDemoChannel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupLocalVideo(bigContainer);
                rtcEngine().startPreview();
            }
        }, 200);
    }

    /**
     * Posted first from onFirstRemoteVideoDecoded, one second after callStartTime is set.
     */
    class CallTimer implements Runnable {
        @Override
        public void run() {
            // Whole seconds since the peer's first decoded frame set callStartTime. For example, a
            // difference of 125,400 ms gives 125. The result is clamped to 0 below, so a clock
            // that moved backwards never shows a negative time.
            callSeconds = (int) (new Date().getTime() - callStartTime) / 1000;
            if (callSeconds < 0) {
                callSeconds = 0;
            }
            // The runnable reschedules itself before posting the tick, so it keeps running every
            // second until removeCallTimer removes it.
            tickHandler.postDelayed(this, 1000);
            tickHandler.sendEmptyMessage(2);
            // The warning animation plays once at 6 seconds. At 59, 119, 179 and so on (119 % 60 =
            // 59), the key is renewed and the warning plays again.
            if (callSeconds == 6) {
                startTransAnimation(warnTv);
            }
            if (callSeconds > 0 && callSeconds % 60 == 59) {
                renewKey();
                startTransAnimation(warnTv);
            }

        }
    }

    /**
     * Leaves the channel stored in config and stops the local preview. Teardown, connection loss
     * and the 10305 end sequence all use it.
     */
    private void leaveAgoraChannel() {
        worker().leaveChannel(config().mChannel);
        worker().preview(false, null, 0);
    }

    /**
     * Joins a fixed channel with a null token, separate from the call channel joined through
     * worker(), and turns on the engine's last-mile test.
     */
    private void joinDemoChannel() {
        rtcEngine().joinChannel(null, "demoChannel1", "Extra Optional Data", 0);
        rtcEngine().enableLastmileTest();
    }

    /**
     * The superclass runs first. A null selection then stops here, and anything else is sent once
     * to the peer.
     */
    @Override
    public void onGiftSelected(Gifts selectGridItem) {
        super.onGiftSelected(selectGridItem);
        if (selectGridItem == null) {
            return;
        }
        sendGift(selectGridItem, peerUid, 1);
    }

    /**
     * Fetches the gift's details by id. Only a result of 0 with data posts 20102; other replies
     * and failures are dropped.
     */
    @Override
    public void onGiftBroadcast(String giftId) {
        super.onGiftBroadcast(giftId);
        ApiService.getInstance().getGift(giftId, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                GiftInfoResult result = GsonUtils.fromJson3(response, GiftInfoResult.class);
                if (result != null && result.getResult() == 0 && result.getData() != null) {
                    uiHandler.obtainMessage(20102, result.getData()).sendToTarget();
                }
            }
        });
    }

    /**
     * Runs on the UI thread for the coded messages that the HTTP callbacks post to uiHandler.
     */
    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            // The broadcaster and the name change only when the reply parses with result 0 and
            // data; otherwise the previous values stay.
            case 100010: {
                BroadcasterInfoResult result = GsonUtils.fromJson3((String) msg.obj, BroadcasterInfoResult.class);
                if (result != null && result.getResult() == 0 && result.getData() != null) {
                    broadcaster = result.getData();
                    if (nameTv != null) {
                        if (result.getData().getNickname() != null) {
                            nameTv.setText(result.getData().getNickname());
                        }
                    }
                }
            }
            break;
            // A received gift is shown under the key "uid:2", so a gift uid of 15 gives "15:2";
            // sent gifts use ":1". On a free call, its diamonds also add to extraCharge before the
            // coin display is refreshed.
            case 20102:
                Gifts currGiftInfo = (Gifts) msg.obj;
                if (currGiftInfo != null) {
                    showGiftItem(currGiftInfo.getUid() + ":" + 2, currGiftInfo, 2, true);
                }
                if (isFreeCall) {
                    jingbiLayout.setVisibility(View.VISIBLE);
                    extraCharge += currGiftInfo.getDiamonds();
                    int values = MyApplication.getAccount().getChargeValues();
                    if (values > 0 ) {
                        updateJingbi(callSeconds, values);
                    }
                }
                break;

            // Result 0 shows the sent gift, messages the peer and updates the balance from the
            // reply. Result 8 offers the buy prompt that opens AccountActivity. Other results show
            // the server message, and an unparsable reply shows the network-error toast.
            case 20107: {
                SendGiftResult result = GsonUtils.fromJson3((String) msg.obj, SendGiftResult.class);
                if (result != null) {
                    switch (result.getResult()) {
                        case 0:
                            Gifts gift = GsonUtils.fromJson3(msg.getData().getString("gift"), Gifts.class);
                            if (gift != null) {
                                showGiftItem(gift.getUid() + ":" + 1, gift, 1, true);
                                sendGiftMessage(gift, result.getData().getUid());
                                // The diamonds of each successfully sent gift add to
                                // sentGiftDiamonds.
                                sentGiftDiamonds += gift.getDiamonds();

                            }
                            balance = result.getData().getDeposit();
                            MyApplication.getAccount().setDeposit(balance);
                            banlanceTv.setText(String.valueOf(balance));
                            break;
                        case 8:
                            DialogUtils.showConfirmDialog(VideoChatAnchorActivity.this,
                                    R.string.prompt_buy,
                                    R.string.not_enough_pay,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            intentActivity(AccountActivity.class, 0 + "");
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            break;
                        default:
                            showToastMSg(result.getMessage());
                            break;
                    }
                } else {
                    showToastMSg(getString(R.string.request_net_err));
                }
            }
            break;
            // Result 0 renews the engine token with the new key, stores the deposit under
            // "diamond" and applies the key data. Any other result, or a parse exception, shows
            // the error toast and ends the call.
            case 20104:
                try {
                    JoinKeyResult result = GsonUtils.fromJson3((String) msg.obj, JoinKeyResult.class);
                    if (result != null && result.getResult() == 0) {
                        rtcEngine().renewToken(result.getData().getKey());
                        PrefsManager.getInstance().putInt("diamond", result.getData().getDeposit());
                        applyJoinKey(result.getData());
                    } else {
                        showToastMSg(getResources().getString(R.string.connect_wrong));
                        endCall();
                    }
                    renewPending = false;
                } catch (JsonSyntaxException ignored) {
                    showToastMSg(getResources().getString(R.string.connect_wrong));
                    endCall();
                }
                break;
            // A renewal request that failed at the HTTP level ends the call.
            case 20105:
                endCall();
                break;
            // The end sequence after endCall replies: it saves the chat record, uploads call
            // records, leaves the channel and opens CallingEnd through finishCall.
            case 10305: {
                saveChatRecord(String.valueOf(peerUid));
                uploadCallRecords();
                leaveAgoraChannel();
                finishCall();
            }
            break;
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // Width over height, computed in float: a 640×480 frame gives about 1.333.
        aspectRatio = (float) width / height;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                smallContainer.setTag("LOCAL");
                bigContainer.removeAllViews();
                smallContainer.removeAllViews();
                // The first decoded frame from any uid moves that stream into the big container
                // and the local view into the small one. The loading view and the timer are
                // changed only for the peer's uid.
                setupRemoteVideo(bigContainer, String.valueOf(uid));
                setupLocalVideo(smallContainer);
                try {
                    // A non-numeric peerUid throws NumberFormatException, which is caught here, so
                    // the loading view stays and the timer never starts.
                    if (Integer.valueOf(peerUid) == uid) {
                        ly_loding.setVisibility(View.GONE);
                        layoutGiftList(2);
                        // callStartTime is set just before the first tick is posted, so the first
                        // tick reads about one second.
                        callStartTime = new Date().getTime();
                        tickHandler.postDelayed(callTimer, 1000);
                        giftWholeLayout.setVisibility(View.VISIBLE);
                        switchImg.setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unless the activity is finishing, a successful join sends InviteAccept through the
     * signalling singleton with the channel and the peer id.
     */
    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AgoraOnlySignal.getInstance().InviteAccept(channelName, String.valueOf(peerUid));

                    }
                });
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Only the peer's uid going offline matters. On the UI thread it shows the toast, stops
        // the timer and ends the call.
        if (Integer.valueOf(peerUid) == uid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastMSg(getResources().getString(R.string.user_loginout));
                    removeCallTimer();
                    endCall();
                }
            });
        }
    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                handleExtraEvent(type, data);
            }
        });
    }

}
