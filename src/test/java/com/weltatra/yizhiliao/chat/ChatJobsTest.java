/*
 * Runs the chat features end to end under Robolectric, against a local backend and signalling
 * peers that live in the same process. Every test first calls signIn, which resets the backend and
 * stores the returned session in prefs. It also clears the cached chat records and peer profiles,
 * loads the own profile and the gift list, and brings the app's signalling client online. Peers
 * made by peer() log in as separate signalling clients and keep every message they receive, so a
 * test can check what really left the app. Helpers open MessageActivity or ChatActivity, tap, pull
 * and answer dialogs, and the tests then read the stored ChatRecord rows, the backend's coin
 * balance and the peers' inboxes. setUp installs a slow animator frame and an exit guard; tearDown
 * lets pending work settle, drops the guard and logs every client out, so no session or peer
 * carries into the next test.
 */
package com.weltatra.yizhiliao.chat;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.TestSupport;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MessageActivity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.ApiKeyResult;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.GiftsResult;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C12: the conversation list, a chat, and what is sent from it. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** A second signalling client in this process: the chat peer. */
    static final class Peer extends NativeAgoraAPI.CallBack {
        /**
         * Each Peer owns its own signalling client, apart from the app's AgoraOnlySignal
         * singleton, so a message between the two travels through the signalling layer as it would
         * between two phones.
         */
        final AgoraAPIOnlySignal client = new AgoraAPIOnlySignal(RuntimeEnvironment.getApplication(), "");
        /**
         * Filled in arrival order with the unwrapped MessageBase of every message, whoever sent
         * it; tests index it by position, so received.get(0) is the first delivery.
         */
        final List<MessageBase> received = new ArrayList<>();
        /**
         * Set only by onLoginSuccess; the constructor blocks until it turns true.
         */
        boolean online;

        Peer(String uid) {
            // The callback is registered before login2 so that onLoginSuccess reaches this object,
            // which the wait below depends on.
            client.callbackSet(this);
            client.login2("", uid, "peer-token", 0, "", 60, 5);
            // Blocks until the login callback has run, so a Peer handed back to a test can already
            // receive.
            TestSupport.waitUntil(() -> online);
        }

        @Override
        public void onLoginSuccess(int uid, int fd) {
            online = true;
        }

        @Override
        public void onMessageInstantReceive(String account, int uid, String msg) {
            // The payload is the JSON of a Message wrapper, the same shape send builds; the
            // account and uid arguments are ignored, so messages from every sender land in one
            // list.
            received.add(GsonUtils.fromJson3(msg, Message.class).getMessage());
        }

        /** Sends a message the way MessageFactory builds one on the peer's phone. */
        void send(String to, MessageBase m) {
            // The MessageBase is wrapped in a Message and sent as JSON, with its own message id
            // passed as the send's id.
            client.messageInstantSend(to, 0, GsonUtils.toJson(new Message(m)), m.getMessageID());
        }

        void sendText(String to, String text, long time) {
            // The id is the peer's uid, an underscore and the time: peer 1001 at time 1000 gives
            // "1001_1000". id is set by peer() only after construction, so sendText relies on the
            // Peer having come from peer().
            MessageBase m = new MessageBase(id + "_" + time, text, time);
            m.setType(1);
            send(to, m);
        }

        /**
         * Assigned by peer() after the constructor returns, so it is still null while the login
         * runs.
         */
        String id;
    }

    /**
     * Creates and logs in the peer (this blocks), records its uid for sendText and adds it to
     * PEERS, so tearDown's logoutAll logs it out.
     */
    static Peer peer(String uid) {
        Peer p = new Peer(uid);
        p.id = uid;
        PEERS.add(p);
        return p;
    }

    /**
     * Static and shared by every test in the class; only logoutAll empties it.
     */
    static final List<Peer> PEERS = new ArrayList<>();

    /**
     * Signs in the way LoginActivity does (sign-in call, the prefs it stores, the signalling login) and loads
     * what MainActivity loads first (own profile into the "account" file, the gift list).
     */
    static String signIn(String platform, String id) {
        // A negative coin count means the backend balance is left as it is.
        return signIn(platform, id, -1);
    }

    /** coins >= 0: the test's own call gives the account that many coins before the app reads its profile. */
    static String signIn(String platform, String id, int coins) {
        // reset runs before startBackend, so a second signIn within one test (as in c9) starts
        // over from the backend's reset state, not from the first session's.
        BackendServer.reset();
        TestSupport.startBackend();
        // The stored app key is cleared before the sign-in request, so no key left by an earlier
        // test sits in prefs while thirdPartyLogin runs.
        PrefsManager.getInstance().putString("apikey", "");
        // Stays null until a callback fires; a failure stores an empty string, so the wait below
        // ends on failure too.
        AtomicReference<String> body = new AtomicReference<>();
        // The third-party id is built as "local-", platform, "-", id: platform "a" and id "b" give
        // "local-a-b", so the same arguments always sign in to the same account.
        ApiService.getInstance().thirdPartyLogin(platform, "local-" + platform + "-" + id, callback(body));
        TestSupport.waitUntil(() -> body.get() != null);
        ApiKeyResult key = GsonUtils.fromJson3(body.get(), ApiKeyResult.class);
        // This uid is what the method returns and what is stored as my_userid; tests pass it on as
        // the peer's "to" address.
        String uid = String.valueOf(key.getData().getUid());
        PrefsManager.getInstance().putString("token", key.getData().getToken());
        PrefsManager.getInstance().putString("my_userid", uid);
        PrefsManager.getInstance().putString("apikey", key.getData().getAppkey());
        PrefsManager.getInstance().putString("robot_time", "");
        // Local records and cached peer profiles are wiped, so counts such as countUnread and
        // getAllByUid start at zero. The static openChatUid is cleared as well, since it would
        // otherwise survive from the previous test.
        ChatRecordDao.getInstance().deleteAll();
        SimpleBroadcasterDao.getInstance().deleteAll();
        AppUtils.openChatUid = "";

        // The balance is set before loadProfile, so the profile read next already carries it; c2
        // expects "120" in banlanceTv.
        if (coins >= 0) {
            BackendServer.setCoins(Long.parseLong(uid), coins);
        }
        loadProfile();
        // body still holds the sign-in answer; without this reset the wait below would pass at
        // once and the sign-in JSON would be parsed as the gift list.
        body.set(null);
        ApiService.getInstance().getGifts(callback(body));
        TestSupport.waitUntil(() -> body.get() != null);
        MyApplication.gifts = GsonUtils.fromJson3(body.get(), GiftsResult.class).getData().getGifts();

        Application app = RuntimeEnvironment.getApplication();
        // init comes before login, and the login uses the uid and token from the sign-in answer.
        // The wait means any chat opened afterwards finds the app online, which peers need in
        // order to deliver to it.
        AgoraOnlySignal.getInstance().init(app);
        AgoraOnlySignal.getInstance().login(uid, key.getData().getToken());
        TestSupport.waitUntil(() -> AgoraOnlySignal.getInstance().isOnline());
        return uid;
    }

    /** The own profile into the "account" file, as MainActivity loads it. */
    static void loadProfile() {
        // Fetches the profile, parses it as BroadcasterInfoResult and stores it as the app's
        // account; budiIsVip calls it again so that backend changes reach the app.
        AtomicReference<String> body = new AtomicReference<>();
        ApiService.getInstance().getProfile(callback(body));
        TestSupport.waitUntil(() -> body.get() != null);
        MyApplication.setAccount(GsonUtils.fromJson3(body.get(), BroadcasterInfoResult.class).getData());
    }

    static HttpCallback callback(AtomicReference<String> body) {
        // Turns an HTTP answer into the reference's value: success stores the raw body, and
        // failure stores an empty string and drops the error map, so waits on body != null end
        // either way.
        return new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                body.set(data);
            }

            @Override
            public void onFailure(java.util.Map<String, ?> error) {
                body.set("");
            }
        };
    }

    /**
     * Peers log out first and the list is emptied; the app's client then logs out, and the wait
     * ensures the next test's signIn starts from an offline client.
     */
    static void logoutAll() {
        for (Peer p : PEERS) {
            p.client.logout();
        }
        PEERS.clear();
        AgoraOnlySignal.getInstance().loginOut();
        TestSupport.waitUntil(() -> !AgoraOnlySignal.getInstance().isOnline());
    }

    /** A user's pull down on a SwipyRefreshLayout. */
    static void pullDown(SwipyRefreshLayout layout) {
        // A synthetic drag in which all three events share the down time t: down at y 10, move to
        // y 600 after 50 ms, up there after 100 ms. That is a 590 pixel pull from near the top,
        // and c1 and c2 rely on it to trigger the layout's refresh or load of earlier history.
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    static ChatActivity openChat(String uid) {
        // The peer uid travels in the "intend_data" extra, the same key MessageActivity's row
        // click puts, as c1 asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("intend_data", uid);
        // setup() takes the activity through create, start and resume; idling the main looper for
        // 600 ms of looper time then runs the work the chat posts while opening, before any
        // assertion.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        return chat;
    }

    /** A tap; ButterKnife's listeners take the next tap only after the main looper ran. */
    static void click(View v) {
        v.performClick();
        // Idling also runs whatever the click handler posted, so dialogs and started activities
        // are in place for the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The chat has loaded its peer (handleBroadcasterData caches it). */
    static void waitPeer(String uid) {
        // signIn emptied this cache, so a hit here means this chat loaded the peer, not a leftover
        // from earlier.
        TestSupport.waitUntil(() -> SimpleBroadcasterDao.getInstance().getByUid(uid) != null);
    }

    static void typeAndSend(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        click(chat.findViewById(R.id.sendBtn));
    }

    static RecyclerView list(android.app.Activity a) {
        // Measured and laid out at exactly 1080 by 1920 each time it is fetched, so
        // findViewHolderForAdapterPosition finds holders for the rows that fit after the adapter
        // changes; callers fetch it again after a reload for that reason.
        RecyclerView rv = a.findViewById(R.id.swipe_target);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** One row holder bound to position from, then reused by the list for position to. */
    @SuppressWarnings("unchecked")
    static View rebound(android.app.Activity a, int from, int to) {
        // Imitates recycling: a holder of position from's view type is bound to from and then to
        // to. The returned view shows what the adapter leaves behind on rebinding, such as stale
        // views or a name written by a late callback.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list(a).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(a), adapter.getItemViewType(from));
        adapter.bindViewHolder(holder, from);
        adapter.bindViewHolder(holder, to);
        return holder.itemView;
    }

    static String rowText(RecyclerView rv, int position, int id) {
        // The row must already be laid out by list(); otherwise h is null and this throws. The &&
        // in c1's waits keeps it from running while the list is still empty.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        // the chat's send spinner (a nineoldandroids animator) repeats forever: one frame an hour (kept for
        // later tests, as the animator stays registered), or
        // Robolectric's frame clock keeps it due and idling never ends
        com.nineoldandroids.animation.ValueAnimator.setFrameDelay(3_600_000L);
        // The backend runs before any test body; signIn resets and restarts it.
        TestSupport.startBackend();
        noExit();
    }

    /** MyApplication's crash handler ends the process on an uncaught exception off the main thread: report it instead. */
    @SuppressWarnings("removal")
    static void noExit() {
        // The app's handler is captured before being replaced, so it still runs after the stack
        // trace is printed; the process exit it leads to is stopped by checkExit below.
        final Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            app.uncaughtException(t, e);
        });
        // checkPermission does nothing, so every other permission check passes; only checkExit
        // throws, after printing the status and the thread that tried to exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                new Throwable("exit(" + status + ") on " + Thread.currentThread().getName()).printStackTrace();
                throw new SecurityException("exit stopped by the test");
            }
        });
    }

    @After
    @SuppressWarnings("removal")
    public void tearDown() {
        // Pending work settles while the exit guard is still installed, so an exit during settling
        // is still stopped; only then is the guard removed and every client logged out.
        TestSupport.settle();
        System.setSecurityManager(null);
        logoutAll();
    }

    @Test
    public void c1_conversationListFromRecordsNamesFetchedPullRefreshesLongPressDeletes() {
        String me = signIn("facebook", "budi");
        Peer sinta = peer("1001");
        Peer dewi = peer("1002");
        sinta.sendText(me, "hello from sinta", 1000L);
        // The message is stored as one unread record before the list screen opens, so the screen's
        // first load already contains it.
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().countUnread("1001") == 1);

        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity screen = c.get();
        RecyclerView rv = list(screen);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1 && "Sinta".equals(rowText(list(screen), 0, R.id.nameTv)));
        assertEquals("hello from sinta", rowText(rv, 0, R.id.contentTv));
        assertEquals("1", rowText(rv, 0, R.id.unReadCountTv));
        assertNotNull(SimpleBroadcasterDao.getInstance().getByUid("1001"));

        dewi.sendText(me, "hi, dewi here", 2000L);
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().countUnread("1002") == 1);
        // 1002's message arrives after the screen loaded; after the pull the test expects two
        // rows, with 1002, sent at 2000 against 1000, on top.
        pullDown(screen.findViewById(R.id.swipyRefreshLayout));
        TestSupport.waitUntil(() -> list(screen).getAdapter().getItemCount() == 2
                && "Dewi".equals(rowText(list(screen), 0, R.id.nameTv)));

        // Holds row 0's view from before the delete, for the stale long press below.
        View first = list(screen).findViewHolderForAdapterPosition(0).itemView;
        list(screen).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        // a long press right after the delete, before the list is laid out again, opens nothing
        first.performLongClick();
        // The newest dialog is still the delete dialog, so the stale row opened nothing.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertTrue(ChatRecordDao.getInstance().getAllByUid("1001").isEmpty());

        // Tapping the remaining row opens 1002's chat and marks its unread message read.
        list(screen).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("intend_data"));
        assertEquals(0, ChatRecordDao.getInstance().countUnread("1002"));
    }

    @Test
    public void rules_conversationRowReusedBeforeItsNameArrives_keepsTheNewChatsName() {
        String me = signIn("facebook", "budi");
        peer("1001").sendText(me, "hello from sinta", 1000L);
        peer("1002").sendText(me, "hi, dewi here", 2000L);
        // Both messages are stored as unread before the screen opens.
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllUnread().size() == 2);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Rows are ordered newest first, so 1001's conversation, sent earlier, is row 1.
        TestSupport.waitUntil(() -> list(screen).getAdapter().getItemCount() == 2 && "Sinta".equals(rowText(list(screen), 1, R.id.nameTv)));
        // Dewi's name is known from before, Sinta's is fetched again
        SimpleBroadcasterDao.getInstance().deleteAll();
        // Only 1002's profile goes back into the cache: its name is known at once, while 1001's
        // has to be fetched again.
        SimpleBroadcaster dewi = new SimpleBroadcaster();
        dewi.setUid("1002");
        dewi.setNickname("Dewi");
        SimpleBroadcasterDao.getInstance().save(dewi);
        View row = rebound(screen, 1, 0);   // Sinta's row reused for Dewi before her name arrives
        // Waits for 1001's late fetch to land, then checks that it did not overwrite the reused
        // row, which now belongs to 1002.
        TestSupport.waitUntil(() -> SimpleBroadcasterDao.getInstance().getByUid("1001") != null);
        assertEquals("Dewi", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
    }

    static void clickSheetItem(int textRes) {
        // The newest dialog of any kind, here the bottom sheet; the view is found by its label
        // from resources, and the first match is clicked. If no view carries the label, get(0)
        // throws.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String label = RuntimeEnvironment.getApplication().getString(textRes);
        List<View> found = new ArrayList<>();
        // findViewsWithText takes an ArrayList, hence the raw cast of the list.
        sheet.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The positive button of the newest dialog, which leads to AccountActivity in these screens. */
    static void assertDialogLeadsToAccount(android.app.Activity screen, int messageRes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is compared with the expected resource text before its positive
        // button is clicked.
        assertEquals(screen.getString(messageRes), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(AccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    static int sentCount(String uid) {
        // c3 reads it to show that the eleventh message was never stored.
        return ChatRecordDao.getInstance().countSingleChats(uid);
    }

    @Test
    public void c2_openingAChatLoadsPeerAndGiftsAndPagesHistoryByTen() {
        String me = signIn("facebook", "budi", 120);
        Peer sinta = peer("1001");
        // Times 1001 to 1025 rise with the text number, so storage order is m1 through m25.
        for (int i = 1; i <= 25; i++) {
            sinta.sendText(me, "m" + i, 1000L + i);
        }
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").size() == 25);
        ChatActivity chat = openChat("1001");
        ChatJobsTest.waitPeer("1001");
        assertEquals("Sinta", SimpleBroadcasterDao.getInstance().getByUid("1001").getNickname());
        android.support.v4.view.ViewPager gifts = chat.findViewById(R.id.toolbox_pagers_face);
        assertTrue(gifts.getAdapter().getCount() > 0);
        assertEquals("120", ((TextView) chat.findViewById(R.id.banlanceTv)).getText().toString());
        RecyclerView rv = list(chat);
        // The first page holds the newest ten, m16 to m25 oldest first, so row 9 is m25.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("m25", rowText(rv, 9, R.id.tv_chatcontent));
        pullDown(chat.findViewById(R.id.swipyRefreshLayout));
        // Each pull prepends ten older rows: after one, 20 rows with m6 on top; only five remain
        // for the second, giving 25 rows with m1 on top.
        TestSupport.waitUntil(() -> list(chat).getAdapter().getItemCount() == 20);
        assertEquals("m6", rowText(list(chat), 0, R.id.tv_chatcontent));
        pullDown(chat.findViewById(R.id.swipyRefreshLayout));
        TestSupport.waitUntil(() -> list(chat).getAdapter().getItemCount() == 25);
        assertEquals("m1", rowText(list(chat), 0, R.id.tv_chatcontent));
    }

    @Test
    public void c3_freeAccountSendsTenThenIsSentToAccount() {
        signIn("facebook", "budi");
        Peer sinta = peer("1001");
        ChatActivity chat = openChat("1001");
        ChatJobsTest.waitPeer("1001");
        // Ten messages, "msg 1" to "msg 10", each followed by a pause so their ids differ.
        sendTexts(chat, "msg ", 10);
        TestSupport.waitUntil(() -> sinta.received.size() == 10);
        assertEquals("msg 1", sinta.received.get(0).getContent());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        // Send state 0 on the tenth record means all ten went through; c8 shows state 1 after a
        // failed send.
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").get(9).getSendState() == 0);
        assertEquals(10, sentCount("1001"));
        // The eleventh is refused with a dialog leading to AccountActivity; neither the stored
        // count nor the peer's inbox moves past 10.
        typeAndSend(chat, "one too many");
        assertDialogLeadsToAccount(chat, R.string.contact_kefu_desc2);
        TestSupport.waitUntil(() -> true);
        assertEquals(10, sentCount("1001"));
        assertEquals(10, sinta.received.size());
        // the code's own answer to an empty field
        typeAndSend(chat, "   ");
        assertEquals(chat.getString(R.string.pleast_input), ShadowToast.getTextOfLatestToast());
    }

    /** Message ids carry the sending millisecond: a user types slower than that. */
    static void pause() {
        try {
            // Three milliseconds between sends keep consecutive message ids distinct; an
            // interruption fails the test rather than being swallowed.
            Thread.sleep(3);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Types and sends prefix 1 .. prefix count, one after the other. */
    static void sendTexts(ChatActivity chat, String prefix, int count) {
        for (int i = 1; i <= count; i++) {
            typeAndSend(chat, prefix + i);
            pause();
        }
    }

    @Test
    public void c3_robotGreetingIsResentForANonVipSender() {
        signIn("facebook", "budi");
        Peer sinta = peer("1001");
        // a robot greeting from 1001, as RobotMessageTask stores it
        new com.weltatra.yizhiliao.net.task.RobotMessageTask(RuntimeEnvironment.getApplication(), "")
                .execute(com.weltatra.yizhiliao.util.ApiUrls.getRobotMessageUrl("0"));
        // Waits until the greeting is stored as a record of 1001's chat.
        TestSupport.waitUntil(() -> !ChatRecordDao.getInstance().getAllByUid("1001").isEmpty());
        // typed at once, before the peer (a broadcaster, which makes the chat VIP) is known
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("intend_data", "1001");
        // Built without openChat's idling, so the peer profile has not loaded when the text is
        // sent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        typeAndSend(chat, "hi sinta");
        // The peer gets two messages: the stored greeting is sent first, with request "-4" and its
        // fixed text, then the typed one.
        TestSupport.waitUntil(() -> sinta.received.size() == 2);
        assertEquals("-4", sinta.received.get(0).getRequest());
        assertEquals("Hi! Nice to meet you :)", sinta.received.get(0).getContent());
        assertEquals("hi sinta", sinta.received.get(1).getContent());
    }

    static java.io.File galleryPicture(String name) throws java.io.IOException {
        // A 64 by 48 solid blue PNG in the app's cache directory; c4 later checks that a pixel of
        // the uploaded copy is still blue.
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void pickFromGallery(ChatActivity chat, java.io.File picture) {
        // Taps the image button, picks Gallery in the sheet, checks that an ACTION_PICK was
        // started for a result, and answers it with RESULT_OK and the file's URI as a gallery
        // would. The image button leads here only for a VIP account; otherwise it shows a dialog,
        // as c4_c5 shows.
        click(chat.findViewById(R.id.sendImgBtn));
        clickSheetItem(R.string.Gallery);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
    }

    static java.io.File ossObject(String bucket, String key) {
        // Maps a bucket and key to files/oss/bucket/key; c4 reads it to confirm that an uploaded
        // object was written there.
        return new java.io.File(new java.io.File(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "oss"), bucket), key);
    }

    @Test
    public void c4_c5_photoAndVideoNeedVip() throws Exception {
        signIn("facebook", "budi");
        Peer andi = peer("2002");
        // a plain user to a plain user: not VIP, the dialog leads to AccountActivity
        ChatActivity plain = openChat("2002");
        ChatJobsTest.waitPeer("2002");
        click(plain.findViewById(R.id.sendImgBtn));
        assertDialogLeadsToAccount(plain, R.string.vip_send_pic);
        click(plain.findViewById(R.id.sendVideoBtn));
        assertDialogLeadsToAccount(plain, R.string.vip_send_video);
        // Both buttons were refused, so nothing reached the peer.
        assertTrue(andi.received.isEmpty());
        plain.finish();
    }

    /** The test's own call: Budi holds VIP level 2 for 30 days; the app reloads its profile and sees it. */
    static void budiIsVip() {
        // The uid 2001 is fixed here; the reloaded profile must show getIsValid 1, or the test
        // stops at this point.
        BackendServer.setVip(2001, 2, 30);
        loadProfile();
        assertEquals(1, MyApplication.getAccount().getIsValid());
    }

    @Test
    public void c4_vipSendsAGalleryPhotoCompressedUploadedToOssAndSent() throws Exception {
        String me = signIn("facebook", "budi");
        Peer andi = peer("2002");
        budiIsVip();
        ChatActivity chat = openChat("2002");
        ChatJobsTest.waitPeer("2002");
        pickFromGallery(chat, galleryPicture("blue.png"));
        TestSupport.waitUntil(() -> andi.received.size() == 1);
        MessageBase sent = andi.received.get(0);
        // Type 2 with the fixed upgrade text as content; the picture's URL travels in image.
        assertEquals(2, sent.getType());
        assertEquals(chat.getString(R.string.receive_image_upgrade), sent.getContent());
        ChatRecord stored = ChatRecordDao.getInstance().getByMessageId(sent.getMessageID());
        // The stored record keeps the image URL as its message.
        assertEquals(sent.getImage(), stored.getMessage());
        String bucketUrl = "http://yzl-public." + BackendServer.OSS_HOST + ":" + BackendServer.PORT + "/oss/";
        assertTrue(sent.getImage(), sent.getImage().startsWith(bucketUrl + "u" + me + "/media/"));
        // The rest of the URL is the object key, mapped through ossObject to check that the upload
        // wrote a file.
        String key = sent.getImage().substring(bucketUrl.length());
        assertTrue(key, ossObject("yzl-public", key).isFile());
        // the receiving chat shows it through Glide, loaded from that URL: the blue picture
        com.bumptech.glide.request.FutureTarget<android.graphics.Bitmap> shown =
                com.bumptech.glide.Glide.with(RuntimeEnvironment.getApplication()).asBitmap().load(sent.getImage()).submit();
        // Glide fetches the URL like the receiving chat would; the tolerances (blue above 200, red
        // and green below 50) allow for small colour changes in decoding.
        TestSupport.waitUntil(shown::isDone);
        int pixel = shown.get().getPixel(10, 10);
        assertTrue(Integer.toHexString(pixel), android.graphics.Color.blue(pixel) > 200
                && android.graphics.Color.red(pixel) < 50 && android.graphics.Color.green(pixel) < 50);
        // the rule: with the store unable to write, the upload fails and the photo's row is removed
        java.io.File store = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "oss");
        // The oss directory is replaced by a plain file of the same name, so the store cannot
        // create bucket directories under it.
        deleteTree(store);
        assertTrue(store.createNewFile());
        pickFromGallery(chat, galleryPicture("red.png"));
        TestSupport.waitUntil(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
        // The failed photo's row is gone and the list keeps only the first photo; the peer still
        // has one message.
        assertEquals(1, list(chat).getAdapter().getItemCount());
        assertEquals(1, andi.received.size());
    }

    @Test
    public void rules_chatFee_vipAccountHasNoTenMessageLimit() {
        signIn("facebook", "budi");
        Peer andi = peer("2002");
        budiIsVip();
        ChatActivity chat = openChat("2002");
        ChatJobsTest.waitPeer("2002");
        // Eleven is one more than the free account's ten in c3.
        sendTexts(chat, "note ", 11);
        TestSupport.waitUntil(() -> andi.received.size() == 11);
    }

    static void deleteTree(java.io.File f) {
        // Depth first: listFiles gives null for a plain or missing file, so only directories
        // recurse, and each entry is deleted after its children; failed deletes are ignored.
        java.io.File[] kids = f.listFiles();
        if (kids != null) {
            for (java.io.File k : kids) {
                deleteTree(k);
            }
        }
        f.delete();
    }

    @Test
    public void c5_sendingOneOfMyVideosThroughSelectVideo() {
        signIn("google", "sinta");
        Peer budi = peer("2001");
        ChatActivity chat = openChat("2001");
        ChatJobsTest.waitPeer("2001");
        click(chat.findViewById(R.id.sendVideoBtn));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // Checks the request code that the chat used to start the video picker.
        assertEquals(901, pick.requestCode);
        org.robolectric.android.controller.ActivityController<com.weltatra.yizhiliao.activity.SelectVideoActivity> sc =
                Robolectric.buildActivity(com.weltatra.yizhiliao.activity.SelectVideoActivity.class, pick.intent).setup();
        com.weltatra.yizhiliao.activity.SelectVideoActivity select = sc.get();
        android.widget.GridView grid = select.findViewById(R.id.gridview);
        // The grid must list the account's two videos before anything is picked.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        click(select.findViewById(R.id.sendBtn));   // nothing picked yet: the code's own prompt
        assertEquals(select.getString(R.string.choose_video),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Builds item 1's view fresh from the adapter and taps its relativeLayout, which selects
        // the second video.
        View item = grid.getAdapter().getView(1, null, grid);
        item.findViewById(R.id.relativeLayout).performClick();
        click(select.findViewById(R.id.sendBtn));
        assertTrue(select.isFinishing());
        // The test hands the picker's result code and data back to the chat itself.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        TestSupport.waitUntil(() -> budi.received.size() == 1);
        MessageBase sent = budi.received.get(0);
        assertEquals(3, sent.getType());
        // A video message carries the MediaEntity as JSON in extend; it arrives locked.
        com.weltatra.yizhiliao.entity.MediaEntity video = GsonUtils.fromJson3(sent.getExtend(), com.weltatra.yizhiliao.entity.MediaEntity.class);
        assertTrue(video.getUrl(), video.getUrl().endsWith("sinta_2.mp4"));
        assertTrue(video.isLocked());
        assertEquals(1, list(chat).getAdapter().getItemCount());
    }

    static void clickGift(ChatActivity chat, int index) {
        // Opens the gift panel and takes the first page's GridView; if the pager has not built its
        // pages yet, instantiateItem builds page 0.
        click(chat.findViewById(R.id.giftBtn));
        android.support.v4.view.ViewPager pager = chat.findViewById(R.id.toolbox_pagers_face);
        android.widget.GridView grid = (android.widget.GridView) (pager.getChildCount() > 0 ? pager.getChildAt(0)
                : pager.getAdapter().instantiateItem(pager, 0));
        // The click goes through the grid with no item view, only the position and the adapter's
        // item id.
        grid.performItemClick(null, index, grid.getAdapter().getItemId(index));
    }

    @Test
    public void c6_giftFromTheGridTakesCoinsOnTheBackend_result8OpensNotEnough() {
        signIn("facebook", "budi", 120);
        Peer sinta = peer("1001");
        ChatActivity chat = openChat("1001");
        ChatJobsTest.waitPeer("1001");
        clickGift(chat, 1);   // Heart, 30 coins
        TestSupport.waitUntil(() -> sinta.received.size() == 1);
        // 120 minus the 30 coins of the gift leaves 90, both on the backend and in the balance
        // label.
        assertEquals(90, BackendServer.getCoins(2001));
        assertEquals("90", ((TextView) chat.findViewById(R.id.banlanceTv)).getText().toString());
        // The gift arrives as type 8 with request "-3", and its image URL ends in the gift's
        // picture.
        assertEquals(8, sinta.received.get(0).getType());
        assertEquals("-3", sinta.received.get(0).getRequest());
        assertTrue(sinta.received.get(0).getImage().endsWith("gift_heart.png"));
        assertEquals(1, list(chat).getAdapter().getItemCount());

        clickGift(chat, 2);   // Crown, 100 coins: not enough
        // The refusal depends on the backend's answer, so the test waits for the dialog to show.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertDialogLeadsToAccount(chat, R.string.not_enough_pay);
        // The refused gift takes no coins and sends nothing.
        assertEquals(90, BackendServer.getCoins(2001));
        assertEquals(1, sinta.received.size());
    }

    /** The peer's media of one type, as the app lists them (GET mediaUrl). */
    static List<com.weltatra.yizhiliao.entity.MediaEntity> mediaOf(String uid) {
        AtomicReference<String> body = new AtomicReference<>();
        // Asks the backend for the peer's videos and parses them as MediaResult; the test then
        // reuses their JSON and prices.
        ApiService.getInstance().getMediaList("video", uid, true, callback(body));
        TestSupport.waitUntil(() -> body.get() != null);
        return GsonUtils.fromJson3(body.get(), com.weltatra.yizhiliao.result.MediaResult.class).getData();
    }

    static void clickRowPicture(ChatActivity chat, int position) {
        list(chat).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_pic).performClick();
    }

    @Test
    public void c7_openingAnImageAndALockedVideoUnlockedWithCoins() {
        String me = signIn("facebook", "budi", 120);
        Peer sinta = peer("1001");
        List<com.weltatra.yizhiliao.entity.MediaEntity> videos = mediaOf("1001");
        // Two images at 5000 and 6000, then two videos at 7000 and 8000; withImage gives each the
        // peer's id form, such as "1001_5000".
        sinta.send(me, withImage(com.weltatra.yizhiliao.util.MessageFactory.createMessage(2, BackendServer.BASE + "media/sinta_1.png", 5000L), "1001"));
        sinta.send(me, withImage(com.weltatra.yizhiliao.util.MessageFactory.createMessage(2, BackendServer.BASE + "media/sinta_2.png", 6000L), "1001"));
        sinta.send(me, withImage(com.weltatra.yizhiliao.util.MessageFactory.createMessage(3, GsonUtils.toJson(videos.get(0)), 7000L), "1001"));
        sinta.send(me, withImage(com.weltatra.yizhiliao.util.MessageFactory.createMessage(3, GsonUtils.toJson(videos.get(1)), 8000L), "1001"));
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").size() == 4);
        ChatActivity chat = openChat("1001");
        // All four rows are shown in time order: images at 0 and 1, videos at 2 and 3.
        assertEquals(4, list(chat).getAdapter().getItemCount());

        clickRowPicture(chat, 1);
        Intent pager = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.syviza.ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // Both image URLs go to the pager; index 1 opens on the second image, the row tapped.
        assertEquals(2, pager.getStringArrayExtra("image_urls").length);
        assertEquals(1, pager.getIntExtra("image_index", -1));

        clickRowPicture(chat, 2);   // not locked: played at once
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(videos.get(0).getUrl(), play.getStringExtra("intend_data"));

        clickRowPicture(chat, 3);   // locked: asked on the backend, then offered for coins
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && chat.getString(R.string.unlock_text).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Nothing plays before the unlock is confirmed.
        assertNull(shadowOf(chat).getNextStartedActivity());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> sinta.received.size() == 1);
        // The coins fall by the video's diamond price: with a price of 60, 120 becomes 60.
        assertEquals(120 - videos.get(1).getDiamonds(), BackendServer.getCoins(2001));
        // The peer is told with the fixed unlock text; after that the video plays.
        assertEquals(chat.getString(R.string.telah_menbuka), sinta.received.get(0).getContent());
        Intent unlocked = shadowOf(chat).getNextStartedActivity();
        assertEquals(videos.get(1).getUrl(), unlocked.getStringExtra("intend_data"));
    }

    static MessageBase withImage(MessageBase m, String from) {
        // Despite its name, it copies the whole message with a new id made of from, "_" and the
        // time: "1001" at 5000 gives "1001_5000".
        return new MessageBaseCopy(m, from + "_" + m.getTime()).base;
    }

    /** The same message as the peer's phone builds it: its id is the peer's uid and the time. */
    static final class MessageBaseCopy {
        final MessageBase base;

        MessageBaseCopy(MessageBase m, String id) {
            // Content and time go through the constructor, then type, image, event, extend and
            // request are copied; no other fields are carried over.
            base = new MessageBase(id, m.getContent(), m.getTime());
            base.setType(m.getType());
            base.setImage(m.getImage());
            base.setEvent(m.getEvent());
            base.setExtend(m.getExtend());
            base.setRequest(m.getRequest());
        }
    }

    @Test
    public void rules_sentRowsReusedForOtherMessages_showTheirOwnContent() {
        signIn("facebook", "budi", 120);
        Peer sinta = peer("1001");
        // The tip row comes first; the pause keeps the next record's millisecond, and so its id,
        // different.
        MessageFactory.sendTip("1001", "Budi unlocked your video");   // a tip line, as after an unlock
        pause();
        com.weltatra.yizhiliao.entity.MediaEntity video = new com.weltatra.yizhiliao.entity.MediaEntity();
        video.setCover(BackendServer.BASE + "media/sinta_v2.png");
        // A video record with only a cover set.
        MessageFactory.createVideoChatRecord("1001", video);
        ChatActivity chat = openChat("1001");
        ChatJobsTest.waitPeer("1001");
        // The gift is the third row; the typed "hello" makes four, and the peer receives all four.
        clickGift(chat, 1);
        TestSupport.waitUntil(() -> list(chat).getAdapter().getItemCount() == 3);
        typeAndSend(chat, "hello");
        TestSupport.waitUntil(() -> sinta.received.size() == 4 && list(chat).getAdapter().getItemCount() == 4);
        View reused = rebound(chat, 2, 1);   // the gift's row reused for the video
        // The views the gift row used must be hidden once the holder shows the video.
        assertEquals(View.GONE, reused.findViewById(R.id.typeImg).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.tv_extraTv).getVisibility());
        reused = rebound(chat, 0, 3);   // the tip's row reused for a text
        // The tip holder, rebound to the text, must show the message body with the new text.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.ly_msg_context).getVisibility());
        assertEquals("hello", ((TextView) reused.findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    @Test
    public void c8_failedMessageIsResentFromTheRedIcon() {
        String me = signIn("facebook", "budi");
        ChatActivity chat = openChat("1001");
        typeAndSend(chat, "are you there?");   // 1001 is not online: the send fails
        // State 1 marks the failed send, and the row's red icon shows.
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").get(0).getSendState() == 1);
        // The icon's view is captured now and clicked after the peer comes online.
        View state = list(chat).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sendStateImg);
        assertEquals(View.VISIBLE, state.getVisibility());
        // The peer logs in only now; the click resends, and the record returns to state 0 while
        // the icon hides again.
        Peer sinta = peer("1001");
        state.performClick();
        TestSupport.waitUntil(() -> sinta.received.size() == 1);
        assertEquals("are you there?", sinta.received.get(0).getContent());
        TestSupport.waitUntil(() -> ChatRecordDao.getInstance().getAllByUid("1001").get(0).getSendState() == 0);
        TestSupport.waitUntil(() -> list(chat).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sendStateImg).getVisibility() == View.GONE);
    }

    @Test
    public void c9_videoCallFromTheChatNeedsTheCoins() {
        signIn("facebook", "budi", 120);
        ChatActivity chat = openChat("1001");
        ChatJobsTest.waitPeer("1001");
        click(chat.findViewById(R.id.videoChatBtn));   // 120 coins, Sinta asks 60 a minute
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.weltatra.yizhiliao.activity.CallingChatActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("1001", call.getStringExtra("remote_user"));
        chat.finish();

        // The second signIn resets the backend and signs the same account in again, this time with
        // 20 coins.
        signIn("facebook", "budi", 20);
        ChatActivity poor = openChat("1001");
        ChatJobsTest.waitPeer("1001");
        click(poor.findViewById(R.id.videoChatBtn));
        // With 20 coins the call does not start; the buy dialog leads to AccountActivity.
        assertDialogLeadsToAccount(poor, R.string.dialog_buy_diamond);
    }

    @Test
    public void c10_c11_c12_topUpReportBlockAndThePeersProfile() {
        signIn("facebook", "budi");
        ChatActivity chat = openChat("1001");
        ChatJobsTest.waitPeer("1001");
        // The top-up button opens AccountActivity with the peer's uid in the "broadcaster" extra.
        click(chat.findViewById(R.id.chargeBtn));
        Intent top = shadowOf(chat).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("1001", top.getStringExtra("broadcaster"));

        // The nickname opens the peer's profile.
        click(chat.findViewById(R.id.txt_nickname));
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.weltatra.yizhiliao.activity.MemberInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1001", profile.getStringExtra("intend_data"));

        click(chat.findViewById(R.id.top_bar_rightImg));
        clickSheetItem(R.string.report);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // Toasts are reset before a reason is picked, so the count starts at this pick; two toasts
        // must follow, the last one the report's success text.
        ShadowToast.reset();
        shadowOf(reasons).clickOnItem(1);
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(chat.getString(R.string.retport_succ), ShadowToast.getTextOfLatestToast());

        click(chat.findViewById(R.id.top_bar_rightImg));
        clickSheetItem(R.string.blacklist);
        // Blocking adds a third toast, since the count was not reset again.
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 3);

        // a partner whose profile did not load: picking a reason reports no one
        ChatActivity unknown = openChat("9999");
        click(unknown.findViewById(R.id.top_bar_rightImg));
        clickSheetItem(R.string.report);
        ShadowToast.reset();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // No toast at all: nothing was reported.
        assertEquals(0, ShadowToast.shownToastCount());
    }

}
