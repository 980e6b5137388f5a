/*
 * Runs the calling side of a one-to-one paid video call, from ringing and inviting through timing
 * and charging to the summary screen. initUIandEvent configures the engine and fetches the
 * broadcaster's profile. Each HTTP reply is posted to uiHandler and handled in doHandler, where
 * the reply chain goes profile (100010), channel and signalling invite (20103), then join key and
 * channel join (20106). Signalling events and the two per-second timers, IdleTimer before the
 * answer and CallTimer after the peer's first frame, run on callHandler. Every way of ending the
 * call goes through endCall, then joinEndCallback, then message 10305, and finally finishCall.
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
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.broadcast.NoEnouthMoneyReceiver;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.JoinEndModel;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.ChannelResult;
import com.weltatra.yizhiliao.result.GiftInfoResult;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.result.data.JoinKey;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.util.SoundPlayer;
import com.weltatra.yizhiliao.view.GiftPanel;

import io.agora.openvcall.model.AGEventHandler;
import io.agora.openvcall.model.ConstantApp;
import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Date;
import java.util.Map;

public class CallingChatActivity extends VideoChatBaseActivity implements
		AGEventHandler {
	/**
	 * Plays sound id 1 on a loop from startRinging until the peer answers or refuses, or the call
	 * ends. It is set to null in onDestroy.
	 */
	private SoundPlayer ringPlayer;
	/**
	 * Set only when the peer's first video frame arrives. It decides whether hanging up ends a
	 * running call or withdraws the invite, whether a missed-call record is written, and whether
	 * finishCall opens the summary screen.
	 */
	private boolean callAnswered;
	/**
	 * Non-null only while the invite waits for an answer: 20103 creates it once, and
	 * removeIdleTimer clears it.
	 */
	private IdleTimer idleTimer;
	/**
	 * Built in initUIandEvent but first posted only on the peer's first frame. removeCallTimer
	 * sets it to null so the ticks stop for good.
	 */
	private CallTimer callTimer;
	private GiftPanel giftPanel;
	@BindView(R.id.refuseLayout)
	LinearLayout refuseLayout;

	/**
	 * Refreshed from join-key, renew-key and gift-send replies, and passed to the account screen
	 * by chargeBtn.
	 */
	private int deposit; // 余额
	/**
	 * Set when the peer refuses the call, so that 10305 skips notifying the peer that the call
	 * ended.
	 */
	private boolean isCutDown = false;

	/**
	 * Created during activity construction, so it runs on the main thread. It handles IdleTimer
	 * ticks (1), CallTimer ticks (2), signalling answers and refusals from AgoraOnlySignal, and 5,
	 * which hides the gift list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler callHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int idleCount = msg.arg1;
				LogUtils.logDebug("custom", "--->>>" + idleCount);
				// IdleTimer sends counter 0 one second after the invite and counter 31 at about 32
				// seconds. Once the count passes 30, the invite is cancelled one second after a
				// toast.
				if (idleCount > 30) {
					removeIdleTimer();
					showToastMSg(getResources().getString(R.string.not_move));
					callHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							refuseCall();
						}
					}, 1000);
				}
				break;
			case 2:
				try {
					// Runs every second while the call is timed; for example, callSeconds 125 is
					// formatted by AppUtils.formatDuration. Exceptions are swallowed so a failing
					// tick does not stop the timer, which has already reposted itself.
					timeTv.setVisibility(View.VISIBLE);
					String time = AppUtils.formatDuration(callSeconds);
					timeTv.setText(time);
					saveCallAndCharge(channelName, callSeconds);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case AgoraOnlySignal.MSG_RECEIVE_CALL:
				LogUtils.logDebug("custom", "对方同意接听，开始计时--->>>"
						+ new Date().getTime());
				// The peer accepted: ringing and the idle countdown stop, and a join key is
				// requested. Timing still waits for the peer's first video frame.
				if (ringPlayer != null) {
					ringPlayer.stopSound(1);
				}
				removeIdleTimer();
				requestJoinKey();
				break;
			case AgoraOnlySignal.MSG_REFUSE_CALL: //取消接听
				showToastMSg(getResources().getString(R.string.cut_down_call));
				// Marks the refusal first so that the 10305 reached through endCall does not
				// notify the peer back.
				isCutDown = true;
				if(ringPlayer != null){
					ringPlayer.stopSound(1);
				}
				endCall();
				break;
			case 5: // 隐藏礼物列表
				layoutGiftList(2);
				break;

			}
		}
	};

	@Override
	protected void initUIandEvent() {
		// Order matters: the sound player and timer must exist before startRinging and the
		// first-frame callback use them.
		ringPlayer = new SoundPlayer(this);
		callTimer = new CallTimer();
		// The own uid is parsed from the stored string; Integer.valueOf throws if that string is
		// missing or not numeric.
		config().mUid = Integer
				.valueOf(PrefsManager.getInstance().getString("my_userid"));
		peerUid = getIntent().getStringExtra("remote_user");
		// Routes signalling answers and refusals to callHandler; onDestroy removes the handler
		// again.
		AgoraOnlySignal.getInstance().setMyHandler(callHandler);
		// The encryption key and mode arrive as intent extras and are handed unchanged to the
		// engine configuration.
		String encryptionKey = getIntent().getStringExtra(
				"xdL_encr_key_");
		String encryptionMode = getIntent().getStringExtra(
				"tOK_edsx_Mode");
		applyEngineConfig(encryptionKey, encryptionMode);
		// The tag records which stream the small container shows. The local-view click toggles it,
		// and the first remote frame sets it to LOCAL.
		smallContainer.setTag("REMOTE");
		giftPanel = new GiftPanel(this);
		registerNoMoneyReceiver();
		// Starts the reply chain: profile, then channel, then signalling invite.
		fetchBroadcasterInfo(String.valueOf(peerUid));
		startRinging();
		MyApplication.getInstance().addActivity(this);
		startGiftCleanTimer();
		giftQueue.clear();
		startGiftQueueTimer();
		// Starts the engine's last-mile network test before any channel is joined.
		rtcEngine().enableLastmileTest();
	}

	/**
	 * Starts the loop after one second, and skips it if the activity is already finishing. The -1
	 * argument is passed so the sound repeats until stopSound(1).
	 */
	private void startRinging() {
		callHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(isFinishing())
					return;
				ringPlayer.playSound(1, -1);
			}
		}, 1000);
	}

	/**
	 * Uses profile entry 3 by default and entry 2 when MyApplication.appState is above 1; the
	 * choice goes with the encryption settings to configEngine.
	 */
	private void applyEngineConfig(String encryptionKey, String encryptionMode) {
		int PROFILE_IDX = ConstantApp.VIDEO_PROFILES[3];
		PROFILE_IDX = (MyApplication.appState > 1) ? ConstantApp.VIDEO_PROFILES[2]
				: PROFILE_IDX;
		worker().configEngine(PROFILE_IDX, encryptionKey, encryptionMode);
	}

	/**
	 * Starts a video call with peerUid; the reply, handled in 20103, carries the channel used for
	 * the invite.
	 */
	private void fetchChannel() {
		ApiService.getInstance().callVideo(String.valueOf(peerUid),
				new HttpCallback() {

					@Override
					public void onSuccess(String obj) {
						uiHandler.obtainMessage(20103,
								obj).sendToTarget();
					}
				});
	}

	/**
	 * Clearing isActive here stops 20103 from showing its low-balance dialog after the screen is
	 * gone.
	 */
	@Override
	protected void deInitUIandEvent() {
		leaveAgoraChannel();
		event().removeEventHandler(this);
		isActive = false;
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// A click sends one unit of the chosen gift to the peer; an empty global gift list ignores
		// the click.
		giftPanel.setOnGiftSelectedListener(new GiftPanel.OnGiftSelectedListener() {

			@Override
			public void onGiftClick(int pos) {
				if (MyApplication.gifts.size() > 0) {
					Gifts gift = MyApplication.gifts.get(pos);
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
		// The preview starts 200 ms later in the big container, where it stays until the peer's
		// first frame swaps the views.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setupLocalVideo(bigContainer);// 视频预览
				rtcEngine().startPreview();
			}
		}, 200);
		// Both totals collect gift diamonds for one call and are reset for each call: extraCharge
		// from received gifts, sentGiftDiamonds from sent ones.
		extraCharge = 0;
		sentGiftDiamonds = 0;
		// The handler is registered after the totals are reset, and deInitUIandEvent removes it.
		event().addEventHandler(this);
	}

	/**
	 * Every ending path converges here. joinEndCallback always posts 10305, which tears the screen
	 * down, whether the request succeeds or fails.
	 */
	private void endCall() {
		if(ringPlayer != null) {
			ringPlayer.stopSound(1);
		}
		ApiService.getInstance().endVideo(channelName, joinEndCallback);
	}

	@Override
	protected void preAttachEvent() {
		FullScreen(true); // 全屏
	}

	/*************************** 代理回调 ******************************/

	// 视频加入成功
	@Override
	public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isFinishing())
					return;
			}
		});
	}

	// 用户离开房间
	@Override
	public void onUserOffline(int uid, int reason) {
		// Only the peer leaving ends the call; other uids are ignored. The work moves to the UI
		// thread because it touches views and timers.
		if (Integer.valueOf(peerUid) != uid)
			return;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToastMSg(getResources()
						.getString(R.string.user_loginout));
				removeCallTimer();
				endCall();
			}
		});
	}

	// 远程网络状态改变
	@Override
	public void onRemoteVideoStateChanged(int state) {
		// The state value is not checked: any change shows the weak-signal toast.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToastMSg(getString(R.string.the_signal_is_not_good));
			}
		});
	}

	// 接收到实时视频的第一帧数据
	@Override
	public void onFirstRemoteVideoDecoded(final int uid, int width, int height,
			int elapsed) {
		LogUtils.logDebug("对方进入房间======", "对方进入房间");
		// For example, a 640x480 first frame gives 1.333.
		aspectRatio = (float) width / (float) height;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isFinishing())
					return;
				// Any first remote frame swaps the views (remote big, local small), but only the
				// peer's uid starts timing below, and only once: a frame decoded again after a
				// stream restart leaves the running timer. A non-numeric peerUid throws into the
				// catch, and timing never starts.
				smallContainer.setTag("LOCAL");
				bigContainer.removeAllViews();
				smallContainer.removeAllViews();
				setupRemoteVideo(bigContainer, String.valueOf(uid));
				setupLocalVideo(smallContainer);
				try {
					if (Integer.valueOf(peerUid) != uid || callAnswered)
						return;
					layoutGiftList(2);

					callStartTime = new Date().getTime();
					callAnswered = true;
					callHandler.postDelayed(callTimer, 1000);
					giftWholeLayout.setVisibility(View.VISIBLE);
					switchImg.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onExtraCallback(final int type, final Object... data) {
		// Engine callbacks are moved to the UI thread and dropped once the activity is finishing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isFinishing())
					return;
				handleEngineEvent(type, data);
			}
		});
	}

	private void handleEngineEvent(int type, Object... data) {
		switch (type) {
		case 8:
			IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
			if (infos.length == 1) {
				int uid = infos[0].uid;
			}
			break;
		case 13:
			if ((Integer) data[0] == 3) {
				showLongToast(getString(R.string.msg_no_network_connection));
			}
			break;
		// Leaves the channel, stops both timers, broadcasts the net-error action, then ends the
		// call on the server; its reply (10305) closes the screen.
		case EVENT_TYPE_ON_CONNECTION_LOST:
			leaveAgoraChannel();
			removeCallTimer();
			removeIdleTimer();
			Intent intent = new Intent();
			intent.setAction("com.miumiu.yizhiliao.agora.net.error");
			sendBroadcast(intent);
			endCall();
			break;
		case EVENT_TYPE_ON_REQUEST_TOKEN: // 续key
			renewKey();
			break;
		}
	}

	/**
	 * Called once a minute by CallTimer and on the engine's token request. Success goes to 20104,
	 * which renews the token and refreshes balances; failure goes to 20105, which stops timing and
	 * ends the call.
	 */
	private void renewKey() {
		ApiService.getInstance().renewVideo(channelName, new HttpCallback() {

			@Override
			public void onSuccess(String obj) {
				LogUtils.logDebug("续key", "response received");
				uiHandler.obtainMessage(20104, obj)
						.sendToTarget();
			}

			@Override
			public void onFailure(Map<String, ?> exception) {
				uiHandler.sendEmptyMessage(20105);
			}
		});
	}

	/**
	 * Reached from several ending paths, so it can run more than once in one teardown.
	 */
	private void leaveAgoraChannel() {
		worker().leaveChannel(config().mChannel);
		worker().preview(false, null, 0);
	}

	/**
	 * The reply is handled in 20106, which joins the channel only when the server returns result
	 * 0.
	 */
	private void requestJoinKey() {
		ApiService.getInstance().joinVideo(channelName, new HttpCallback() {

			@Override
			public void onSuccess(String obj) {
				uiHandler.obtainMessage(20106, obj)
						.sendToTarget();
			}
		});
	}

	@OnClick({ R.id.img_close, R.id.refuseImg, R.id.local_video_view_container,
			R.id.chargeBtn, R.id.switchImg, R.id.giftImg })
	public void btnClickListener(View view) {
		switch (view.getId()) {
		case R.id.chargeBtn:
			intentActivity(AccountActivity.class, String.valueOf(deposit));
			break;
		case R.id.switchImg:
			rtcEngine().switchCamera();// 摄像头翻转
			break;
		case R.id.img_close:
			confirmHangUp();
			break;
		case R.id.refuseImg:
			// After the answer this ends and bills the call; before it, this withdraws the invite.
			if (callAnswered) {
				endCall();
			} else {
				refuseCall();
			}
			break;
		case R.id.giftImg:
			layoutGiftList(3);
			giftbottomLayout.setVisibility(View.VISIBLE);
			break;
		// Rebuilds both containers with the remote and local views swapped, using the tag to know
		// the current layout.
		case R.id.local_video_view_container:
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
		}
	}

	/**
	 * Both outcomes post 20108, and the failure path passes "err", so 20108 always runs and closes
	 * the screen through handleCallFailure.
	 */
	private void refuseCall() {
		ApiService.getInstance().cancelVideo(channelName, new HttpCallback() {

			@Override
			public void onSuccess(String obj) {
				uiHandler.obtainMessage(20108, obj)
						.sendToTarget();
			}

			@Override
			public void onFailure(Map<String, ?> exception) {
				uiHandler.obtainMessage(20108, "err")
						.sendToTarget();
			}
		});
	}

	/*************************** Activity生命周期 ******************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key never leaves directly; it asks for confirmation first.
			confirmHangUp();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (giftWholeLayout.getVisibility() == View.VISIBLE) {
			giftWholeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Tears down everything initUIandEvent set up: timer, receiver, ring sound, channel and
		// signalling handler.
		super.onDestroy();
		removeCallTimer();
		DialogUtils.dismissLoading();
		noMoneyReceiver.clearListener();
		if (noMoneyReceiver != null)
			unregisterReceiver(noMoneyReceiver);
		ringPlayer.stopSound(1);
		ringPlayer = null;
		worker().getRtcEngine().leaveChannel();
		AgoraOnlySignal.getInstance().removeHandler();
		if (yuvEnhancer != null) {
			yuvEnhancer.StopPreProcess();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	/**
	 * True while the screen is resumed and false after deInitUIandEvent; 20103 checks it before
	 * showing a dialog.
	 */
	public static volatile boolean isActive = false;

	@Override
	public void onForbidCutdown() {
		super.onForbidCutdown();
		endCall();
	}

	/**
	 * Reschedules itself every second once the peer's first frame has arrived.
	 */
	class CallTimer implements Runnable {

		@Override
		public void run() {
			LogUtils.logDebug("renewKeyTime",new Date().getTime()+"|"+callStartTime);
			// Whole seconds since callStartTime, which is set when the peer's first frame arrives;
			// e.g. 125400 ms gives 125. Negative values are clamped to 0 below.
			callSeconds = (int) (new Date().getTime() - callStartTime) / 1000;
			LogUtils.logDebug("renewKeyTime", ""+callSeconds);
			 if (callSeconds < 0){
			 callSeconds = 0;
			 }
			// It reposts before sending tick 2, so removeCallTimer is the only way to stop the
			// chain.
			callHandler.postDelayed(this, 1000);
			callHandler.sendEmptyMessage(2);
			if (callSeconds == 6) {
				startTransAnimation(warnTv);
			}
			// Fires at 59, 119, 179 seconds and so on, one second before each minute boundary (119
			// % 60 = 59). The zero check keeps it from firing before timing starts.
			if (callSeconds > 0 && callSeconds % 60 == 59) {
				renewKey();
				startTransAnimation(warnTv);
			}
		}
	}

	/**
	 * Counts seconds while the invite waits for an answer; message 1 receives the count and
	 * cancels the call after 30.
	 */
	class IdleTimer implements Runnable {

		private int counter = 0;

		@Override
		public void run() {
			callHandler.postDelayed(this, 1000);
			Message obtain = callHandler.obtainMessage(1);
			obtain.arg1 = counter;
			obtain.sendToTarget();
			counter++;
		}
	}

	/**
	 * Stops every timer, then closes the screen. The summary screen opens only for an answered
	 * call.
	 */
	private void finishCall() {
		if (giftCleanTimer != null) {
			giftCleanTimer.cancel();
		}
		giftQueueTimer.cancel();
		removeIdleTimer();
		removeCallTimer();
		finish();
		if (callAnswered) {
			Intent intent = new Intent(this, CallingEnd.class);
			intent.putExtra("calltype", MyApplication.getAccount().getAuth());
			intent.putExtra("calltime", timeTv.getText().toString());
			if (MyApplication.getAccount().getAuth() == 2) {
				// If the server sent no gift value, the received gift diamonds are used times ten;
				// for example, an extraCharge of 15 gives 150.
				if(giftCandy == 0 && extraCharge > 0){
					giftCandy = extraCharge*10;
				}
				intent.putExtra("giftCandy", giftCandy);
				intent.putExtra("videoCandy", videoCandy);
			} else {
				intent.putExtra("portrait", broadcaster.getPortrait());
				intent.putExtra("nickname", broadcaster.getNickname());
				// The caller's cost is the sent gifts plus every started minute, counted with 2
				// extra seconds. For example, 125 s at 20 per minute with 30 sent gives
				// (127/60+1)*20+30 = 90, and 58 s gives (60/60+1) = 2 minutes.
				int perCharge = broadcaster.getChargeValues();
				if (perCharge > 0) {
					intent.putExtra("diamonds",
							sentGiftDiamonds
									+ (((callSeconds + 2) / 60 + 1) * perCharge));
				} else {
					intent.putExtra("diamonds", 0);
				}
			}
			startActivity(intent);
		}
	}

	/**
	 * Sets the field to null so repeated calls do nothing, and so 20103 knows it may start a new
	 * countdown.
	 */
	private void removeIdleTimer() {
		if (idleTimer != null) {
			callHandler.removeCallbacks(idleTimer);
			idleTimer = null;
		}
	}

	private void removeCallTimer() {
		if (callTimer != null) {
			callHandler.removeCallbacks(callTimer);
			callTimer = null;
		}
	}

	/**
	 * The reply goes to broadcasterInfoCallback; an empty id sends no request.
	 */
	private void fetchBroadcasterInfo(String broadcasterId) {
		if (TextUtils.isEmpty(broadcasterId))
			return;
		ApiService.getInstance().getUser(broadcasterId,
				broadcasterInfoCallback);
	}

	HttpCallback broadcasterInfoCallback = new HttpCallback() {

		@Override
		public void onSuccess(String response) {
			// A null body is treated like a failure and posted as 100014, which ends and closes
			// the call.
			if (response != null)
				uiHandler.obtainMessage(
						100010, response)
						.sendToTarget();
			else
				uiHandler
						.sendEmptyMessage(100014);
		}

		@Override
		public void onFailure(Map<String, ?> exception) {
			uiHandler.sendEmptyMessage(100014);
		}
	};

	HttpCallback joinEndCallback = new HttpCallback() {

		@Override
		public void onSuccess(String response) {
			// Video and gift values are kept only on result 0 with data and read later by finishCall
			// for auth 2. 10305 is sent even on failure or an unparsable reply, so the screen still
			// closes.
			JoinEndModel model = GsonUtils.fromJson3(response, JoinEndModel.class);
			if (model != null && model.getResult() == 0 && model.getData() != null) {
				videoCandy = model.getData().getVideo();
				giftCandy = model.getData().getGift();
			}
			uiHandler.obtainMessage(10305, response).sendToTarget();
		}

		@Override
		public void onFailure(Map<String, ?> exception) {
			uiHandler.obtainMessage(10305).sendToTarget();
		}
	};

	@Override
	protected int layoutRes() {
		return R.layout.activity_calling_chat;
	}

	/**
	 * Handles the HTTP replies posted to uiHandler. Each case parses msg.obj with
	 * GsonUtils.fromJson3 and treats a null parse as a failed request.
	 */
	@Override
	public void doHandler(Message msg) {
		String response;
		Gifts gift;
		SendGiftResult sendResult;
		String gifName;
		JoinKeyResult key;
		BaseResult result;
		switch (msg.what) {
		case 10305:
			// The peer is told the call ended only when it did not refuse; teardown runs in every
			// case.
			if (!isCutDown) {
				notifyCallEnded(String.valueOf(peerUid));
				onCallEnded();
			}
			leaveAgoraChannel();
			removeIdleTimer();
			removeCallTimer();
			finishCall();
			break;
		case 20103:
			ChannelResult channelResult = GsonUtils.fromJson3((String) msg.obj,
					ChannelResult.class);
			if (channelResult != null) {
				// Result 0 stores the channel in the engine config and prefs, invites the peer
				// with this account as JSON, and starts the idle countdown once.
				int code = channelResult.getResult();
				switch (code) {
				case 0:
					channelName = channelResult.getData().getChannel();
					config().mChannel = channelName;
					PrefsManager.getInstance().putString("channel",
							channelName);
					AgoraOnlySignal
							.getInstance()
							.InviteUser(
									channelName,
									String.valueOf(peerUid),
									GsonUtils.toJson(MyApplication
											.getAccount()));
					if (idleTimer == null) {
						idleTimer = new IdleTimer();
						callHandler.postDelayed(idleTimer, 1000);
					}
					break;
				case 8:
					// Result 8 shows a buy prompt only while the screen is resumed. Both buttons
					// end the call, and confirm also opens the account screen with "0".
					if(isActive){
						DialogUtils.showConfirmDialog(this,
								R.string.prompt_buy,
								R.string.dialog_buy_diamond,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										endCall();
										intentActivity(AccountActivity.class, "0");
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										endCall();
									}
								});
					}
					break;
				default:
					endCall();
					showToastMSg(channelResult.getMessage());
				}
			} else {
				showToastMSg(getString(R.string.request_net_err));
			}
			break;
		case 100010:
			response = (String) msg.obj;
			BroadcasterInfoResult infoResult = GsonUtils.fromJson3(response,
					BroadcasterInfoResult.class);
			// A refused, empty or unparsable reply abandons the call as a busy broadcaster does:
			// no channel exists yet.
			if (infoResult != null && infoResult.getResult() == 0) {
				if (infoResult.getData() == null) {
					handleCallFailure();
				} else {
					broadcaster = infoResult.getData();
					if (nameTv != null) {
						if(infoResult.getData().getNickname() != null){
							nameTv.setText(infoResult.getData().getNickname());
						}
					}
					// A broadcaster in state 2 is reported busy and the call is abandoned. Any
					// other state goes on to start the call and invite.
					if(broadcaster.getState() != 2){
						fetchChannel();
					}else{
						showToastMSg(getResources().getString(R.string.is_busy));
						handleCallFailure();
					}
				}
			} else {
				handleCallFailure();
			}
			break;
		case 100014:
			// The profile request failed or returned nothing, so the call is ended and the screen
			// closed at once.
			endCall();
			finishCall();
			showToastMSg(getResources().getString(R.string.quit_by_net));
			break;
		case 20102:
			// A gift from the peer is shown. In a free call its diamonds add to extraCharge, which
			// finishCall may use for the summary.
			gift = (Gifts) msg.obj;
			showGiftItem(gift.getUid() + ":2", gift, 2, true);
			if (isFreeCall) {
				jingbiLayout.setVisibility(View.VISIBLE);
				extraCharge += gift.getDiamonds();
				int perCharge = MyApplication.getAccount().getChargeValues();
				if (perCharge > 0) {
					updateJingbi(callSeconds, perCharge);
				}
			}
			break;
		case 20104:
			response = (String) msg.obj;
			JoinKeyResult keyResult = GsonUtils.fromJson3(response,
					JoinKeyResult.class);
			// A successful renewal hands the new key to the engine and refreshes the stored and
			// shown balances; any other reply ends the call.
			if (keyResult != null && keyResult.getResult() == 0) {
				String mKey = keyResult.getData().getKey();
				worker().getRtcEngine().renewToken(mKey);
				PrefsManager.getInstance().putInt("diamond",
						keyResult.getData().getDeposit());
				applyJoinKey(keyResult.getData());
			} else {
				endCall();
			}
			break;
		case 20105:
			removeCallTimer();
			endCall();
			break;
		case 20106:
			response = (String) msg.obj;
			key = GsonUtils.fromJson3(response,
					JoinKeyResult.class);
			// The key and deposit are stored before joining channelName with this user's uid, and
			// the refuse controls are hidden once joined.
			if (key != null && key.getResult() == 0) {
				String mKey = key.getData().getKey();
				PrefsManager.getInstance().putString("joinKey",
						mKey);
				PrefsManager.getInstance().putInt("diamond",
						key.getData().getDeposit());
				JoinKey data = key.getData();
				worker().joinChannel(channelName, config().mUid);
				applyJoinKey(data);
				refuseLayout.setVisibility(View.GONE);
			}
			break;
		case 20108:
			try {
				result = GsonUtils.fromJson3(
						(String) msg.obj, BaseResult.class);
				// The signalling invite is withdrawn only if the server accepted the cancel and a
				// channel exists; the screen closes either way.
				if(result != null && result.getResult() == 0 && !TextUtils.isEmpty(channelName)){
					AgoraOnlySignal.getInstance().cutDownInvite(channelName, ""+peerUid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handleCallFailure();
			break;
		case 20107:
			sendResult = GsonUtils.fromJson3(
					(String) msg.obj, SendGiftResult.class);
			if (sendResult != null) {
				// Result 0 shows the sent gift, messages the receiver uid returned by the server,
				// and adds to sentGiftDiamonds for the summary. Result 8 offers a recharge, and
				// any other code shows the server message.
				int sendCode = sendResult.getResult();
				switch (sendCode) {
				case 0:
					gifName = msg.getData().getString("gift");
					gift = GsonUtils.fromJson3(gifName,
							Gifts.class);
					if (gift != null) {
						LogUtils.logDebug("giftuid:", gift.toString());
						showGiftItem(gift.getUid() + ":1", gift, 1, true);
						sendGiftMessage(gift,sendResult.getData().getUid());
						sentGiftDiamonds += gift.getDiamonds();
					}
					deposit = sendResult.getData().getDeposit();
					MyApplication.getAccount().setDeposit(deposit);
					banlanceTv.setText(String.valueOf(deposit));
					break;
				case 8:
					DialogUtils.showConfirmDialog(this, R.string.prompt_buy,
							R.string.not_enough_pay,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									intentActivity(AccountActivity.class, "0");
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					break;
				default:
					showToastMSg(sendResult.getMessage());
				}
			} else {
				showToastMSg(getString(R.string.request_net_err));
			}
			break;
		}
	}
	
	/**
	 * Refreshes both balance views and the account deposit from a join or renew key. A sustain
	 * value of -1 skips its check. A broadcaster value of 2 or less shows its formatted time and
	 * plays the charge animation, and an own value of 1 or less shows a warning.
	 */
	private void applyJoinKey(JoinKey key) {
		if (key != null) {
			int broadcasterBalance = key.getSustain();
			int ownBalance = key.getPeerSustain();
			deposit = key.getDeposit();
			String balance = deposit+"";
			balanceTv.setText(String.format(getResources().getString(R.string.my_count2), balance));
			MyApplication.getAccount().setDeposit(deposit);
			banlanceTv.setText(balance);
			try {
				if(broadcasterBalance != -1 && broadcasterBalance <= 2){
					String time = AppUtils.formatBroadcastTime(broadcasterBalance);
					time = String.format(getResources().getString(R.string.video_chat_time), time);
					claatimeTv.setText(time);
					playChargeAnimation();
				}
				if(ownBalance != -1 && ownBalance <= 1){
					showToastMSg(getResources().getString(R.string.short_one_mintues));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// In a free call the earnings view is shown, and it is refreshed only when the
				// account has a positive per-minute charge.
				if (isFreeCall) {
					jingbiLayout.setVisibility(View.VISIBLE);
					int perCharge = MyApplication.getAccount()
							.getChargeValues();
					if (perCharge > 0) {
						updateJingbi(callSeconds, perCharge);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	public void onKeyboardHidden(int dialerHeight) {
		super.onKeyboardHidden(dialerHeight);
	}

	@Override
	public void onKeyboardShown(int dialerHeight) {
		super.onKeyboardShown(dialerHeight);
	}

	/**
	 * Confirming ends a running call or withdraws an unanswered invite; cancel does nothing.
	 */
	private void confirmHangUp() {
		DialogUtils.showConfirmDialog(this, true, R.string.prompt,
				R.string.loginout_chat, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callAnswered) {
							endCall();
						} else {
							refuseCall();
						}
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * Writes a missed-call record only if the call was never answered. The screen closes 200 ms
	 * later, after the idle countdown is stopped.
	 */
	private void handleCallFailure() {
		if (!callAnswered) {
			recordMissedCall();
		}
		callHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				removeIdleTimer();
				finishCall();
			}
		}, 200);
	}

	private NoEnouthMoneyReceiver noMoneyReceiver;

	/**
	 * Listens for the "no_enouth_money" broadcast; confirming its dialog stops the idle countdown
	 * and ends the call.
	 */
	private void registerNoMoneyReceiver() {
		noMoneyReceiver = new NoEnouthMoneyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("no_enouth_money");
		registerReceiver(noMoneyReceiver, filter);
		noMoneyReceiver.setListener(new NoEnouthMoneyReceiver.NoMoneyListener() {

			@Override
			public void onNoMoney() {
				DialogUtils.showConfirmDialog(
						CallingChatActivity.this,
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.custom_not_enough),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								removeIdleTimer();
								endCall();
							}
						});
			}
		});
	}

	@Override
	public void onGiftSelected(Gifts gift) {
		super.onGiftSelected(gift);
		if(gift == null)
			return;
		// A null gift is ignored; otherwise one unit is sent to the peer.
		sendGift(gift, peerUid, 1);
	}

	/**
	 * The gift is serialised into the message bundle so that 20107 can show it and count its
	 * diamonds once the server replies.
	 */
	private void sendGift(final Gifts gift, String peerUid, int count) {
		ApiService.getInstance().sendGift(String.valueOf(gift.getUid()),
				peerUid, String.valueOf(count), new HttpCallback() {

					@Override
					public void onSuccess(String obj) {
						Message msg = new Message();
						msg.what = 20107;
						msg.obj = obj;
						Bundle value = new Bundle();
						value.putString("gift", GsonUtils.toJson(gift));
						msg.setData(value);
						uiHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 未接听时在聊天记录中写入未接通提示
	 */
	protected void recordMissedCall() {
		String msg = getString(R.string.call_miss1);
		MessageFactory.createChatRecordFromText(String.valueOf(peerUid), msg);
	}

	@Override
	public void onGiftBroadcast(String guid) {
		super.onGiftBroadcast(guid);
		// Only a result 0 with data is posted to 20102; other replies are dropped.
		ApiService.getInstance().getGift(guid, new HttpCallback() {
			
			@Override
			public void onSuccess(String obj) {
				LogUtils.logDebug("礼物状态：", obj);
				GiftInfoResult result = GsonUtils.fromJson3(obj, GiftInfoResult.class);
				if(result != null && result.getResult() == 0){
					if(result.getData() != null){
						uiHandler.obtainMessage(20102, result.getData()).sendToTarget();
					}
				}
			}
		});
	}
}
