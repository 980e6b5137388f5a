/*
 * Robolectric tests that drive the app's broadcast receivers, push handling and signalling
 * callbacks end to end against BackendServer. Each test resets the server, signs a user in through
 * the real ApiService calls and the AgoraOnlySignal singleton, then sends a broadcast, a peer's
 * signalling message or a server-side change. It then checks what the app did: prefs, toasts,
 * dialogs, started activities, notifications or server answers. Peers and open screens go into two
 * static lists that tearDown empties after settling pending work, so nothing a test opened keeps
 * receiving callbacks in the next test.
 */
package com.weltatra.yizhiliao.receivers;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.TestSupport;
import com.weltatra.yizhiliao.activity.CallingChatActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.ConvertActivity;
import com.weltatra.yizhiliao.activity.DialogActivity;
import com.weltatra.yizhiliao.activity.HooliganActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.MessageActivity;
import com.weltatra.yizhiliao.activity.RemoteVideoCallActy;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.callback2.StatusListener;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.model.ConfigManager;
import com.weltatra.yizhiliao.model.NoticeManager;
import com.weltatra.yizhiliao.model.RegisterModel;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.task.RobotMessageTask;
import com.weltatra.yizhiliao.result.ApiKeyResult;
import com.weltatra.yizhiliao.rongcloud.TalkeeNotificationReceiver;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;
import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import static com.weltatra.yizhiliao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs R1-R14: broadcast receivers, push and the signalling callbacks, driven by what the app sends. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverJobsTest {

    /**
     * Signalling clients created by peer(); tearDown logs each out and clears the list, so a peer
     * from one test cannot deliver messages or invitations into the next.
     */
    static final List<AgoraAPIOnlySignal> PEERS = new ArrayList<>();
    /**
     * Activity controllers a test keeps open; tearDown takes each through pause, stop and destroy
     * so its lifecycle ends before the next test starts.
     */
    static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // reset replaces the whole server state with a fresh copy of the seed, so accounts, coins,
        // bans and channels never leak between tests, and new uids start again from the seed's
        // next value; the tests rely on this when they use 2001 and u2001 for the first account
        // they sign in.
        BackendServer.reset();
        // Clears the signed-in account, app key and stored chat records so every test starts
        // signed out with an empty chat history.
        MyApplication.setAccount(null);
        AppUtils.appkey = "";
        prefs().putString("chat_record", "");
        // Drops toasts of earlier tests so getTextOfLatestToast only sees what this test caused.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // Pending work is settled before anything is logged out or destroyed; the final idle runs
        // the callbacks those teardown steps posted to the main looper.
        TestSupport.settle();
        AgoraOnlySignal.getInstance().loginOut();
        for (AgoraAPIOnlySignal p : PEERS) {
            p.logout();
        }
        PEERS.clear();
        for (ActivityController<?> c : SCREENS) {
            c.pause().stop().destroy();
        }
        SCREENS.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }


    static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    static ChatRecordDao chats() {
        return ChatRecordDao.getInstance();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the paused main looper's clock and runs every task that falls due, which is how
     * posted delays and timers fire without real waiting.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Turns an asynchronous ApiService request into a blocking one. Only onSuccess stores the
     * body, so a request that never reaches onSuccess leaves the reference null and the wait never
     * sees its condition met. The AtomicReference carries the body safely if the callback runs on
     * another thread.
     */
    static String call(Consumer<HttpCallback> request) {
        AtomicReference<String> body = new AtomicReference<>();
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                body.set(s);
            }
        });
        waitUntil(() -> body.get() != null);
        return body.get();
    }

    /**
     * The token has the form local-<platform>-<id> that the server's sign-in pattern accepts.
     * Registering the same platform and id again returns the same account with a new appkey, and
     * the server drops the previous key from its key index.
     */
    static ApiKeyResult register(String platform, String id) {
        RegisterModel model = new RegisterModel();
        model.setId(id);
        model.setPlatform(platform);
        model.setToken("local-" + platform + "-" + id);
        return GsonUtils.fromJson3(call(cb -> ApiService.getInstance().register(model, cb)), ApiKeyResult.class);
    }

    /**
     * The server config is set and the signalling singleton initialised before the first request.
     * The token, uid, apikey and jpushAlias that the app reads later are stored in prefs, and
     * signalling logs in with the uid and token. The method waits until it is online, so callers
     * can send signalling messages at once. For the first account after reset it returns "2001".
     */
    static String signIn(String platform, String id) {
        new ConfigManager().setServerConfig(1);
        AgoraOnlySignal.getInstance().init(app());
        ApiKeyResult r = register(platform, id);
        String uid = String.valueOf(r.getData().getUid());
        prefs().putString("token", r.getData().getToken());
        prefs().putString("my_userid", uid);
        prefs().putString("apikey", r.getData().getAppkey());
        prefs().putString("jpushAlias", r.getData().getJpushAlias());
        AgoraOnlySignal.getInstance().login(uid, r.getData().getToken());
        waitUntil(() -> AgoraOnlySignal.getInstance().isOnline());
        return uid;
    }

    /**
     * A second signalling client logged in as another account with token agora-<account>, whose
     * events go to cb. Idling the main looper lets its login callbacks run before the test sends
     * anything through it.
     */
    static AgoraAPIOnlySignal peer(String account, NativeAgoraAPI.CallBack cb) {
        AgoraAPIOnlySignal p = new AgoraAPIOnlySignal(app(), "");
        p.callbackSet(cb);
        p.login2("", account, "agora-" + account, 0, "", 60, 5);
        PEERS.add(p);
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    /**
     * setup runs create, start and resume. The wait for a non-null account shows the app has
     * loaded the profile, since setUp cleared it.
     */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitUntil(() -> MyApplication.getAccount() != null);
        return main;
    }

    /**
     * Drains the recorded started-activity intents until one targets cls and returns null if none
     * does. Intents for other classes are consumed on the way, so a second search cannot find
     * them.
     */
    static Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Emptying the channel pref first lets the wait below recognise the channel id this call
     * writes rather than one left behind. The extra names the broadcaster being called.
     */
    static CallingChatActivity startCall(String broadcaster) {
        prefs().putString("channel", "");
        Intent intent = new Intent(app(), CallingChatActivity.class).putExtra("remote_user", broadcaster);
        ActivityController<CallingChatActivity> controller = Robolectric.buildActivity(CallingChatActivity.class, intent).setup();
        SCREENS.add(controller);
        CallingChatActivity c = controller.get();
        idleFor(300); // the local preview starts 200 ms after opening
        waitUntil(() -> !prefs().getString("channel").isEmpty());
        return c;
    }

    /**
     * Joins the channel as the signed-in user and returns only the server's message. The caller of
     * a channel still ringing gets "the call has not been answered", and any closed channel gets
     * "the call has ended".
     */
    static String joinMessage(String channel) {
        return GsonUtils.fromJson3(call(cb -> ApiService.getInstance().joinVideo(channel, cb)),
                com.weltatra.yizhiliao.result.BaseResult.class).getMessage();
    }


    @Test
    public void r1_tokenExpiredClearsStateAndRestartsAtConvert() {
        signIn("facebook", "budi");
        MainActivity main = startMain();
        assertFalse(JPushInterface.isPushStopped(app()));
        // After this the server no longer knows the stored apikey, so the next authenticated
        // request is refused with result 2 and the message "token expired, please sign in again",
        // which the test later expects as a toast.
        register("facebook", "budi"); // the same account signs in on another phone: this key is stale now
        // The block must complete without the app exiting; the assertion fails if the process
        // ended.
        assertFalse("the app crashed and exited", TestSupport.runUntilExit(() -> {
            idleFor(120000); // the robot-message timer makes the next BaseAsyncTask call
            waitUntil(() -> prefs().getString("apikey").isEmpty());
            idleFor(100);
        }));
        assertEquals("", prefs().getString("token"));
        assertEquals("", prefs().getString("channel"));
        assertTrue(main.isFinishing());
        assertEquals("token expired, please sign in again", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !AgoraOnlySignal.getInstance().isOnline());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(JPushInterface.isPushStopped(app()));
        assertNotNull(started(ConvertActivity.class));
        // Push was stopped by the sign-out; resuming it keeps later tests from starting with push
        // stopped.
        JPushInterface.resumePush(app());
    }

    @Test
    public void r2_r9_banShowsReasonAndIKnowEndsTheRunningCall() {
        String me = signIn("facebook", "budi");
        // The caller needs at least the broadcaster's price per minute in coins, or the server
        // refuses the call with result 8.
        BackendServer.setCoins(2001, 120);
        CallingChatActivity call = startCall("1001");
        String channel = prefs().getString("channel");
        String myKey = prefs().getString("apikey");
        for (String id : new String[]{"rep1", "rep2", "rep3"}) { // three users report budi: the server bans him
            // Each reporter is a separate account, and its key is put in prefs so reportUser goes
            // out under that reporter. The server counts distinct reporters and bans the target
            // once the count reaches its configured threshold.
            prefs().putString("apikey", register("google", id).getData().getAppkey());
            call(cb -> ApiService.getInstance().reportUser(me, "spam", cb));
        }
        // With budi's own key restored, every authenticated request now gets result 24 carrying
        // the ban reason and remaining hours.
        prefs().putString("apikey", myKey);
        // Any authenticated request triggers the ban answer; the robot-message task is used here
        // because it runs with the call screen as its context.
        new RobotMessageTask(call, "").execute(ApiUrls.getRobotMessageUrl("0"));
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent toDialog = started(DialogActivity.class);
        assertNotNull(toDialog);
        DialogActivity dialogActivity = Robolectric.buildActivity(DialogActivity.class, toDialog).setup().get();
        idleFor(300);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("account banned", shown.getTitle().toString());
        assertTrue(shown.getMessage().toString().startsWith("Your account was reported by several users\n"));
        // durationInHours is the remaining ban time in hours rounded up, so a 24-hour ban set a
        // moment ago gives ceil(23.99…) = 24.
        assertTrue(shown.getMessage().toString().contains("24"));
        assertFalse(shown.isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertTrue(dialogActivity.isFinishing());
        waitUntil(call::isFinishing); // forbid_cutdown_video -> endVideo -> the call screen closes
        // Shows a call was really set up before the ban ended it.
        assertFalse(channel.isEmpty());
    }

    @Test
    public void r9_giftEventShowsTheGiftInTheCall() {
        signIn("facebook", "budi");
        BackendServer.setCoins(2001, 120);
        startMain(); // the call starts from the app, which holds the own profile
        CallingChatActivity call = startCall("1001");
        AgoraAPIOnlySignal broadcaster = peer("1001", new NativeAgoraAPI.CallBack());
        // The broadcaster sends a gift event to account 2001, the signed-in user, through
        // signalling rather than the server.
        broadcaster.messageInstantSend("2001", 0,
                "{\"message\":{\"messageID\":\"-1\",\"event\":\"gift\",\"content\":\"2\"}}", "g1");
        waitUntil(() -> call.getWindow().getDecorView().findViewWithTag("2:2") != null);
        android.view.View shown = call.getWindow().getDecorView().findViewWithTag("2:2");
        // The shown gift's price is what the gift view displays for gift 2 in the seeded gift
        // list.
        assertEquals("30", ((android.widget.TextView) shown.findViewById(R.id.priceTv)).getText().toString());
    }

    @Test
    public void r3_agoraLoginBroadcastLogsInAgain() {
        signIn("facebook", "budi");
        // Signalling is taken offline first so that being online again can only come from the
        // broadcast.
        AgoraOnlySignal.getInstance().loginOut();
        waitUntil(() -> !AgoraOnlySignal.getInstance().isOnline());
        app().sendBroadcast(new Intent("com.miumiu.yizhiliao.agora.login").putExtra("intend_data", "reconnecting"));
        waitUntil(() -> AgoraOnlySignal.getInstance().isOnline());
        // The login broadcast's extra text is what the app shows as a toast.
        assertEquals("reconnecting", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void r4_networkErrorEndsTheStoredChannel() {
        signIn("facebook", "budi");
        BackendServer.setCoins(2001, 120);
        CallingChatActivity call = startCall("1001");
        String channel = prefs().getString("channel");
        // Before the error the channel is still ringing, so the caller's join is refused as
        // unanswered, which proves the channel is open.
        assertEquals("the call has not been answered", joinMessage(channel));
        call.sendBroadcast(new Intent("com.miumiu.yizhiliao.agora.net.error"));
        // Once the app reacts to the network-error broadcast by ending the call, the server marks
        // the channel closed and every join answers "the call has ended"; the check polls the
        // server until that happens.
        waitUntil(() -> joinMessage(channel).equals("the call has ended"));
    }

    @Test
    public void r5_peerOutOfCoinsShowsDialogThenEndsTheCall() {
        signIn("facebook", "budi");
        BackendServer.setCoins(2001, 120);
        CallingChatActivity call = startCall("1001");
        AgoraAPIOnlySignal broadcaster = peer("1001", new NativeAgoraAPI.CallBack());
        // A call-end event from the broadcaster is answered with the not-enough-coins dialog on
        // the caller's side.
        broadcaster.messageInstantSend("2001", 0, "{\"message\":{\"messageID\":\"-1\",\"event\":\"call-end\"}}", "m1");
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(call.getString(R.string.custom_not_enough), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(call::isFinishing);
    }

    @Test
    public void r7_mainReceiverCountsUnreadAndOpensTab2() {
        signIn("facebook", "budi");
        MainActivity main = startMain();
        // Deletes every chat record after startMain so only the message saved below counts.
        chats().deleteAll();
        MessageFactory.saveAndSend("1001", new MessageBase("1001_9", "hello", 9L), 0, false); // a received message
        main.sendBroadcast(new Intent("main_activity_receive"));
        // Lets the receiver's work posted to the main looper run before the count is read.
        idleFor(10);
        assertEquals(1, main.getUnreadCount());
        chats().markAsRead("1001");
        // The record is marked read in the database first; the broadcast only makes the activity
        // count again, so the unread total drops from 1 to 0.
        main.sendBroadcast(new Intent("read_message").putExtra("intend_data", 1001));
        idleFor(10);
        assertEquals(0, main.getUnreadCount());
        main.sendBroadcast(new Intent("main_activity_intent"));
        idleFor(10);
        // The intent that opens the message tab is a new MainActivity start flagged with
        // mine_message.
        Intent tab2 = started(MainActivity.class);
        assertTrue(tab2.getBooleanExtra("mine_message", false));
    }

    @Test
    public void r8_chatReceiverReloadsMessagesAndSendStates() {
        signIn("facebook", "budi");
        chats().deleteAll();
        // The message list is opened first and kept in SCREENS so its adapter can be checked after
        // the chat opens over it.
        ActivityController<MessageActivity> inbox = Robolectric.buildActivity(MessageActivity.class).setup();
        SCREENS.add(inbox);
        android.support.v7.widget.RecyclerView rows = inbox.get().findViewById(R.id.swipe_target);
        assertEquals(0, rows.getAdapter().getItemCount()); // then the chat opens over the message list
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("intend_data", "1001")).setup().get();
        idleFor(600); // the chat registers its receiver 500 ms after opening
        AgoraAPIOnlySignal broadcaster = peer("1001", new NativeAgoraAPI.CallBack());
        // A text message from 1001 to 2001 with its own id; the chat opened with intend_data 1001
        // is the one that should receive it.
        broadcaster.messageInstantSend("2001", 0,
                "{\"message\":{\"messageID\":\"x1\",\"content\":\"hi budi\",\"time\":1,\"type\":1}}", "x1");
        // The message first has to be stored for 1001 before read state and list reload are
        // checked.
        waitUntil(() -> chats().getAllByUid("1001").size() == 1);
        // receive_message: the open chat appends the new record and marks it read
        waitUntil(() -> chats().countUnread("1001") == 0);
        assertFalse(chat.isFinishing());
        // the same broadcast reloads the message list behind the chat
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void r13_rongPushLeftToTheSdkShowsANotificationWhoseTapOpensTheApp() {
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).setPackage(app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new PushNotificationMessage("1001", "hi budi"));
        // The manifest must route the message-arrived action of this package to the app's own
        // notification receiver; setPackage keeps the broadcast inside the app.
        assertTrue(shadowOf(app()).getReceiversForIntent(push).stream().anyMatch(r -> r instanceof TalkeeNotificationReceiver));
        app().sendBroadcast(push);
        idleFor(10);
        // the receiver returns false: the SDK shows the push
        android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // its tap is also left to the SDK, which opens the app
        app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED).setPackage(app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new PushNotificationMessage("1001", "hi budi")));
        idleFor(10);
        assertEquals(com.weltatra.yizhiliao.activity.ConvertActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void r10_screenOffOpensOnePixelWindowAndScreenOnClosesIt() {
        signIn("facebook", "budi");
        MainActivity main = startMain();
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(10);
        Intent hooligan = started(HooliganActivity.class);
        assertNotNull(hooligan);
        // Robolectric only records started intents, so the one-pixel activity is built from the
        // recorded intent to inspect its window.
        ActivityController<HooliganActivity> c = Robolectric.buildActivity(HooliganActivity.class, hooligan).setup();
        WindowManager.LayoutParams lp = c.get().getWindow().getAttributes();
        assertEquals(1, lp.width);
        assertEquals(1, lp.height);
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(10);
        // Screen-on, received by MainActivity, must finish the one-pixel activity built above.
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void r12_pushStopsWhileChatIsOpenAndResumesAfter() {
        signIn("facebook", "budi");
        // This controller is not added to SCREENS because the test destroys it itself to watch
        // push resume.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("intend_data", "1001")).setup();
        assertTrue(JPushInterface.isPushStopped(app()));
        c.pause().stop().destroy();
        assertFalse(JPushInterface.isPushStopped(app()));
    }

    @Test
    public void r12_aliasIsRetriedEvery10sUntilCode0() throws Exception {
        signIn("facebook", "budi");
        // Reflection clears the SDK's static initialized flag so alias calls fail until init is
        // called.
        java.lang.reflect.Field ready = JPushInterface.class.getDeclaredField("initialized");
        ready.setAccessible(true);
        ready.set(null, false); // the push SDK is not registered yet: alias calls fail (6001)
        // The alias is read back from this preferences file; removing it first makes a non-null
        // value proof of a new successful call.
        SharedPreferences jpush = app().getSharedPreferences("jpush_stand_in", 0);
        jpush.edit().remove("alias").commit();
        startMain();
        // A full retry period passes while the SDK is not ready, so no alias can have been set.
        idleFor(10000);
        assertNull(jpush.getString("alias", null));
        JPushInterface.init(app());
        idleFor(10000);
        // The alias is the jpushAlias the server returned at sign-in, u followed by uid 2001.
        assertEquals("u2001", jpush.getString("alias", null));
        jpush.edit().remove("alias").commit();
        // Three more retry periods pass after the alias was removed; since nothing is written
        // again, the successful call has stopped the retries.
        idleFor(30000); // code 0 stops the retries
        assertNull(jpush.getString("alias", null));
    }

    @Test
    public void r14_signallingCallbacksAndInvitations() {
        List<String> events = new ArrayList<>();
        AgoraOnlySignal signal = AgoraOnlySignal.getInstance();
        signal.setLoginCallback(new StatusListener() {
            // The names of the recorded events follow which method ran: onStatus is logged as
            // failed, onError as logout and onProgress as ok.
            public void onStatus(int s) { events.add("failed " + s); }
            public void onError(int e) { events.add("logout " + e); }
            public void onProgress(int a, int b) { events.add("ok"); }
        });
        String me = signIn("facebook", "budi");
        signal.loginOut();
        idleFor(10);
        signal.login(me, "");
        idleFor(10);
        // Expected order: ok from the login in signIn, logout 101 from loginOut, then failed 201
        // from the login with an empty token.
        assertEquals("[ok, logout 101, failed 201]", events.toString());
        // The listener is released before reLogin so that login adds nothing to events.
        signal.releaseLoginCallback();
        signal.reLogin();
        waitUntil(signal::isOnline);

        List<Integer> codes = new ArrayList<>();
        // Records every message code the signal posts; returning true marks the message as
        // handled.
        signal.setMyHandler(new Handler(Looper.getMainLooper(), m -> codes.add(m.what) || true));
        List<String> ended = new ArrayList<>();
        signal.setEndByPeerListener((channel, account) -> ended.add(channel + "/" + account));
        List<String> peerGot = new ArrayList<>();
        AgoraAPIOnlySignal sinta = peer("1001", new NativeAgoraAPI.CallBack() {
            @Override
            public void onInviteReceived(String channelID, String account, int uid, String extra) {
                peerGot.add(channelID + "/" + account);
            }
        });
        signal.InviteUser("c1", "1001");
        idleFor(10);
        // The peer sees the invitation for c1 coming from the signed-in uid.
        assertEquals("[c1/" + me + "]", peerGot.toString());
        sinta.channelInviteAccept("c1", me, 0, "");
        sinta.channelInviteRefuse("c1", me, 0, "");
        sinta.channelInviteEnd("c1", me, 0);
        idleFor(10);
        // Accept and refuse reach the handler as codes 100 and 101, while the peer's end goes to
        // the end-by-peer listener instead, as c1/1001.
        assertEquals("[100, 101]", codes.toString());
        assertEquals("[c1/1001]", ended.toString());
        // The handler is removed so the invitation below cannot post to it.
        signal.removeHandler();

        // an invitation from a broadcaster opens the incoming-call screen
        sinta.channelInviteUser2("c2", me, "{\"uid\":\"1001\",\"nickname\":\"Sinta\"}");
        idleFor(10);
        Intent incoming = started(RemoteVideoCallActy.class);
        // The incoming-call screen is started with the invited channel as its extra.
        assertEquals("c2", incoming.getStringExtra(AgoraOnlySignal.CHANNEL));

        NoticeManager notices = new NoticeManager(app());
        notices.createNotification();
        notices.sendNotification();
        android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE);
        // The notification is posted with id 1, which calcleId then cancels.
        assertEquals("一直聊", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle().toString());
        notices.calcleId(1);
        assertNull(shadowOf(nm).getNotification(1));
    }
}
