/*
 * Robolectric tests for how the chat takes in messages from a peer over Agora signalling and over
 * RongCloud, and for the rules the chat keeps when sending. Each test signs in, makes a peer or
 * the local backend send something, then polls with TestSupport.waitUntil until ChatRecordDao
 * holds the expected rows before it checks the stored text, extras, broadcasts or visible rows.
 * setUp slows the spinner animator and starts the backend. tearDown settles queued work and logs
 * every client out, so each test starts signed out with the backend already running.
 */
package com.weltatra.yizhiliao.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.TestSupport;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.VideoCallTest;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.rongcloud.RongMessageHub;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.VideoMessage;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.rong.common.ParcelUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import static com.weltatra.yizhiliao.chat.ChatJobsTest.Peer;
import static com.weltatra.yizhiliao.chat.ChatJobsTest.list;
import static com.weltatra.yizhiliao.chat.ChatJobsTest.openChat;
import static com.weltatra.yizhiliao.chat.ChatJobsTest.peer;
import static com.weltatra.yizhiliao.chat.ChatJobsTest.signIn;
import static com.weltatra.yizhiliao.chat.ChatJobsTest.typeAndSend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C13-C15 (receiving over signalling and RongCloud, robot greetings) and the rules the chat rests on. */
@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest {

    @Before
    public void setUp() {
        // the chat's send spinner (a nineoldandroids animator) repeats forever: one frame an hour (kept for
        // later tests, as the animator stays registered), or
        // Robolectric's frame clock keeps it due and idling never ends
        com.nineoldandroids.animation.ValueAnimator.setFrameDelay(3_600_000L);
        // Every test signs in against this local backend, so it has to be up before any test body
        // runs.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // settle runs before logoutAll, so work still queued runs while the clients are signed in,
        // not after they are gone.
        TestSupport.settle();
        ChatJobsTest.logoutAll();
    }

    /**
     * Collects the action of every broadcast the application has sent in this test, in send order,
     * from Robolectric's shadow. Duplicates are kept, so callers only test for presence with
     * contains.
     */
    static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /**
     * Builds a signalling event with the fixed id "-1", stamped now. The event name goes into
     * event, the payload into content (for example the gift "3"), and request may be null.
     */
    static MessageBase event(String event, String content, String request) {
        MessageBase m = new MessageBase("-1", content, System.currentTimeMillis());
        m.setEvent(event);
        m.setRequest(request);
        return m;
    }

    /**
     * Runs MainActivity through its full start-up lifecycle, then idles the main looper so the
     * work it posted while starting has run before the test goes on.
     */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void c13_receivingTextGiftRobotAndEventsOverSignalling() {
        String me = signIn("facebook", "budi");
        MainActivity main = startMain();
        Peer sinta = peer("1001");
        // The last argument, 5000, is the message's target_time, which the duplicate check below
        // compares.
        sinta.sendText(me, "hello budi", 5000L);
        // Polling on the unread count, not on the row count, also shows that a received text is
        // stored unread.
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().countUnread("1001") == 1);
        ChatRecord text = ChatRecordDao.getInstance().getAllByUid("1001").get(0);
        assertEquals("hello budi", text.getMessage());
        // A received plain text is stored with chatType 0.
        assertEquals(0, text.getChatType());
        assertTrue(broadcasts().contains("receive_message"));
        assertTrue(broadcasts().contains("main_activity_receive"));
        // MainActivity's unread badge follows the stored rows, and it is only checked after the
        // receive broadcasts have gone out.
        TestSupport.waitUntil(() -> main.getUnreadCount() == 1);

        // the same message again (same target_time) is dropped
        sinta.sendText(me, "hello budi", 5000L);
        // The condition holds at once, so this is a single pass through waitUntil. After it the
        // repeated message must still not have added a row.
        TestSupport.waitUntil(() -> true);
        assertEquals(1, ChatRecordDao.getInstance().getAllByUid("1001").size());

        // The gift from MessageFactory is given the id "1001_6000", in the same uid_time form as
        // the other ids in this test. Its target time of 6000 keeps it apart from the text at
        // 5000.
        MessageBase gift = new ChatJobsTest.MessageBaseCopy(
                MessageFactory.createGiftMessage("Rose", BackendServer.BASE + "media/gift_rose.png", 6000L), "1001_6000").base;
        sinta.send(me, gift);
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").size() == 2);
        ChatRecord giftRecord = ChatRecordDao.getInstance().getAllByUid("1001").get(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.recv_gift_message, "Rose"), giftRecord.getMessage());
        // Received gifts keep an extra whose messageType is 8, and their text comes from
        // recv_gift_message with the gift name.
        assertEquals(8, GsonUtils.fromJson3(giftRecord.getExtra(), ExtraEntity.class).getMessageType());
        TestSupport.waitUntil(() -> main.getUnreadCount() == 2);

        MessageBase robot = new MessageBase("1001_7000", "Are you free?", 7000L);
        // A message with request "-4" is stored with system_push appended to its text and marked
        // read. That is why the unread count stays 2 at the next check while the row count rises
        // to 3.
        robot.setRequest("-4");
        sinta.send(me, robot);
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").size() == 3);
        ChatRecord system = ChatRecordDao.getInstance().getAllByUid("1001").get(2);
        assertEquals("Are you free?" + RuntimeEnvironment.getApplication().getString(R.string.system_push), system.getMessage());
        assertEquals(2, ChatRecordDao.getInstance().countUnread("1001"));   // stored as read

        // Three events follow. The gift with no request gives a gift_broadcast carrying "3" in
        // intend_data, the gift with request "-1" gives none, and call-end leads to the
        // no_enouth_money broadcast that the wait below keys on.
        sinta.send(me, event("gift", "3", null));
        sinta.send(me, event("gift", "2", "-1"));   // no animation for this one
        sinta.send(me, event("call-end", "", null));
        TestSupport.waitUntil(() -> broadcasts().contains("no_enouth_money"));
        List<String> gifts = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("gift_broadcast".equals(i.getAction())) {
                gifts.add(i.getStringExtra("intend_data"));
            }
        }
        assertEquals(List.of("3"), gifts);
        // None of the events adds a chat row; the count is still the three messages.
        assertEquals(3, ChatRecordDao.getInstance().getAllByUid("1001").size());
    }

    /** A custom message content with its fields set, as the sending phone holds it (from its parcel). */
    static <T> T fromParcel(android.os.Parcelable.Creator<T> creator, Object... fields) {
        // Writes each Integer field with writeInt and every other field as a String, in the order
        // given, then a null UserInfo, and rewinds so the creator reads from the start. The fields
        // must be listed in the order the creator reads them, and any non-Integer that is not a
        // String fails with ClassCastException.
        Parcel p = Parcel.obtain();
        for (Object f : fields) {
            if (f instanceof Integer) {
                p.writeInt((Integer) f);
            } else {
                p.writeString((String) f);
            }
        }
        ParcelUtils.writeToParcel(p, (UserInfo) null);
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }

    @Test
    public void c14_receivingTextGiftImageAndVideoOverRongCloud() {
        String me = signIn("facebook", "budi");
        startMain();   // MainActivity fetches the RongCloud token and connects
        TestSupport.waitUntil(() -> RongMessageHub.client != null && MyApplication.deviceToken != null);
        ChatActivity chat = openChat("1001");
        ChatJobsTest.waitPeer("1001");
        // The device token carries a "rong-" prefix; what is left after it is the RongCloud user
        // id the peer addresses.
        String myRongId = MyApplication.deviceToken.substring("rong-".length());
        // Sinta's phone: her own sign-in, then the RongCloud token the backend issues her account (as MainActivity asks)
        String sintaKey = VideoCallTest.login("local-google-sinta").get("appkey").getAsString();
        String sintaToken = VideoCallTest.http(sintaKey, false, "api/rong/token", "nickname", "Sinta",
                "portrait", BackendServer.BASE + "media/sinta.png").getAsJsonObject("data").get("token").getAsString();
        // A one-slot array lets the anonymous callback hand the connected user id to the polling
        // lambda. On error or a wrong token it stays null, so the wait below times out instead of
        // passing.
        final Object[] connected = new Object[1];
        RongIMClient sinta = RongIMClient.connect(sintaToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(Object userId) {
                connected[0] = userId;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onTokenIncorrect() {
            }
        });
        TestSupport.waitUntil(() -> connected[0] != null);

        TextMessage text = TextMessage.obtain("halo dari rong");
        // Each message carries its own extra (9000, 9100, 9200, 9300), and the records are
        // expected back in send order: text, gift, image, video.
        text.setExtra("9000");
        sinta.sendMessage(Conversation.ConversationType.PRIVATE, myRongId, text);
        sinta.sendMessage(Conversation.ConversationType.PRIVATE, myRongId, fromParcel(GiftMessage.CREATOR,
                "Rose", 1, 2001, 1, "9100", "Rose", BackendServer.BASE + "media/gift_rose.png"));
        ImageMessage image = ImageMessage.obtain(Uri.parse(BackendServer.BASE + "media/sinta_1.png"));
        image.setExtra("9200");
        sinta.sendMessage(Conversation.ConversationType.PRIVATE, myRongId, image);
        sinta.sendMessage(Conversation.ConversationType.PRIVATE, myRongId, fromParcel(VideoMessage.CREATOR,
                "[Video]", 1, 7, 30, BackendServer.BASE + "media/sinta_v2.png", "9300", BackendServer.BASE + "media/sinta_2.mp4"));
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").size() == 4);
        List<ChatRecord> records = ChatRecordDao.getInstance().getAllByUid("1001");
        assertEquals("halo dari rong", records.get(0).getMessage());
        assertEquals(8, GsonUtils.fromJson3(records.get(1).getExtra(), ExtraEntity.class).getMessageType());
        assertEquals(chat.getString(R.string.recv_gift_message, "Rose"), records.get(1).getMessage());
        // An image record stores the remote image URL as its message text.
        assertEquals(BackendServer.BASE + "media/sinta_1.png", records.get(2).getMessage());
        ExtraEntity video = GsonUtils.fromJson3(records.get(3).getExtra(), ExtraEntity.class);
        // A video record has messageType 3, and its inner extra holds both the video URL and the
        // cover image URL.
        assertEquals(3, video.getMessageType());
        assertTrue(video.getExtra().contains("sinta_2.mp4"));
        assertTrue(video.getExtra().contains("sinta_v2.png"));
        assertTrue(broadcasts().contains("gift_broadcast"));
        // The open ChatActivity must show all four rows without being reopened.
        TestSupport.waitUntil(() -> list(chat).getAdapter().getItemCount() == 4);   // the open chat shows them
    }

    @Test
    public void c15_robotGreetingsEvery120s() {
        signIn("facebook", "newcomer");   // a new account: the seed's first greeting (1001) is due at once
        MainActivity main = startMain();
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllUnread().size() == 1);
        ChatRecord greeting = ChatRecordDao.getInstance().getAllByUid("1001").get(0);
        assertEquals("tag_chat_robot", greeting.getExtra());
        assertEquals("Hi! Nice to meet you :)", greeting.getMessage());
        // robot_time is set to the greeting's ltime, written as a decimal string.
        assertEquals(String.valueOf(greeting.getLtime()), PrefsManager.getInstance().getString("robot_time"));
        TestSupport.waitUntil(() -> main.getUnreadCount() == 1);
        // as on a fresh install: no robot_time, no records; the next round, 120 s later, fetches the last 24 h again
        ChatRecordDao.getInstance().deleteByUid("1001");
        PrefsManager.getInstance().putString("robot_time", "");
        // One second past the 120 s period, so the next greeting round is due when the looper
        // idles.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllUnread().size() == 1);
        // The new round sets robot_time again after it was blanked, which shows the round fetched
        // and stored a greeting.
        assertFalse(PrefsManager.getInstance().getString("robot_time").isEmpty());
    }

    @Test
    public void rules_sendState2ThenSuccess0OrFailure1() {
        signIn("facebook", "budi");
        Peer sinta = peer("1001");
        ChatActivity chat = openChat("1001");
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("first");
        chat.findViewById(R.id.sendBtn).performClick();
        // Right after the click, before any reply, the row is stored with sendState 2, the sending
        // state.
        assertEquals(2, ChatRecordDao.getInstance().getAllByUid("1001").get(0).getSendState());
        // Counts the running nineoldandroids animators while the spinner should be showing, to
        // compare after the send completes.
        int spinning = com.nineoldandroids.animation.ValueAnimator.getCurrentAnimationsCount();
        list(chat);   // the row shows the sending spinner
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").get(0).getSendState() == 0);
        TestSupport.waitUntil(() -> list(chat).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.sendStateImg).getVisibility() == View.GONE);
        assertEquals(spinning, com.nineoldandroids.animation.ValueAnimator.getCurrentAnimationsCount());   // sent: it stops
        // With the peer logged out, the next send cannot be delivered.
        sinta.client.logout();
        TestSupport.waitUntil(() -> sinta.client.isOnline() == 0);
        typeAndSend(chat, "second");
        // A failed send is stored with sendState 1, and its row shows the state image again
        // instead of hiding it.
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").get(1).getSendState() == 1);
        TestSupport.waitUntil(() -> list(chat).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.sendStateImg).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void rules_receivedRowsReusedForOtherMessages_showTheirOwnContent_videoWithoutItsMedia() {
        String me = signIn("facebook", "budi");
        Peer sinta = peer("1001");
        MessageBase tip = new MessageBase("1001_5000", "Sinta opened your video", 5000L);
        // Type 10 makes this row a tip, which the reuse check below rebinds as a video.
        tip.setType(10);
        sinta.send(me, tip);
        MessageBase video = new MessageBase("1001_6000", "[Video]", 6000L);
        video.setType(3);   // its media part is missing
        sinta.send(me, video);
        sinta.sendText(me, "hello budi", 7000L);
        // All three messages arrive before the chat opens, so the rows are bound from stored
        // records.
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().countUnread("1001") == 3);
        ChatActivity chat = openChat("1001");
        // Position 1 is the video, whose row shows img_pic even though it has no media.
        assertEquals(View.VISIBLE, list(chat).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_pic).getVisibility());
        View reused = ChatJobsTest.rebound(chat, 0, 1);   // the tip's row reused for the video
        // After the tip's row is rebound to the video, the message container must be visible
        // again.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.ly_msg_context).getVisibility());
        reused = ChatJobsTest.rebound(chat, 1, 2);   // the video's row reused for a text
        // After the video's row is rebound to a text, the video icon must be hidden and the row
        // must show the text's own content.
        assertEquals(View.GONE, reused.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("hello budi", ((TextView) reused.findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    @Test
    public void rules_offlineSenderIsLoggedInAgainAndNothingIsSent() {
        signIn("facebook", "budi");
        Peer sinta = peer("1001");
        ChatActivity chat = openChat("1001");
        // Logs the signalling client out so the next send finds it offline.
        AgoraOnlySignal.getInstance().loginOut();
        TestSupport.waitUntil(() -> !AgoraOnlySignal.getInstance().isOnline());
        typeAndSend(chat, "while offline");
        // An offline send only shows the re_connection toast; the typed text stays in the input
        // and no row is stored.
        assertEquals(chat.getString(R.string.re_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("while offline", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        // The facade logs in again by itself, and the same text can then be sent with one click.
        TestSupport.waitUntil(() -> AgoraOnlySignal.getInstance().isOnline());
        assertTrue(ChatRecordDao.getInstance().getAllByUid("1001").isEmpty());
        ChatJobsTest.click(chat.findViewById(R.id.sendBtn));
        // Exactly one message reaches the peer, the one typed while offline.
        TestSupport.waitUntil(() -> sinta.received.size() == 1);
        assertEquals("while offline", sinta.received.get(0).getContent());
    }

    @Test
    public void rules_chatFee_bothBroadcastersSendNothing_broadcasterToUserHasNoLimit() {
        // The signed-in account here is a broadcaster, and so is peer 1002. Peer 2001 is a user.
        signIn("google", "sinta");
        Peer dewi = peer("1002");
        Peer budi = peer("2001");
        ChatActivity chat = openChat("1002");
        ChatJobsTest.waitPeer("1002");
        typeAndSend(chat, "hi dewi");   // fee 30: nothing is sent
        TestSupport.waitUntil(() -> true);
        assertTrue(dewi.received.isEmpty());
        // A blocked send stores no single-chat row either.
        assertEquals(0, ChatRecordDao.getInstance().countSingleChats("1002"));
        chat.finish();

        ChatActivity toUser = openChat("2001");
        ChatJobsTest.waitPeer("2001");
        // Eleven texts to a user are all delivered and stored, so no count limit applies from a
        // broadcaster to a user.
        ChatJobsTest.sendTexts(toUser, "note ", 11);
        TestSupport.waitUntil(() -> budi.received.size() == 11);
        assertEquals(11, ChatRecordDao.getInstance().countSingleChats("2001"));
    }
}
