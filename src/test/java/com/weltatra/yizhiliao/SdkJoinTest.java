package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltatra.yizhiliao.activity.RemoteVideoCallActy;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.callback2.StatusListener;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.rongcloud.RongMessageHub;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.openvcall.model.AGEventHandler;
import io.agora.openvcall.model.WorkerThread;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK stand-ins as the app's own classes join them, with a second client playing the peer. */
@RunWith(RobolectricTestRunner.class)
public class SdkJoinTest {

    private Application app;
    /** Everything the peers and the app's listeners heard, in order. */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance().putString("my_userid", "2001");
        ChatRecordDao.getInstance().deleteAll();
    }

    private void await(String event) {
        TestSupport.waitUntil(() -> events.contains(event));
    }

    private ChatRecord stored(String messageId) {
        return ChatRecordDao.getInstance().getByMessageId(messageId);
    }

    @Test
    public void agoraSignalLoginMessagesAndInvites() {
        AgoraOnlySignal signal = AgoraOnlySignal.getInstance();
        signal.init(app);
        signal.setLoginCallback(new StatusListener() {
            public void onStatus(int type) {
                events.add("login failed");
            }

            public void onProgress(int status, int max) {
                events.add("logged in");
            }

            public void onError(int type) {
                events.add("logged out");
            }
        });
        signal.login("2001", "agora-2001");
        AgoraAPIOnlySignal peer = new AgoraAPIOnlySignal(app, "");
        peer.callbackSet(new NativeAgoraAPI.CallBack() {
            public void onLoginSuccess(int uid, int fd) {
                events.add("peer logged in");
            }

            public void onMessageInstantReceive(String account, int uid, String msg) {
                events.add("peer got " + GsonUtils.fromJson3(msg, Message.class).getMessage().getContent() + " from " + account);
            }

            public void onInviteReceived(String channelID, String account, int uid, String extra) {
                events.add("peer invited to " + channelID + " by " + account);
            }
        });
        peer.login2("", "1001", "agora-1001", 0, "", 60, 5);
        await("logged in");
        await("peer logged in");
        assertTrue(signal.isOnline());

        // a message the app sends reaches the peer and its record turns sent; to an absent account it turns failed
        ChatRecord sent = MessageFactory.createChatRecordFromText("1001", "hello");
        ChatRecord lost = MessageFactory.createChatRecordFromText("9999", "anyone?");
        await("peer got hello from 2001");
        TestSupport.waitUntil(() -> stored(sent.getMessageID()).getSendState() == 0
                && stored(lost.getMessageID()).getSendState() == 1);

        // a message from the peer becomes an unread incoming record
        peer.messageInstantSend("2001", 0, GsonUtils.toJson2(new Message(MessageFactory.createMessage(1, "hi", 5000L))), "m1");
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().countUnread("1001") == 1);
        assertEquals("hi", ChatRecordDao.getInstance().getUnreadMessages("1001").get(0).getMessage());

        // the app's invite reaches the peer; accept and refuse come back to the app's handler, end to its listener
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                events.add("handler " + msg.what + " " + msg.obj);
            }
        };
        signal.setMyHandler(handler);
        signal.setEndByPeerListener((channel, account) -> events.add("ended " + channel + " by " + account));
        signal.InviteUser("room7", "1001", "{}");
        await("peer invited to room7 by 2001");
        peer.channelInviteAccept("room7", "2001", 0, "");
        await("handler " + AgoraOnlySignal.MSG_RECEIVE_CALL + " 1001");
        peer.channelInviteEnd("room7", "2001", 0);
        await("ended room7 by 1001");
        peer.channelInviteRefuse("room8", "2001", 0, "");
        await("handler " + AgoraOnlySignal.MSG_REFUSE_CALL + " null");

        // the peer's invite with a broadcaster opens the call screen
        peer.channelInviteUser2("room9", "2001", "{\"uid\":\"1001\",\"nickname\":\"Sinta\"}");
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteVideoCallActy.class.getName(), call.getComponent().getClassName());
        assertEquals("room9", call.getStringExtra(AgoraOnlySignal.CHANNEL));
        assertEquals("1001", call.getStringExtra(AgoraOnlySignal.ACCOUNT));

        signal.removeHandler();
        signal.setEndByPeerListener(null);
        signal.loginOut();
        peer.logout();
        await("logged out");
        signal.releaseLoginCallback();
    }

    @Test
    public void rtcChannelSeenByTwoEnginesThroughWorkerThread() {
        MyApplication.getInstance().startWorkerThread();
        WorkerThread worker = MyApplication.getInstance().getWorkerThread();
        AGEventHandler mine = new AGEventHandler() {
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                events.add("I see " + uid);
            }

            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                events.add("I joined " + channel + " as " + uid);
            }

            public void onUserOffline(int uid, int reason) {
                events.add("I lost " + uid);
            }

            public void onExtraCallback(int type, Object... data) {
            }

            public void onRemoteVideoStateChanged(int state) {
            }
        };
        worker.eventHandler().addEventHandler(mine);
        RtcEngine peer = RtcEngine.create(app, "", new IRtcEngineEventHandler() {
            public void onUserJoined(int uid, int elapsed) {
                events.add("peer joined by " + uid);
            }

            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                events.add("peer sees " + uid);
            }

            public void onUserOffline(int uid, int reason) {
                events.add("peer lost " + uid);
            }
        });
        assertEquals(RtcEngine.ERR_OK, peer.joinChannel("key-1001", "room1", "", 1001));

        PrefsManager.getInstance().putString("joinKey", "key-2001");
        worker.joinChannel("room1", 2001);
        await("I joined room1 as 2001");
        await("I see 1001");
        await("peer joined by 2001");
        await("peer sees 2001");
        assertEquals("room1", worker.getEngineConfig().mChannel);

        worker.leaveChannel("room1");
        await("peer lost 2001");
        peer.leaveChannel();
        worker.eventHandler().removeEventHandler(mine);
    }

    @Test
    public void rongTextMessageBecomesChatRecord() {
        RongMessageHub.setCurrentUser(new UserInfo("id-id2001", "Budi", null));
        RongMessageHub.connect("rong-id-id2001", new RongIMClient.ConnectCallback() {
            public void onSuccess(Object userId) {
                events.add("connected " + userId);
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            public void onTokenIncorrect() {
            }
        });
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                events.add("hub " + msg.what);
            }
        };
        RongMessageHub.addHandler(handler);
        await("connected id-id2001");

        RongIMClient peer = RongIMClient.connect("rong-id-id1001", new RongIMClient.ConnectCallback() {
            public void onSuccess(Object userId) {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            public void onTokenIncorrect() {
            }
        });
        int before = ChatRecordDao.getInstance().getAllByUid("1001").size();
        int unreadBefore = ChatRecordDao.getInstance().countUnread("1001");
        TextMessage text = TextMessage.obtain("halo");
        text.setExtra("6000");
        peer.sendMessage(Conversation.ConversationType.PRIVATE, "id-id2001", text);
        await("hub 5");
        RongMessageHub.removeHandler(handler);

        List<ChatRecord> records = ChatRecordDao.getInstance().getAllByUid("1001");
        assertEquals(before + 1, records.size());
        ChatRecord received = null;
        for (ChatRecord record : records) {
            if (record.getLtime() == 6000L) {
                received = record;
            }
        }
        assertEquals("halo", received.getMessage());
        assertEquals(0, received.getChatType());
        assertEquals(unreadBefore + 1, ChatRecordDao.getInstance().countUnread("1001"));
    }

    @Test
    public void imageLoaderLoadsAFileThroughGlide() throws Exception {
        File file = new File(app.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 30));

        ImageLoader.loadImage(activity, file.getPath(), view, R.mipmap.default_avatar);

        TestSupport.waitUntil(() -> {
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40
                    && ((BitmapDrawable) d).getBitmap().getHeight() == 30;
        });
    }
}
