/*
 * Drives the app's video-call screens against BackendServer's HTTP endpoints, the signalling hub
 * and the RTC engine. The app is signed in as one account through signInApp, while a Peer plays
 * the other account with its own login, signalling client and RTC engine, and records the invites,
 * invite events, instant messages and first remote frames it sees. Screens are opened through
 * Robolectric controllers kept in screens. await and advance move the main looper's clock, so the
 * screens' timers for billing, timeouts and camera start all run. tearDown settles background
 * tasks, logs out every peer and the app, destroys open screens and leaves any RTC channel, so no
 * session outlives a test.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.TestSupport;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.GiftsResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.support.v4.view.ViewPager;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.util.MessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video calls V1-V12 over the signalling hub, the RTC stand-in and the backend's call endpoints. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /**
     * Sinta (uid 1001) is a broadcaster at 60 coins a minute, Budi (uid 2001) a plain user with no coins: a test that
     * needs his coins gives him 120 (or what it needs) with its own BackendServer.setCoins call.
     */
    static final String SINTA = "local-google-sinta";
    /**
     * Tokens have the form local-<type>-<name>: login sends the middle part as the sign-in type,
     * so "local-facebook-budi" logs in with type "facebook".
     */
    static final String BUDI = "local-facebook-budi";

    /**
     * Every Peer adds itself here, so tearDown logs out each peer and leaves its channel even when
     * a test fails midway.
     */
    private final List<Peer> peers = new ArrayList<>();
    /**
     * Every screen opened through open(); tearDown destroys those still alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        BackendServer.reset();
        // Forces a real login on the first signInApp of each test, against the backend that
        // reset() just emptied.
        signedIn = null;
        try {
            // A tap whose re-enable never ran would swallow every later tap.
            Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            f.setAccessible(true);
            f.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Starts every test with an empty call record; v12 relies on that to see the record being
        // written and then cleared.
        PrefsManager.getInstance().putString("chat_record", "");
    }

    @After
    public void tearDown() {
        // Pending tasks end first, while the peers and screens they may report to still exist.
        TestSupport.settle();
        for (Peer p : peers) {
            p.close();
        }
        AgoraOnlySignal.getInstance().loginOut();
        for (ActivityController<?> c : screens) {
            // Screens that closed() already destroyed are skipped.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Channel numbers restart after reset: no engine may stay in one.
        if (MyApplication.getInstance().getWorkerThread() != null) {
            MyApplication.getInstance().getWorkerThread().getRtcEngine().leaveChannel();
        }
    }

    // helpers

    static void idle() {
        // Runs only the tasks already due; the looper's clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Form POST (or GET when post is false) to the backend stand-in as the holder of apikey. */
    public static JsonObject http(String apikey, boolean post, String path, String... kv) {
        try {
            StringBuilder q = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            URL url = new URL(BackendServer.BASE + path + (post || q.length() == 0 ? "" : "?" + q));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            if (apikey != null) {
                c.setRequestProperty("appkey", apikey);
            }
            if (post) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(q.toString().getBytes("UTF-8"));
                }
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(b);
            }
            return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs in without an apikey and returns the reply's data object. A result other than 0 fails
     * the test and shows the whole reply.
     */
    public static JsonObject login(String token) {
        String type = token.split("-")[1];
        JsonObject r = http(null, true, "api/account/login", "type", type, "accessToken", token);
        assertEquals(r.toString(), 0, r.get("result").getAsInt());
        return r.getAsJsonObject("data");
    }

    /** Signs the app in as LoginActivity and ConvertActivity do: prefs, the account file, Agora signalling. */
    static String signedIn;
    /**
     * The account the last real sign-in produced, returned to repeated calls with the same token.
     */
    private static Broadcaster account;

    /**
     * Does what the app's sign-in does. It stores apikey, token and my_userid in prefs, loads the
     * account with GET api/account into MyApplication, logs the app's signalling client in and
     * waits up to 30 s until it reports online.
     */
    static Broadcaster signInApp(String token) {
        // Once per test: a new sign-in ends the old apikey (in-flight requests would get result 2).
        if (token.equals(signedIn)) {
            return account;
        }
        signedIn = token;
        JsonObject d = login(token);
        String uid = d.get("uid").getAsString();
        PrefsManager.getInstance().putString("apikey", d.get("appkey").getAsString());
        PrefsManager.getInstance().putString("token", d.get("token").getAsString());
        PrefsManager.getInstance().putString("my_userid", uid);
        JsonObject acc = http(d.get("appkey").getAsString(), false, "api/account");
        Broadcaster me = GsonUtils.fromJson3(acc.get("data").toString(), Broadcaster.class);
        MyApplication.setAccount(me);
        AgoraOnlySignal.getInstance().init(RuntimeEnvironment.getApplication());
        AgoraOnlySignal.getInstance().login(uid, d.get("token").getAsString());
        TestSupport.waitUntil(() -> AgoraOnlySignal.getInstance().isOnline());
        account = me;
        return me;
    }

    /** The other side: its own sign-in, signalling client and RTC engine. */
    class Peer extends NativeAgoraAPI.CallBack {
        final String uid;
        final String apikey;
        final AgoraAPIOnlySignal signal;
        final RtcEngine engine;
        /**
         * Channel ids of received invites, in arrival order; tests use invites.get(0) as the
         * channel of the first call.
         */
        final List<String> invites = new ArrayList<>();
        /**
         * One entry per accepted, refused or ended invite, in order, so tests can count them as
         * well as test for them.
         */
        final List<String> events = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        /**
         * Uids of the remote users whose first video frame this engine decoded.
         */
        final List<Integer> remoteFrames = new ArrayList<>();
        /**
         * The extra of the latest invite, which carries the caller's account JSON when the app
         * places the call.
         */
        String extra;

        Peer(String token) {
            JsonObject d = login(token);
            uid = d.get("uid").getAsString();
            apikey = d.get("appkey").getAsString();
            Application app = RuntimeEnvironment.getApplication();
            signal = new AgoraAPIOnlySignal(app, "");
            signal.callbackSet(this);
            signal.login2("", uid, d.get("token").getAsString(), 0, "", 60, 5);
            engine = RtcEngine.create(app, "", new IRtcEngineEventHandler() {
                @Override
                public void onFirstRemoteVideoDecoded(int u, int width, int height, int elapsed) {
                    remoteFrames.add(u);
                }
            });
            // The peer is registered before the wait, so a login that never comes online still
            // gets logged out in tearDown.
            peers.add(this);
            TestSupport.waitUntil(() -> signal.isOnline() == 1);
        }

        JsonObject post(String path, String... kv) {
            return http(apikey, true, path, kv);
        }

        /** Answers as the peer's app would. */
        void accept(String channel, String caller) {
            // The server's join reply supplies the channel key. The engine joins with the peer's
            // numeric uid before the accept goes to the caller.
            JsonObject j = post("api/video/join", "channel", channel);
            assertEquals(j.toString(), 0, j.get("result").getAsInt());
            engine.joinChannel(j.getAsJsonObject("data").get("key").getAsString(), channel, "", Integer.parseInt(uid));
            signal.channelInviteAccept(channel, caller, 0, "");
        }

        /** Calls as the peer's app would: video/call, then the invite. */
        String call(String callee) {
            // The server is asked first, because it hands out the channel. The invite then carries
            // the peer's own account JSON, which the app reads as the caller (v4).
            JsonObject c = post("api/video/call", "uid", callee);
            assertEquals(c.toString(), 0, c.get("result").getAsInt());
            String channel = c.getAsJsonObject("data").get("channel").getAsString();
            JsonObject acc = http(apikey, false, "api/account").getAsJsonObject("data");
            signal.channelInviteUser2(channel, callee, acc.toString());
            return channel;
        }

        void close() {
            engine.leaveChannel();
            signal.logout();
        }

        @Override
        public void onInviteReceived(String channelID, String account, int u, String ex) {
            invites.add(channelID);
            extra = ex;
        }

        @Override
        public void onInviteAcceptedByPeer(String channelID, String account, int u, String ex) {
            events.add("accepted");
        }

        @Override
        public void onInviteRefusedByPeer(String channelID, String account, int u, String ex) {
            events.add("refused");
        }

        @Override
        public void onInviteEndByPeer(String channelID, String account, int u, String ex) {
            events.add("ended");
        }

        @Override
        public void onMessageInstantReceive(String account, int u, String msg) {
            messages.add(msg);
        }
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        screens.add(c);
        c.setup();
        // The call screens start their camera preview 200 ms after they open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return c.get();
    }

    /** The caller's screen as MemberInfoActivity opens it (P5). */
    CallingChatActivity placeCall(String peerUid) {
        // The extras are the ones the app's own launch passes; remote_user is the uid being
        // called.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CallingChatActivity.class);
        i.putExtra("remote_user", peerUid);
        i.putExtra("tOK_edsx_Mode", "AES-128-XTS");
        i.putExtra("xdL_encr_key_", "");
        return open(CallingChatActivity.class, i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Like TestSupport.waitUntil, but the main looper's clock runs too. */
    static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Presses the given button (for example DialogInterface.BUTTON_POSITIVE) on the latest
     * AlertDialog, then idles so the handler's posted work runs.
     */
    static void confirm(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        d.getButton(button).performClick();
        idle();
    }

    /**
     * Drains the queue of started intents until one targets cls, and discards the others along the
     * way. It returns null when the queue empties, so a second call that returns null shows no
     * further screen of that class was started.
     */
    static Intent next(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The gift list MainActivity loads (api/gifts) into MyApplication.gifts. */
    static void loadGifts() {
        JsonObject g = http(PrefsManager.getInstance().getString("apikey"), false, "api/gifts");
        MyApplication.gifts = GsonUtils.fromJson3(g.toString(), GiftsResult.class).getData().getGifts();
    }

    /** The app calls the peer, the peer answers, and the first remote frame arrives. */
    CallingChatActivity answeredCall(String appToken, Peer peer) {
        Broadcaster me = signInApp(appToken);
        CallingChatActivity a = placeCall(peer.uid);
        await(() -> !peer.invites.isEmpty());
        peer.accept(peer.invites.get(0), me.getUid());
        await(() -> "LOCAL".equals(a.findViewById(R.id.local_video_view_container).getTag()) && !peer.remoteFrames.isEmpty());
        return a;
    }

    /** The peer calls the app (signed in with appToken): the ringing screen the app starts. */
    RemoteVideoCallActy ringing(String appToken, Peer peer) {
        Broadcaster me = signInApp(appToken);
        // Earlier started screens are cleared, so next() can only find this call's ringing screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        peer.call(me.getUid());
        Intent[] i = new Intent[1];
        await(() -> (i[0] = next(RemoteVideoCallActy.class)) != null);
        return open(RemoteVideoCallActy.class, i[0]);
    }

    /** Accepts and opens the callee's screen; the peer then joins. */
    VideoChatAnchorActivity acceptCall(RemoteVideoCallActy r, Peer peer) {
        click(r.findViewById(R.id.btn_call));
        Intent[] i = new Intent[1];
        await(() -> (i[0] = next(VideoChatAnchorActivity.class)) != null);
        VideoChatAnchorActivity a = open(VideoChatAnchorActivity.class, i[0]);
        await(() -> peer.events.contains("accepted"));
        String channel = i[0].getStringExtra("ecHANEL");
        JsonObject j = peer.post("api/video/join", "channel", channel);
        peer.engine.joinChannel(j.getAsJsonObject("data").get("key").getAsString(), channel, "", Integer.parseInt(peer.uid));
        await(() -> a.findViewById(R.id.ly_loding).getVisibility() == View.GONE);
        return a;
    }

    /**
     * Moves the looper's clock one second at a time, idling after each step, so advance(60) runs
     * sixty per-second ticks. No wall time passes, so replies from background HTTP calls still
     * need an await.
     */
    static void advance(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The first page of the gift panel, once a layout pass has filled it. */
    static GridView giftGrid(Activity a) {
        ViewPager pager = a.findViewById(R.id.toolbox_pagers_face);
        await(() -> pager.getChildCount() > 0);
        return (GridView) pager.getChildAt(0);
    }

    /** A tap; butterknife takes the next tap only after the looper ran. */
    static void click(View v) {
        // performClick returns true only when a listener handled the tap, so a tap that is
        // swallowed fails here.
        assertTrue(v.performClick());
        idle();
    }

    /** Waits for finish, then destroys the screen as a device does. */
    void closed(Activity a) {
        await(a::isFinishing);
        for (ActivityController<?> c : screens) {
            if (c.get() == a && !a.isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Matches the message text exactly against each stored record for uid.
     */
    static boolean hasRecord(String uid, String text) {
        for (ChatRecord r : ChatRecordDao.getInstance().getAllByUid(uid)) {
            if (text.equals(r.getMessage())) {
                return true;
            }
        }
        return false;
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // jobs

    @Test
    public void v1_placeCall_invitesJoinsAndBillsEachMinute() {
        // 120 coins pay for two minutes at 60 a minute.
        BackendServer.setCoins(2001, 120);
        signInApp(BUDI);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = placeCall(sinta.uid);
        await(() -> !sinta.invites.isEmpty());
        String channel = sinta.invites.get(0);
        // The app keeps the current channel in prefs under "channel".
        assertEquals(channel, PrefsManager.getInstance().getString("channel"));
        // The invite's extra is the caller's account, so it names uid 2001.
        assertTrue(sinta.extra, sinta.extra.contains("\"uid\":\"2001\""));
        // The blur button stays hidden in this paid call.
        assertEquals(View.GONE, a.findViewById(R.id.mohuImg).getVisibility());

        sinta.accept(channel, "2001");
        await(() -> sinta.remoteFrames.contains(2001) && a.findViewById(R.id.switchImg).getVisibility() == View.VISIBLE);
        // Join keys have the form key-<channel>-<uid>-…, here for the caller 2001.
        assertTrue(PrefsManager.getInstance().getString("joinKey").startsWith("key-" + channel + "-2001-"));
        assertEquals(View.GONE, a.findViewById(R.id.refuseLayout).getVisibility());
        // The first minute is billed when the call connects: 120 - 60 = 60.
        assertEquals(60, BackendServer.getCoins(2001));

        // Sixty one-second ticks reach the second minute: 60 - 60 = 0, and the shown balance
        // follows.
        advance(60);
        await(() -> BackendServer.getCoins(2001) == 0 && "0".equals(text(a, R.id.banlanceTv)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.timeTv).getVisibility());
    }

    @Test
    public void v2_unansweredCall_cancelledByTimeoutOrBack_writesMissedCall() {
        BackendServer.setCoins(2001, 120);
        signInApp(BUDI);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = placeCall(sinta.uid);
        await(() -> !sinta.invites.isEmpty());
        // 33 s without an answer passes the call's timeout. The screen finishes, the peer sees
        // "ended", a missed-call record is written and no summary screen starts.
        advance(33);
        await(() -> a.isFinishing() && sinta.events.contains("ended"));
        closed(a);
        assertEquals(s(R.string.not_move), ShadowToast.getTextOfLatestToast());
        assertTrue(hasRecord("1001", s(R.string.call_miss1)));
        assertNull(next(CallingEnd.class));

        // The record is removed so the check after the back-key cancel proves that path writes it
        // again.
        ChatRecordDao.getInstance().deleteByUid("1001");
        CallingChatActivity b = placeCall(sinta.uid);
        await(() -> sinta.invites.size() == 2);
        // The back key asks for confirmation first; only the positive button cancels the call.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The second "ended" belongs to the cancelled second call.
        await(() -> b.isFinishing() && sinta.events.size() == 2);
        closed(b);
        assertTrue(hasRecord("1001", s(R.string.call_miss1)));
        // The server took the cancel: the broadcaster is free again.
        assertEquals(0, http(sinta.apikey, true, "api/video/call", "uid", "2001").get("result").getAsInt());
    }

    @Test
    public void v3_hangUpAfterAnswer_endsOnServerAndOpensCallingEnd() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = answeredCall(BUDI, sinta);
        click(a.findViewById(R.id.img_close));
        confirm(DialogInterface.BUTTON_POSITIVE);
        await(() -> a.isFinishing() && sinta.events.contains("ended"));
        closed(a);
        Intent end = next(CallingEnd.class);
        assertNotNull(end);
        assertEquals("Sinta", end.getStringExtra("nickname"));
        // One minute was billed, so the summary shows 60.
        assertEquals(60, end.getIntExtra("diamonds", -1));
        assertTrue(hasRecord("1001", s(R.string.call_with_time)));
        JsonObject again = sinta.post("api/video/renew", "channel", sinta.invites.get(0));
        // After hang-up the server no longer counts the call as active, so a renewal is refused.
        assertEquals("the call is not active", again.get("message").getAsString());
    }

    @Test
    public void v4_incomingInvitation_opensRingingScreen_callerFromExtraOrLookedUp() {
        Peer sinta = new Peer(SINTA);
        RemoteVideoCallActy r = ringing(BUDI, sinta);
        assertEquals("Sinta", text(r, R.id.nameTv));
        // The caller charges per minute, so the ringing screen shows the price.
        assertEquals(View.VISIBLE, r.findViewById(R.id.ly_diamond).getVisibility());
        assertTrue(text(r, R.id.priceTv).endsWith("diamonds/min"));
        // The caller from the invite's extra is saved locally.
        assertEquals("Sinta", SimpleBroadcasterDao.getInstance().getByUid("1001").getNickname());
        click(r.findViewById(R.id.btn_endcall));
        await(() -> r.isFinishing());
        closed(r);

        // No caller account in the invitation: the app looks it up.
        JsonObject c = sinta.post("api/video/call", "uid", "2001");
        sinta.signal.channelInviteUser2(c.getAsJsonObject("data").get("channel").getAsString(), "2001", "");
        Intent[] i = new Intent[1];
        await(() -> (i[0] = next(RemoteVideoCallActy.class)) != null);
        // Even without an extra, the ringing intent carries the caller's uid and the account the
        // app fetched.
        assertEquals("1001", i[0].getStringExtra("accountId"));
        assertEquals("Sinta", ((Broadcaster) i[0].getSerializableExtra("Object_data")).getNickname());
    }

    @Test
    public void v5_accept_storesJoinKeyAndOpensCalleeScreen() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        RemoteVideoCallActy r = ringing(BUDI, sinta);
        String channel = r.getIntent().getStringExtra("channel");
        click(r.findViewById(R.id.btn_call));
        Intent[] i = new Intent[1];
        await(() -> (i[0] = next(VideoChatAnchorActivity.class)) != null);
        assertTrue(r.isFinishing());
        assertEquals(channel, i[0].getStringExtra("ecHANEL"));
        assertEquals("1001", i[0].getStringExtra("remote_user"));
        assertTrue(PrefsManager.getInstance().getString("joinKey").startsWith("key-" + channel + "-2001-"));
        // Accepting as the paying callee bills the first minute: 120 - 60 = 60.
        assertEquals(60, BackendServer.getCoins(2001));
    }

    @Test
    public void v6_decline_refusesByButtonOrWhenCallerHangsUp() {
        Peer sinta = new Peer(SINTA);
        RemoteVideoCallActy r = ringing(BUDI, sinta);
        click(r.findViewById(R.id.btn_endcall));
        await(() -> r.isFinishing() && sinta.events.contains("refused"));
        closed(r);
        // The closed screen no longer answers the caller's later call ends.
        sinta.signal.channelInviteEnd(r.getIntent().getStringExtra("channel"), "2001", 0);

        String channel = sinta.call("2001");
        Intent[] i = new Intent[1];
        await(() -> (i[0] = next(RemoteVideoCallActy.class)) != null);
        RemoteVideoCallActy r2 = open(RemoteVideoCallActy.class, i[0]);
        sinta.signal.channelInviteEnd(channel, "2001", 0);
        // Two events: the first call's "refused" and one for the second call the caller ended.
        await(() -> r2.isFinishing() && sinta.events.size() == 2);
        closed(r2);
        assertEquals(s(R.string.coustom_cutDown), ShadowToast.getTextOfLatestToast());
        // After pending tasks end, there are still two events, so neither closed screen reports
        // again.
        TestSupport.settle();
        assertEquals(2, sinta.events.size());
    }

    @Test
    public void v7_callee_joinsAcceptsRenewsAndEnds() {
        BackendServer.setCoins(2001, 120);
        Peer budi = new Peer(BUDI);
        // Here the app is the broadcaster (uid 1001) and the peer is the paying caller.
        RemoteVideoCallActy r = ringing(SINTA, budi);
        VideoChatAnchorActivity a = acceptCall(r, budi);
        assertTrue(budi.remoteFrames.contains(1001));
        // The caller pays the first minute when the call connects: 120 - 60 = 60.
        assertEquals(60, BackendServer.getCoins(2001));
        advance(60);
        await(() -> BackendServer.getCoins(2001) == 0);
        click(a.findViewById(R.id.img_close));
        confirm(DialogInterface.BUTTON_POSITIVE);
        await(() -> a.isFinishing());
        closed(a);
        Intent end = next(CallingEnd.class);
        // The broadcaster's summary: call type 2 and 120 earned for two minutes at 60.
        assertEquals(2, end.getIntExtra("calltype", 0));
        assertEquals(120, end.getIntExtra("videoCandy", -1));
        assertTrue(hasRecord("2001", s(R.string.call_with_time)));
    }

    @Test
    public void v8_callingEnd_summaryForCallerAndForBroadcaster() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = answeredCall(BUDI, sinta);
        click(a.findViewById(R.id.img_close));
        confirm(DialogInterface.BUTTON_POSITIVE);
        Intent[] i = new Intent[1];
        await(() -> (i[0] = next(CallingEnd.class)) != null);
        closed(a);
        CallingEnd e = open(CallingEnd.class, i[0]);
        assertEquals("Sinta", text(e, R.id.tv_name));
        // The caller's summary shows 60 spent for one minute; the broadcaster's earnings section
        // is hidden.
        assertEquals("60", text(e, R.id.tv_diamond));
        assertTrue(text(e, R.id.tv_acount).contains("60"));
        assertEquals(View.GONE, e.findViewById(R.id.ly_candy).getVisibility());
        click(e.findViewById(R.id.btn_finish));
        assertTrue(e.isFinishing());
        sinta.close();

        Peer budi = new Peer(BUDI);
        VideoChatAnchorActivity b = acceptCall(ringing(SINTA, budi), budi);
        // The peer leaving the channel ends the call on the broadcaster's side.
        budi.engine.leaveChannel();
        await(() -> (i[0] = next(CallingEnd.class)) != null);
        assertEquals(s(R.string.user_loginout), ShadowToast.getTextOfLatestToast());
        CallingEnd e2 = open(CallingEnd.class, i[0]);
        // The broadcaster's summary hides the user section and shows 60 from the call and 0 from
        // gifts.
        assertEquals(View.GONE, e2.findViewById(R.id.ly_user).getVisibility());
        assertEquals("60", text(e2, R.id.tv_callcandy));
        assertEquals("0", text(e2, R.id.tv_giftcandy));
    }

    @Test
    public void v9_inCallControls_swapBlurGiftPanelTopUp() {
        BackendServer.setCoins(2001, 120);
        Peer budi = new Peer(BUDI);
        CallingChatActivity a = answeredCall(SINTA, budi);
        FrameLayout small = a.findViewById(R.id.local_video_view_container);
        FrameLayout big = a.findViewById(R.id.remote_video_view_container);
        assertEquals("LOCAL", small.getTag());
        // Each video container's first child is tagged with the uid shown in it; the big one shows
        // the peer 2001.
        assertEquals("2001", big.getChildAt(0).getTag());
        click(a.findViewById(R.id.switchImg));
        // Once switching is turned on, tapping the small view swaps the feeds.
        click(small);
        assertEquals("REMOTE", small.getTag());
        assertEquals("2001", small.getChildAt(0).getTag());

        // Blur is offered in free calls only (own auth 2).
        View blur = a.findViewById(R.id.mohuImg);
        assertEquals(View.VISIBLE, blur.getVisibility());
        click(blur);
        assertTrue(blur.isSelected());
        assertEquals(View.GONE, small.getVisibility());
        click(blur);
        assertEquals(View.VISIBLE, small.getVisibility());

        click(a.findViewById(R.id.giftImg));
        assertEquals(View.VISIBLE, a.findViewById(R.id.giftbottomLayout).getVisibility());
        click(a.findViewById(R.id.chargeBtn));
        Intent top = next(AccountActivity.class);
        // The top-up screen receives the app account's current coin balance, as a string.
        assertEquals(String.valueOf(BackendServer.getCoins(1001)), top.getStringExtra("intend_data"));
    }

    @Test
    public void v10_sendGiftInCall_chargesAndTellsPeer() {
        BackendServer.setCoins(2001, 120);
        signInApp(BUDI);
        loadGifts();
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = answeredCall(BUDI, sinta);
        click(a.findViewById(R.id.giftImg));
        GridView grid = giftGrid(a);
        grid.performItemClick(null, 0, 0);
        // 120 - 60 for the first minute - 10 for the first gift leaves 50.
        await(() -> "50".equals(text(a, R.id.banlanceTv)));
        assertEquals(50, BackendServer.getCoins(2001));
        await(() -> !sinta.messages.isEmpty());
        // The peer is told about the gift through an instant message with event "gift".
        assertTrue(sinta.messages.get(0), sinta.messages.get(0).contains("\"event\":\"gift\""));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.llgiftcontent)).getChildCount());
    }

    @Test
    public void v11_receivedGift_fromGiftBroadcast_isShown() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = answeredCall(BUDI, sinta);
        // The peer (1001) needs coins of its own to pay for the gift it sends through the API.
        BackendServer.setCoins(1001, 100);
        assertEquals(0, sinta.post("api/gift/send", "uid", "2", "receiverId", "2001", "quantity", "1").get("result").getAsInt());
        String msg = GsonUtils.toJson(new Message(MessageFactory.createEventMessage(2, System.currentTimeMillis())));
        // The server records the gift, and the instant message then tells the app to show it.
        sinta.signal.messageInstantSend("2001", 0, msg, "-1");
        ViewGroup gifts = a.findViewById(R.id.llgiftcontent);
        await(() -> gifts.getChildCount() == 1);
        assertEquals("Received Heart", ((TextView) gifts.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
    }

    @Test
    public void v12_callRecord_keptEachTick_andUploadedAtEnd() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = answeredCall(BUDI, sinta);
        advance(2);
        String channel = sinta.invites.get(0);
        // The running call's record is kept in prefs under "chat_record" while the call lasts.
        assertTrue(PrefsManager.getInstance().getString("chat_record").contains("\"channelId\":" + channel));
        click(a.findViewById(R.id.img_close));
        confirm(DialogInterface.BUTTON_POSITIVE);
        // An emptied record means it was uploaded when the call ended.
        await(() -> PrefsManager.getInstance().getString("chat_record").isEmpty());
    }

    // rules

    @Test
    public void result8_onCallJoinRenewAndGift() {
        // Call: no coins, the buy dialog leads to the account screen.
        Broadcaster me = signInApp(BUDI);
        // With 0 coins the call is refused before any invite goes out, and a buy dialog offers the
        // account screen.
        BackendServer.setCoins(2001, 0);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = placeCall(sinta.uid);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirm(DialogInterface.BUTTON_POSITIVE);
        await(() -> next(AccountActivity.class) != null);
        closed(a);
        assertTrue(sinta.invites.isEmpty());

        // Join as callee: the caller is told (call-end) and cancel refuses.
        ShadowAlertDialog.reset();
        RemoteVideoCallActy r = ringing(BUDI, sinta);
        click(r.findViewById(R.id.btn_call));
        await(() -> !sinta.messages.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null);
        // When the callee cannot join, a "call-end" message goes to the caller, and the negative
        // button then refuses the invite.
        assertTrue(sinta.messages.get(0).contains("\"event\":\"call-end\""));
        confirm(DialogInterface.BUTTON_NEGATIVE);
        await(() -> r.isFinishing() && sinta.events.contains("refused"));
        closed(r);
        sinta.close();

        // Renew: one minute paid, the renewal is refused and the call ends.
        BackendServer.setCoins(2001, 60);
        Peer sinta2 = new Peer(SINTA);
        CallingChatActivity c = answeredCall(BUDI, sinta2);
        advance(60);
        await(() -> c.isFinishing());
        closed(c);
        assertNotNull(next(CallingEnd.class));

        // Gift: not enough coins, the dialog offers a top-up.
        sinta2.close();
        ShadowAlertDialog.reset();
        loadGifts();
        // After the first minute, 65 - 60 = 5 coins remain. The second gift costs more than that,
        // so a top-up dialog appears and the balance stays 5.
        BackendServer.setCoins(2001, 65);
        Peer sinta3 = new Peer(SINTA);
        CallingChatActivity g = answeredCall(BUDI, sinta3);
        click(g.findViewById(R.id.giftImg));
        GridView grid = giftGrid(g);
        grid.performItemClick(null, 1, 1);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(next(AccountActivity.class));
        assertEquals(5, BackendServer.getCoins(2001));
    }

    @Test
    public void sustainWarnings_forCallerAndCallee() {
        BackendServer.setCoins(2001, 60);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = answeredCall(BUDI, sinta);
        // 60 coins leave no paid minute after the first, so the caller sees a time-left warning.
        await(() -> text(a, R.id.ResttimeTv).startsWith("Time left"));
        sinta.close();
        closed(a);

        BackendServer.setCoins(2001, 120);
        Peer budi = new Peer(BUDI);
        RemoteVideoCallActy r = ringing(SINTA, budi);
        click(r.findViewById(R.id.btn_call));
        Intent[] i = new Intent[1];
        await(() -> (i[0] = next(VideoChatAnchorActivity.class)) != null);
        open(VideoChatAnchorActivity.class, i[0]);
        // The callee side bills 120 - 60 = 60, one minute's worth, so opening the screen shows the
        // short-time toast.
        assertEquals(s(R.string.short_one_mintues), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedByPeerLeavingTheChannel() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = answeredCall(BUDI, sinta);
        sinta.engine.leaveChannel();
        await(() -> a.isFinishing() && sinta.events.contains("ended"));
        assertEquals(s(R.string.user_loginout), ShadowToast.getTextOfLatestToast());
        assertNotNull(next(CallingEnd.class));
    }

    @Test
    public void endedByBan() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity c = answeredCall(BUDI, sinta);
        // The app broadcast "forbid_cutdown_video" ends the running call as a ban does.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("forbid_cutdown_video"));
        await(() -> c.isFinishing() && sinta.events.contains("ended"));
        assertNotNull(next(CallingEnd.class));
    }

    @Test
    public void noMoneyMessageFromCallee_endsTheCall() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity d = answeredCall(BUDI, sinta);
        // An instant message with the event "call-end" tells the caller its coins ran out; its
        // confirm dialog ends the call.
        MessageBase end = new MessageBase("-1", "x", System.currentTimeMillis());
        end.setEvent("call-end");
        sinta.signal.messageInstantSend("2001", 0, GsonUtils.toJson(new Message(end)), "-1");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && s(R.string.custom_not_enough).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        confirm(DialogInterface.BUTTON_POSITIVE);
        await(() -> d.isFinishing() && sinta.events.contains("ended"));
        assertNotNull(next(CallingEnd.class));
    }

    @Test
    public void refusedBeforeAnswer_closesWithoutSummary() {
        BackendServer.setCoins(2001, 120);
        signInApp(BUDI);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity e = placeCall(sinta.uid);
        await(() -> !sinta.invites.isEmpty());
        sinta.signal.channelInviteRefuse(sinta.invites.get(0), "2001", 0, "");
        await(() -> e.isFinishing());
        // A refusal before any answer closes the screen with a toast and no summary.
        assertEquals(s(R.string.cut_down_call), ShadowToast.getTextOfLatestToast());
        assertNull(next(CallingEnd.class));
    }

    @Test
    public void endedByRtcEvent14_connectionLost() {
        BackendServer.setCoins(2001, 120);
        Peer s2 = new Peer(SINTA);
        CallingChatActivity b = answeredCall(BUDI, s2);
        // A dropped RTC connection ends the call.
        MyApplication.getInstance().getWorkerThread().getRtcEngine().dropConnection();
        await(() -> b.isFinishing() && s2.events.contains("ended"));
        closed(b);
        assertNotNull(next(CallingEnd.class));
        // The second next() returns null, which shows the summary was started exactly once.
        assertNull(next(CallingEnd.class));
    }

    @Test
    public void endedByRtcEvent14_onTheCalleeSide_oneEndScreen() {
        BackendServer.setCoins(2001, 120);
        Peer budi = new Peer(BUDI);
        VideoChatAnchorActivity c = acceptCall(ringing(SINTA, budi), budi);
        MyApplication.getInstance().getWorkerThread().getRtcEngine().dropConnection();
        await(() -> c.isFinishing() && hasRecord("2001", s(R.string.call_with_time)));
        closed(c);
        assertNotNull(next(CallingEnd.class));
        assertNull(next(CallingEnd.class));
    }

    /** Hangs up with an HTML page where the end-call reply should be: the screen still closes. */
    void hangUpWithEndReplyNotJson(Activity a) {
        String endUrl = ApiUrls.videoEndUrl;
        // This backend path replies with an HTML page instead of the JSON end-call reply. The old
        // URL is restored in finally, so later tests use the real endpoint even when an assertion
        // fails.
        ApiUrls.videoEndUrl = BackendServer.BASE + "codapayments.com/airtime/complete";
        try {
            click(a.findViewById(R.id.img_close));
            confirm(DialogInterface.BUTTON_POSITIVE);
            await(a::isFinishing);
            assertNotNull(next(CallingEnd.class));
        } finally {
            ApiUrls.videoEndUrl = endUrl;
        }
    }

    @Test
    public void endReplyNotJson_callerStillCloses() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        hangUpWithEndReplyNotJson(answeredCall(BUDI, sinta));
        await(() -> sinta.events.contains("ended"));
    }

    @Test
    public void endReplyNotJson_calleeStillCloses() {
        BackendServer.setCoins(2001, 120);
        Peer budi = new Peer(BUDI);
        hangUpWithEndReplyNotJson(acceptCall(ringing(SINTA, budi), budi));
    }

    @Test
    public void calleeProfileRefused_closesTheCallScreen() {
        signInApp(BUDI);
        // The server has no account 9999, so the screen closes and the call is stored as missed.
        CallingChatActivity a = placeCall("9999");
        await(a::isFinishing);
        assertTrue(hasRecord("9999", s(R.string.call_miss1)));
    }

    @Test
    public void firstFrameDecodedAgain_keepsTheBillingTime() throws InterruptedException {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        CallingChatActivity a = answeredCall(BUDI, sinta);
        // Wall time passes as well as looper time before callSeconds is read.
        Thread.sleep(2100);
        advance(3);
        int before = a.callSeconds;
        assertTrue(before >= 2);
        // The stream restarts and the engine reports the peer's first frame again.
        a.onFirstRemoteVideoDecoded(1001, 640, 360, 0);
        advance(1);
        assertTrue(a.callSeconds >= before);
    }

    @Test
    public void newInvitationWhileInCall_isRefused() {
        BackendServer.setCoins(2001, 120);
        Peer sinta = new Peer(SINTA);
        answeredCall(BUDI, sinta);
        Peer dewi = new Peer("local-google-dewi");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // An invite that arrives during a call is refused, and no ringing screen is started.
        dewi.signal.channelInviteUser2("99999", "2001", "");
        await(() -> dewi.events.contains("refused"));
        assertNull(next(RemoteVideoCallActy.class));
    }
}
