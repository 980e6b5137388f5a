/*
 * Runs the ringing screen for an incoming video call identified by the channel and accountId
 * extras. initUIandEvent starts a delayed ringtone and fills the caller's name and avatar from the
 * local SimpleBroadcasterDao cache. When a Broadcaster arrives in the intent, it posts 10001 so
 * doHandler shows full details and refreshes that cache. Accepting asks the server to join: a
 * successful reply opens VideoChatAnchorActivity, while result 8 offers a top-up dialog. Refusing,
 * hanging up or the peer ending the call all go through refuseVideo, and doHandler then sends an
 * invite refusal or a call-end message and finishes.
 */
package com.weltatra.yizhiliao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.callback2.ResultListener;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.model.NoticeManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.util.SoundPlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Incoming-call screen. It rings, shows the caller, and either accepts through btn_call or ends
 * the call through hangUp or a refusal. Every server reply is routed through uiHandler into
 * doHandler.
 */
public class RemoteVideoCallActy extends BaseActivity {
    @BindView(R.id.avatarImg)
    ImageView avatarImg;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.avatarimgbg)
    ImageView avatarimgBg;
    @BindView(R.id.priceTv)
    TextView priceTv;
    /**
     * Price row, hidden until case 10001 makes it visible and fills priceTv, which happens only
     * when the caller's auth value is 2.
     */
    @BindView(R.id.ly_diamond)
    LinearLayout ly_diamond;
    /**
     * Level badge; case 10001 shows it only for a valid account whose level has a matching entry
     * in AccountVipActivity.vipIcons.
     */
    @BindView(R.id.img_level)
    ImageView img_level;

    /**
     * Channel of the incoming call, taken from the channel extra; it is passed to joinVideo,
     * refuseVideo, inviteRefuse and the next screen.
     */
    private String channelName;
    /**
     * Caller's account id from the accountId extra; it is used as the cache key, to filter
     * end-by-peer events and as the target of outgoing signalling messages.
     */
    private String remoteAccountId;
    private SoundPlayer ringPlayer;
    /**
     * Created with the activity, so it posts to that thread's looper; it delays the ringtone
     * start, and onDestroy removes the pending RingTask from it.
     */
    private Handler handler = new Handler();
    private RingTask ringTask;
    /**
     * Static and public, so it reflects whichever instance last resumed or was destroyed. It is
     * set true in onResume and false in onDestroy, and case 10001 and the message dialog of case
     * 10301 are skipped while it is false.
     */
    public static volatile boolean isForeground;
    /**
     * Caller profile. A partial copy is built from the cache and replaced by the full object from
     * the Object_data extra when present; case 10001 renders it and the accept path forwards it.
     */
    private Broadcaster broadcaster;
    private String remoteNickname;
    /**
     * Set when joining failed with result 8, so that a later successful hang-up sends a call-end
     * message instead of an invite refusal; every join reply clears it first.
     */
    private boolean waitingForDiamond = false;
    private NoticeManager noticeManager;
    /**
     * Kept so onDestroy can tell whether the listener AgoraOnlySignal holds is still this screen's
     * own.
     */
    private ResultListener endByPeerListener;


    /**
     * Handles the joinVideo reply. Failure only drops the loading dialog and shows a toast,
     * leaving the screen open with the ringtone already stopped by the accept click; success is
     * parsed on the main thread in case 10301.
     */
    HttpCallback joinListener = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> errorMap) {
            DialogUtils.dismissLoading();
            showToastMSg(getString(R.string.request_net_err));
        }

        @Override
        public void onSuccess(String response) {
            uiHandler.obtainMessage(10301, response).sendToTarget();
        }
    };

    /**
     * Reply to a refusal. Success and failure both lead to case 10304, so the screen sends the
     * invite refusal and closes whatever the server answers.
     */
    HttpCallback refuseListener = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> errorMap) {
            uiHandler.obtainMessage(10304).sendToTarget();
        }

        @Override
        public void onSuccess(String response) {
            uiHandler.obtainMessage(10304, response).sendToTarget();
        }
    };

    /**
     * Reply to hangUp. Success goes to 10305, which chooses the message to send, while failure
     * falls back to the plain refusal path of 10304.
     */
    HttpCallback hangupListener =new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> errorMap) {
            uiHandler.obtainMessage(10304).sendToTarget();
        }

        @Override
        public void onSuccess(String response) {
            uiHandler.obtainMessage(10305).sendToTarget();
        }
    };


    @Override
    protected int layoutRes() {
        return R.layout.activity_remote_call;
    }

    @Override
    protected void preAttachEvent() {
        // Lets the ringing screen wake the device, appear over the lock screen and keep the
        // display on while it rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void initUIandEvent() {
        channelName = getIntent().getStringExtra("channel");
        remoteAccountId = getIntent().getStringExtra("accountId");
        ringPlayer = new SoundPlayer(this);
        noticeManager = new NoticeManager(this);
        MyApplication.getInstance().getSessionManager().setState(2);
        ringTask = new RingTask();
        // The ringtone starts one second after setup through RingTask rather than at once.
        handler.postDelayed(ringTask, 1000);


        // 通过自己库获取是跟否存在
        SimpleBroadcaster simpleBroadcaster = SimpleBroadcasterDao.getInstance().getByUid(remoteAccountId);
        // A cached caller fills the name and avatar straight away, before any richer profile is
        // rendered; a blank portrait leaves the avatar view untouched.
        if (simpleBroadcaster != null) {
            broadcaster = new Broadcaster();
            broadcaster.setUid(remoteAccountId);
            broadcaster.setPortrait(simpleBroadcaster.getPortrait());
            broadcaster.setNickname(simpleBroadcaster.getNickname());
            if (!TextUtils.isEmpty(simpleBroadcaster.getPortrait())) {
                ImageLoader.loadAvatar(this, simpleBroadcaster.getPortrait(), 6, avatarImg);
            }
            nameTv.setText(simpleBroadcaster.getNickname());
        }

        // A Broadcaster passed in the intent overrides the cached copy. Its rendering goes through
        // 10001 on the handler, so it runs after this setup returns.
        if (getIntent().getSerializableExtra("Object_data") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            uiHandler.sendEmptyMessage(10001);
        }

        findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves any current RTC channel and records this call's channel with an empty
                // encryption key in the video settings. It then stops the ringtone and asks the
                // server to join; the loading dialog stays until the reply is handled.
                rtcEngine().leaveChannel();
                clearNotifications();
                vSettings().mChannelName = channelName;
                vSettings().mEncryptionKey = "";
                ringPlayer.stopSound(1);
                ApiService.getInstance().joinVideo(channelName, joinListener);
                DialogUtils.showLoading(RemoteVideoCallActy.this);
            }
        });

        // Declining works the same way as hangUp.
        findViewById(R.id.btn_endcall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        try {
        if(!isFinishing()) {
            // Registered only while not finishing. It reacts only when the ending account equals
            // remoteAccountId, so fromAccountId must be non-null. The callback may arrive off the
            // main thread, hence runOnUiThread. onDestroy clears it.
            AgoraOnlySignal.getInstance().setEndByPeerListener(endByPeerListener = new ResultListener() {
                @Override
                public void onResult(String channel, String fromAccountId) {
                    if (fromAccountId.equals(remoteAccountId)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearNotifications();
                                // The cut-down toast is skipped when VideoChatAnchorActivity is
                                // resumed or CallingChatActivity is active.
                                if (!VideoChatAnchorActivity.resumed && !CallingChatActivity.isActive) {
                                    showToastMSg(getResources().getString(R.string.coustom_cutDown));
                                }
                                DialogUtils.showLoading(RemoteVideoCallActy.this);
                                // Reports the refusal to the server; refuseListener then sends the
                                // invite refusal and closes the screen through case 10304.
                                ApiService.getInstance().refuseVideo(channelName, refuseListener);
                            }
                        });

                    }
                }
            });
        }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    protected void deInitUIandEvent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    /**
     * Starts the ringtone. The null check covers a run after onDestroy has
     * cleared ringPlayer.
     */
    class RingTask implements Runnable {

        @Override
        public void run() {
            if (ringPlayer != null)
                ringPlayer.playSound(1, -1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hangUp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press also hangs up; returning false leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hangUp();
        }
        return false;
    }

    /**
     * Clears the call notifications, shows loading and reports the refusal; the outcome comes back
     * through hangupListener as 10305 or 10304.
     */
    private void hangUp() {
        clearNotifications();
        DialogUtils.showLoading(this);
        ApiService.getInstance().refuseVideo(channelName, hangupListener);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removing the pending task first keeps it from playing after destroy. ringPlayer is
            // then stopped and nulled, which the task checks.
            handler.removeCallbacks(ringTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ringPlayer.stopSound(1);
        ringPlayer = null;
        isForeground = false;
        // A newer ringing screen may already have set its own listener; that one stays.
        if (AgoraOnlySignal.getInstance().endByPeerListener == endByPeerListener) {
            AgoraOnlySignal.getInstance().setEndByPeerListener(null);
        }
    }

    /**
     * Builds a call-end event whose content ends up as the no_money text, because the
     * video_auto_send text given to the constructor is replaced. It is serialised with Gson and
     * sent to the caller from the main thread.
     */
    private void sendCallEndMessage() {
        long time = new Date().getTime();
        String content = getResources().getString(R.string.video_auto_send);

        MessageBase mBase = new MessageBase("-1", content, time);
        mBase.setEvent("call-end");

        mBase.setContent(getResources().getString(R.string.no_money));

        Message msg = new Message(mBase);
        String response = GsonUtils.toJson(msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgoraOnlySignal.getInstance().sendMessage(remoteAccountId,response,"-1");

            }
        });
    }

    @Override
    public void doHandler(android.os.Message msg) {
        switch (msg.what) {
            case 10001:
                if (!isForeground) {
                    return;
                }
                // The price row appears only for auth value 2, filled with chargeValues through
                // the call_price format.
                if (broadcaster.getAuth() == 2) {
                    ly_diamond.setVisibility(View.VISIBLE);
                    priceTv.setText(getString(R.string.call_price, broadcaster.getChargeValues()));
                }
                ImageLoader.loadAvatar(this, broadcaster.getPortrait(), 6, avatarImg);
                ImageLoader.loadBlurImage(this, broadcaster.getPortrait(), avatarimgBg, R.mipmap.default_big_bg);
                remoteNickname = broadcaster.getNickname();
                nameTv.setText(remoteNickname);
                // Caches uid, nickname and portrait so that a later call from the same account can
                // show them before any full profile arrives.
                SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster();
                simpleBroadcaster.setUid(broadcaster.getUid());
                simpleBroadcaster.setNickname(broadcaster.getNickname());
                simpleBroadcaster.setPortrait(broadcaster.getPortrait());
                SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);
                if (broadcaster.getIsValid() == 1) {
                    img_level.setVisibility(View.VISIBLE);
                    // A level maps to vipIcons[level - 1]; for example, level 3 shows vipIcons[2].
                    // Level 0, a negative level or one above the array length hides the badge.
                    if (broadcaster.getLevel() >= 1 && broadcaster.getLevel() <= AccountVipActivity.vipIcons.length) {
                        img_level.setImageResource(AccountVipActivity.vipIcons[broadcaster.getLevel() - 1]);
                    } else  {
                        img_level.setVisibility(View.GONE);
                    }
                } else  {
                    img_level.setVisibility(View.GONE);
                }
                break;
            case 10305:
                DialogUtils.dismissLoading();
                // Reached only after hangUp succeeded. Which message the peer gets depends on
                // whether a balance shortage was seen first.
                if (waitingForDiamond) {
                    long time = new Date().getTime();
                    String content = getResources().getString(R.string.video_auto_send);

                    MessageBase mBase = new MessageBase("-1", content, time);
                    mBase.setEvent("call-end");

                    mBase.setContent(getResources().getString(R.string.no_money));

                    Message message = new Message(mBase);
                    String response = GsonUtils.toJson(message);
                    AgoraOnlySignal.getInstance().sendMessage(remoteAccountId,response,"-1");

                } else {
                    AgoraOnlySignal.getInstance().inviteRefuse(channelName, remoteAccountId);
                }
                finish();
                break;
            // Used after refusals and failed hang-ups: it always sends the invite refusal to the
            // caller and closes the screen.
            case 10304:
                DialogUtils.dismissLoading();
                AgoraOnlySignal.getInstance().inviteRefuse(channelName, remoteAccountId);
                finish();
                break;
            case 10301:
                DialogUtils.dismissLoading();
                // Any join reply clears the shortage flag; only result 8 below sets it again.
                waitingForDiamond = false;
                JoinKeyResult joinKeyResult;
                joinKeyResult = GsonUtils.fromJson3(((String) msg.obj), JoinKeyResult.class);
                // Result 0: the channel key is saved under joinKey, the call screen opens with the
                // caller, channel and join data, and this screen closes.
                if (joinKeyResult != null && joinKeyResult.getResult() == 0) {
                    String channelKey = joinKeyResult.getData().getKey();
                    PrefsManager.getInstance().putString("joinKey", channelKey);
                    Intent i = new Intent(RemoteVideoCallActy.this, VideoChatAnchorActivity.class);
                    i.putExtra("remote_user", remoteAccountId);
                    if (null != broadcaster) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Object_data", broadcaster);
                        i.putExtras(bundle);
                    }
                    i.putExtra("ecHANEL", channelName);
                    i.putExtra("join_entity", joinKeyResult.getData());
                    i.putExtra("tOK_edsx_Mode", "AES-128-XTS");
                    i.putExtra("xdL_encr_key_", "");
                    startActivity(i);
                    finish();
                } else if ( joinKeyResult != null && joinKeyResult.getResult() == 8){
                    sendCallEndMessage();
                    waitingForDiamond = true;
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.prompt_buy))//标题
                            .setMessage(getResources().getString(R.string.dialog_buy_diamond))//内容
                            .setPositiveButton(getResources().getString(R.string.dialog_chage), new DialogInterface.OnClickListener() { //设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens AccountActivity with argument 0; this screen stays
                                    // open, and a later hang-up takes the waitingForDiamond branch
                                    // of 10305.
                                    intentActivity(AccountActivity.class,"0");
                                }
                            }).setNegativeButton(R.string.cancle ,new DialogInterface.OnClickListener() { //设置取消按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ApiService.getInstance().refuseVideo(channelName, refuseListener);
                                    showToastMSg(joinKeyResult.getMessage());
                                }
                            }).show();
                } else if ( joinKeyResult != null && joinKeyResult.getMessage() != null){
                    if (!isForeground) {
                        return;
                    }
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.prompt)//标题
                            .setMessage(joinKeyResult.getMessage())//内容
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { //设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //点击完确定后，触发这个事件
                                    ApiService.getInstance().refuseVideo(channelName, refuseListener);
                                    showToastMSg(joinKeyResult.getMessage());
                                }
                            }).show();
                }else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.prompt)//标题
                            .setMessage(getString(R.string.request_net_err))//内容
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { //设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //点击完确定后，触发这个事件
                                    ApiService.getInstance().refuseVideo(channelName, refuseListener);
                                    showToastMSg(joinKeyResult != null ? joinKeyResult.getMessage()
                                            : getString(R.string.request_net_err));
                                }
                            }).show();
                }
                break;
            // Shows the text carried in msg.obj as a toast.
            case 104:
                showToastMSg((String) msg.obj);
                break;
        }
    }

    /**
     * Cancels each recorded notification by its notifyId, then empties the shared record list. A
     * missing or non-numeric id throws NumberFormatException, which stops the loop and skips the
     * clear, so those records stay.
     */
    private void clearNotifications(){
        try {
            for (HashMap<String, String> record : MyApplication.getInstance().getNotifyRecords()) {
                String notifyId = record.get("notifyId");
                noticeManager.calcleId(Integer.valueOf(notifyId));
            }
            MyApplication.getInstance().getNotifyRecords().clear();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
