/*
 * Wraps the Agora signaling client as one shared instance that logs in, sends peer messages and
 * call invitations, and turns the client's callbacks into app actions. `init` stores the Context,
 * builds the client from the app id kept in preferences and registers a single callback object, so
 * it must run before `login`, `sendMessage` or any invite method, since they all use `m_agoraAPI`.
 * Incoming invites are refused while another call is being set up or a call screen is showing;
 * otherwise they open `RemoteVideoCallActy`. Send results update the stored `ChatRecord` and are
 * broadcast, received messages are saved through `MessageFactory` or `ChatRecordDao` and announced
 * by broadcast, and call answers reach the Handler, listener and login callback that screens
 * register.
 */
package com.weltatra.yizhiliao.model.agora;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.CallingChatActivity;
import com.weltatra.yizhiliao.activity.RemoteVideoCallActy;
import com.weltatra.yizhiliao.activity.VideoChatAnchorActivity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.callback2.ResultListener;
import com.weltatra.yizhiliao.callback2.StatusListener;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraOnlySignal {

	/**
	 * Set by `init` and used by the callbacks to start activities, send broadcasts and read string
	 * resources; it stays null until `init` runs.
	 */
	private Context context;

	/**
	 * Only one login callback is kept and a later call replaces it; it gets `onProgress` on login
	 * success, `onStatus` on login failure and `onError` on logout.
	 */
	public void setLoginCallback(StatusListener loginCallback) {
		this.loginCallback = loginCallback;
	}

	/**
	 * After this, login, logout and login-failure events still arrive but reach no listener.
	 */
	public void releaseLoginCallback() {
		if (loginCallback != null)
			loginCallback = null;
	}

	/**
	 * The Handler gets `MSG_RECEIVE_CALL`, with the peer account as `obj`, when an invite is
	 * accepted, and `MSG_REFUSE_CALL` when it is refused; while it is null those events are only
	 * logged or dropped.
	 */
	public void setMyHandler(Handler mHandler) {
		this.myHandler = mHandler;
	}
	public void removeHandler() {
		if (myHandler != null)
			myHandler = null;

	}
	public StatusListener loginCallback;// 登录回调
	private Handler myHandler;


	/**
	 * Called with the channel id and peer account when the peer ends an invitation; while it is
	 * null the event is ignored.
	 */
	public ResultListener endByPeerListener;

	public void setEndByPeerListener(ResultListener endByPeerListener) {
		this.endByPeerListener = endByPeerListener;
	}

	/**
	 * Each key and value goes into one JSON object, so a repeated key keeps only its last value,
	 * and an empty list yields an empty object. A `JSONException` stops the loop, is printed, and
	 * the pairs added so far are still returned.
	 */
	public String getPostParams(List<Params> params) {

		JSONObject job = new JSONObject();

		try {
			for (Params p : params) {
				job.put(p.getKey(), p.getValues());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return job.toString();

	}

	public AgoraOnlySignal() {

	}

	/**
	 * The order matters: `initCallback` calls `callbackSet` on `m_agoraAPI`, which `initAgoraApi`
	 * must create first.
	 */
	public void init(Context context) {
		this.context = context;
		initAgoraApi();
		initCallback();
	}

	/**
	 * These are the `what` codes posted to `myHandler` from the invite callbacks below.
	 */
	public final static int MSG_RECEIVE_CALL = 100;// 接受音频通话
	public final static int MSG_REFUSE_CALL = 101;
	public final static int MSG_END_BY_PEER = 102;
	/**
	 * `initAgoraApi` fills this from preferences, and `login` passes it again, so `login` depends
	 * on `init` having run.
	 */
	private static String AGORA_APPID = "";
	/**
	 * These are the Intent extra keys that `startVideoCall` uses for the channel id and the
	 * caller's uid.
	 */
	public final static String ACCOUNT = "accountId";
	public final static String CHANNEL = "channel";

	/**
	 * The instance is created when the class loads and is shared by `getInstance` and `reLogin`.
	 */
	private static AgoraOnlySignal instance = new AgoraOnlySignal();
	/**
	 * This is true only while the user-info request in `loadCallUserInfo` is pending; any invite
	 * that arrives in that window is refused.
	 */
	private static boolean isCall; // audio or video 正在通话标记

	/**
	 * 初始化agoraApi
	 */
	private void initAgoraApi() {
		AGORA_APPID = PrefsManager.getInstance().getString("AGORA_APPID");
		m_agoraAPI = AgoraAPIOnlySignal.getInstance(context, AGORA_APPID);
	}

	/**
	 * 登录
	 */

	public void login(String account, String token) {
		
		// The outcome comes back later through `onLoginSuccess` or `onLoginFailed` in
		// `initCallback`, not from this call.
		m_agoraAPI.login2(AGORA_APPID, account, token, 0, "", 60, 5);
		
	}

	/**
	 * 退出登录
	 */
	public void loginOut() {

		m_agoraAPI.logout();

	}

	/**
	 * 获取在线状态
	 */
	public boolean isOnline() {
		// The client reports its state as an int, and only the value 1 counts as online.
		if (m_agoraAPI.isOnline() == 1) {

			return true;
		} else {
			return false;
		}
	}

	private AgoraAPIOnlySignal m_agoraAPI;

	/**
	 * 发送点对点消息
	 */
	public void sendMessage(String peerId, String message, String messageID) {

		// When offline, the message is not handed to the client, queued or retried; `reLogin` only
		// starts a new login, so this messageID gets no send-result callback.
		if (isOnline()) {
			m_agoraAPI.messageInstantSend(peerId, 0, message, messageID);
		} else {
			reLogin();
		}
	}

	/**
	 * 重新登録
	 */
	public void reLogin() {
		// The account id and token come from preferences written elsewhere, so an empty or stale
		// token makes this login fail through `onLoginFailed`.
		String accountId = PrefsManager.getInstance().getString("my_userid");
		String token = PrefsManager.getInstance().getString("token");

		AgoraOnlySignal.getInstance().login(accountId, token);

	}

	/**
	 * As shown, `instance` is created at class load and is never set back to null, so this always
	 * returns that one object.
	 */
	public static AgoraOnlySignal getInstance() {
		if (instance == null) {
			instance = new AgoraOnlySignal();
		}

		return instance;
	}

	/**
	 * The overload with `extra` uses `channelInviteUser2`; the receiving side's `onInviteReceived`
	 * parses that extra as a `Broadcaster` so it can skip the user-info request.
	 */
	public void InviteUser(String channelName, String peer) {
		m_agoraAPI.channelInviteUser(channelName, peer, 0);
	}

	public void InviteUser(String channelName, String peer, String extra) {
		m_agoraAPI.channelInviteUser2(channelName, peer, extra);
	}

	/**
	 * 拒绝
	 */
	public void inviteRefuse(String channelID, String peer) {
		// Besides explicit refusals, `onInviteReceived` uses this to turn away invites while busy.
		m_agoraAPI.channelInviteRefuse(channelID, peer, 0, "");
	}

	/**
	 * 接受
	 */
	public void InviteAccept(String channelID, String peer) {
		m_agoraAPI.channelInviteAccept(channelID, peer, 0, "");
	}

	/**
	 * 取消呼叫
	 */
	public void cutDownInvite(String channelID, String peer) {
		/**
		 * 挂断电话
		 */
		m_agoraAPI.channelInviteEnd(channelID, peer, 0);
	}

	/**
	 * 加載對方用戶信息
	 * 
	 * @param uid
	 * @param channel
	 */
	private void loadCallUserInfo(String uid, final String channel) {
		// The flag is set before the request so that concurrent invites are refused, and both
		// outcomes clear it.
		isCall = true;

		ApiService.getInstance().getUserInfo(uid, new HttpCallback() {
			@Override
			public void onFailure(Map<String, ?> headers) {
				isCall = false;
			}

			@Override
			public void onSuccess(String json) {
				isCall = false;
				// A null parse result or a nonzero result code ends here, so no call screen opens
				// and the invite is neither accepted nor refused from this side.
				BroadcasterInfoResult result = GsonUtils.fromJson3(json, BroadcasterInfoResult.class);
				if (result == null)
					return;
				if (result.getResult() == 0) {
					LogUtils.logError("主播信息：", json);
					startVideoCall(channel, result.getData());
				}
			}
		});
	}

	private void startVideoCall(String channel, Broadcaster broadcaster) {
		// `FLAG_ACTIVITY_NEW_TASK` lets a non-Activity context start the screen, and `CLEAR_TOP`
		// drops activities above an existing `RemoteVideoCallActy` in that task.
		Intent intent = new Intent(context, RemoteVideoCallActy.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(CHANNEL, channel);
		// `ACCOUNT` carries the broadcaster's uid taken from the profile, not the signaling
		// account that sent the invite.
		intent.putExtra(ACCOUNT, broadcaster.getUid()); // 关键
		Bundle bundle = new Bundle();
		bundle.putSerializable("Object_data", broadcaster);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void initCallback() {
		m_agoraAPI.callbackSet(new NativeAgoraAPI.CallBack() {
			// 登陆成功回调
			@Override
			public void onLoginSuccess(int uid, int fd) {

				// The login callback's `onProgress` slot receives the uid and fd of a successful
				// login.
				if (loginCallback != null)
					loginCallback.onProgress(uid, fd);

			}

			@Override
			public void onLog(String txt) {
				LogUtils.logInfo("agora", txt);
			}

			@Override
			public void onInviteReceivedByPeer(String channelID, String account, int uid) {
				LogUtils.logError("agora", "--onInviteReceivedByPeer->>");
			}

			@Override
			public void onInviteReceived(String channelID, String account, int uid, String extra) {
				LogUtils.logError("agora","我已经收到呼叫了------》》》》"+extra);
				// The invite is refused as busy if a user-info lookup is pending or if any of the
				// three call screens reports itself visible or active.
				if (isCall || RemoteVideoCallActy.isForeground || VideoChatAnchorActivity.resumed || CallingChatActivity.isActive) {
					inviteRefuse(channelID, account);
					return;
				}

				// If the invite extra already carries a broadcaster with a uid, the call screen
				// opens at once. An empty or uid-less extra falls back to the getUserInfo request.
				if (!TextUtils.isEmpty(extra)) {
					Broadcaster broadcaster = GsonUtils.fromJson3(extra, Broadcaster.class);
					if (broadcaster != null && broadcaster.getUid() != null) {
						startVideoCall(channelID, broadcaster);
					} else {
						loadCallUserInfo(account, channelID);
					}
				} else {
					loadCallUserInfo(account, channelID);
				}

			}

			/**
			 * 呼叫成功 （返回频道名和呼叫方信息）
			 */
			@Override
			public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
				LogUtils.logError("agora", "--onInviteAcceptedByPeer->>");
				if (myHandler != null) {

					// The accepting peer's account goes in `obj` so the screen knows who answered.
					Message msg = myHandler.obtainMessage(MSG_RECEIVE_CALL);
					msg.obj = account;
					msg.sendToTarget();
				}
			}

			// 呼叫被拒绝
			@Override
			public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
				// This is the only invite callback wrapped in a catch, so any exception while
				// posting the refusal message is printed instead of propagating.
				try {
					if (myHandler != null) {
						Message msg = myHandler.obtainMessage(MSG_REFUSE_CALL);
						msg.sendToTarget();
					}else{
						LogUtils.logError("agro", "-->>>+ 为空") ;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onInviteFailed(String channelID, String account, int uid, int errCode, String extra) {
				// A failed invitation is only logged; neither the Handler nor any listener hears
				// about it.
				LogUtils.logError("agora", "----onInviteFailed---" + errCode);

			}

			// 挂断通话
			@Override
			public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {

				// The listener gets the channel and account so the screen can check which call
				// ended.
				if (endByPeerListener != null) {
					endByPeerListener.onResult(channelID, account);
				}

			}

			@Override
			public void onInviteEndByMyself(String channelID, String account, int uid) {
				LogUtils.logError("arge", "--onInviteEndByMyself-->>");
			}

			@Override
			public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgSort,
					String content) {

			}

			@Override
			public void onMessageSendError(String messageID, int ecode) {

				LogUtils.logError("agora", "onMessageSendError-->" + messageID);

				// A send state of 1 marks a failed record and 0 a sent one, as in
				// `onMessageSendSuccess`; an unknown messageID changes nothing.
				ChatRecord record = ChatRecordDao.getInstance().getByMessageId(messageID);
				if (record != null) {
					record.setSendState(1);
					ChatRecordDao.getInstance().update(record);

					// The failure broadcast goes out only while openChatUid is non-empty, which
					// marks a chat page as showing.
					if (!AppUtils.openChatUid.equals("")) { // 聊天页面在上面

						Intent tintent = new Intent();
						tintent.setAction("send_message_OUT");
						tintent.putExtra("uid", record.getUid());
						tintent.putExtra("msgid", record.getMessageID());
						tintent.putExtra("state", 1);
						context.sendBroadcast(tintent);

					}

				}
			}

			@Override
			public void onMessageSendSuccess(String messageID) {

				LogUtils.logError("agora", "onMessageSendSuccess-->" + messageID);

				ChatRecord record = ChatRecordDao.getInstance().getByMessageId(messageID);

				if (record != null) {
					String extra = record.getExtra();
					// Records tagged as robot chat keep their state and trigger no broadcast.
					if (extra != null && extra.equals("tag_chat_robot")) {
						return;
					}

					// Unlike the error path, this success broadcast goes out whether or not a chat
					// page is open, and the record is marked read as well as sent.
					record.setSendState(0);
					record.setReadState(1);
					Intent tintent = new Intent();
					tintent.setAction("send_message_OUT");
					tintent.putExtra("uid", record.getUid());
					tintent.putExtra("msgid", record.getMessageID());
					tintent.putExtra("state", 0);
					context.sendBroadcast(tintent);
					ChatRecordDao.getInstance().update(record);
				}
			}

			/**
			 * 收到消息
			 */
			@Override
			public void onMessageInstantReceive(String account, int uid, String msg) {
				LogUtils.logError("agora", "onMessageInstantReceive-->" + account + msg);
				Intent intent;
				try {
					// A malformed body ends in the `JsonSyntaxException` catch, while a body
					// without a message part returns early.
					com.weltatra.yizhiliao.entity.Message message = GsonUtils.fromJson3(msg, com.weltatra.yizhiliao.entity.Message.class);
					if (message == null || message.getMessage() == null)
						return;

					MessageBase mb = message.getMessage();
					String messageId = mb.getMessageID();

					// A messageID of "-1" marks events that are never stored: "call-end" sends the
					// `no_enouth_money` broadcast, and "gift" sends its content on
					// `gift_broadcast` unless its request is also "-1".
					if (messageId.equals("-1")) { // 预设臨時ID
						String event = mb.getEvent();
						if (event == null)
							return;
						if (event.equals("call-end")) {//被主播端挂断
							intent = new Intent();
							intent.setAction("no_enouth_money");
							context.sendBroadcast(intent);
						} else if (event.equals("gift")) {
							String request = mb.getRequest();
							if (request != null && request.equals("-1")) {
								return;
							}

							String text = mb.getContent();
							// 执行动效动画
							intent = new Intent();
							intent.putExtra("intend_data", text);
							intent.setAction("gift_broadcast");
							context.sendBroadcast(intent);
						}

					} else {
						String request = mb.getRequest();
						// A null request marks an ordinary chat message, which is saved and
						// announced; the main screen is told as well unless this sender's chat is
						// the one open.
						if (request == null) { // 普通文本消息
							MessageFactory.saveAndSend(account, mb, 0, false);
							intent = new Intent();
							intent.setAction("receive_message");
							context.sendBroadcast(intent);
							
							if (!AppUtils.openChatUid.equals(account)) {
								intent = new Intent();
								intent.setAction("main_activity_receive");
								context.sendBroadcast(intent);
							}

						}

						else {
							// For request "-3", only a "gift" event is saved, as a type 8 message
							// with localized text and any image, but both broadcasts go out for
							// every non-null event.
							if (request.equals("-3")) { // 礼物消息
								String event = mb.getEvent();
								if (event == null)
									return;
								if (event.equals("gift")) {
									MessageBase base = MessageFactory.createMessage(8,
											context.getString(R.string.recv_gift_message, mb.getContent()), mb.getTime());
									if (mb.getImage() != null && !TextUtils.isEmpty(mb.getImage())) {
										base.setImage(mb.getImage());
									}
									MessageFactory.saveAndSend(account, base, 0, false);
								}
								if (!AppUtils.openChatUid.equals(account)) { // 聊天页面在上面
									Intent tintent = new Intent();
									tintent.setAction("main_activity_receive");
									context.sendBroadcast(tintent);
								}

								intent = new Intent();
								intent.setAction("receive_message");
								context.sendBroadcast(intent);
							} else if (request.equals("-4")) {

								// For request "-4", a system-push record is stored straight
								// through `ChatRecordDao` as read, with chat type 1 and no
								// broadcast; any other request value is ignored.
								ChatRecord chatRecord = new ChatRecord();
								String content = mb.getContent() + context.getResources().getString(R.string.system_push);
								chatRecord.setLtime(mb.getTime());
								chatRecord.setMessageID(messageId);
								chatRecord.setUid(account);
								chatRecord.setMessage(content);
								chatRecord.setReadState(1);
								chatRecord.setChatType(1);
								ChatRecordDao.getInstance().save(chatRecord);
							}

						}
					}

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String name, int ecode, String desc) {

				// Client errors are only logged and reach no listener.
				LogUtils.logError("argo", "---onError->" + name + "---+" + ecode + "-->" + desc);
			}

			// This callback and the rest below are needed to implement `NativeAgoraAPI.CallBack`
			// but have empty bodies, so attribute, channel, app-message and reconnect events do
			// nothing here.
			@Override
			public void onUserAttrResult(String account, String name, String value) {

			}

			@Override
			public void onUserAttrAllResult(String account, String value) {

			}

			@Override
			public void onQueryUserStatusResult(String name, String status) {

			}

			@Override
			public void onMessageAppReceived(String msg) {

			}

			@Override
			public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {

			}

			@Override
			public void onChannelAttrUpdated(String channelID, String name, String value, String type) {

			}

			@Override
			public void onMsg(String channelID, String account, String msg) {

			}

			@Override
			public void onChannelUserJoined(String account, int uid) {

			}

			@Override
			public void onChannelUserLeaved(String account, int uid) {

			}

			@Override
			public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {

			}

			@Override
			public void onChannelJoinFailed(String channelID, int ecode) {

			}

			@Override
			public void onChannelLeaved(String channelID, int ecode) {

			}

			@Override
			public void onChannelUserList(String[] accounts, int[] uids) {

			}

			@Override
			public void onLogout(int ecode) {
				// A logout reaches the login callback's `onError` with the code, while a login
				// failure goes to `onStatus`.
				if (loginCallback != null) 
					loginCallback.onError(ecode);

			}

			@Override
			public void onLoginFailed(int ecode) {

				if (loginCallback != null) 
					loginCallback.onStatus(ecode);

			}

			@Override
			public void onReconnecting(int nretry) {

			}

			@Override
			public void onReconnected(int fd) {

			}

		});

	}
}
