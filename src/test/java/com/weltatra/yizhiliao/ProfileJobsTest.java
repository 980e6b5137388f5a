/*
 * Exercises another user's profile screen and what it opens against the local backend: follow,
 * report and block, calls, chat, the photo viewer, the leaderboard, locked videos and the
 * home-list video player. Accounts come from HomeJobsTest helpers. register creates one, main
 * signs in and opens MainActivity, as sends a request as a given account, and next reads the
 * activity a screen started. Uids 1001 and 1002 are profiles the backend holds; 2001 and 2002 are
 * the accounts signed in through facebook and google. Messages a peer receives are caught by a
 * second signalling client. Every test resets the backend, the signed-in account, click debounce
 * and the profile's foreground flag.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.pili.pldroid.player.widget.PLVideoView;
import com.syviza.ImagePagerActivity;
import com.weltatra.yizhiliao.activity.*;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.ApiKeyEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.fragments.*;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;
import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import static com.weltatra.yizhiliao.HomeJobsTest.as;
import static com.weltatra.yizhiliao.HomeJobsTest.idleFor;
import static com.weltatra.yizhiliao.HomeJobsTest.main;
import static com.weltatra.yizhiliao.HomeJobsTest.next;
import static com.weltatra.yizhiliao.HomeJobsTest.register;
import static com.weltatra.yizhiliao.HomeJobsTest.tap;
import static com.weltatra.yizhiliao.HomeJobsTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs P1-P11 and W1: others' profiles and what they lead to. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
        BackendServer.reset();
        // No signed-in account carries over from the previous test.
        MyApplication.setAccount(null);
        HomeJobsTest.debounceOff();
        // isForeground is a static field, so it is reset here rather than left at whatever an
        // earlier test's profile set.
        MemberInfoActivity.isForeground = false;
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        // Logs the signalling singleton out after every test, since main() and the tests sign it
        // in.
        AgoraOnlySignal.getInstance().loginOut();
    }

    /** The profile screen as the app opens it (uid in "intend_data"), once bound. */
    static MemberInfoActivity profile(Activity from, String uid) {
        Intent in = new Intent(from, MemberInfoActivity.class).putExtra("intend_data", uid);
        MemberInfoActivity p = Robolectric.buildActivity(MemberInfoActivity.class, in).setup().get();
        // memeTv gets the uid once the profile is bound (p1 reads "1001" there), so non-empty text
        // means it has loaded. idleFor(600) then lets posted work on the screen run.
        TestSupport.waitUntil(() -> ((TextView) p.findViewById(R.id.memeTv)).getText().length() > 0);
        idleFor(600);
        return p;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a button of the latest dialog. */
    static void press(int which) {
        // Expects the latest dialog to be an AlertDialog; which is one of DialogInterface's
        // BUTTON_ constants.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(d.getButton(which));
    }

    /** A second signalling client, standing for the peer's phone: collects what it receives. */
    static List<String> peerInbox(String uid) {
        List<String> inbox = new ArrayList<>();
        // Each call makes a new client signed in as uid; only onMessageInstantReceive is
        // overridden, so the list gathers instant messages only.
        AgoraAPIOnlySignal peer = new AgoraAPIOnlySignal(RuntimeEnvironment.getApplication(), "");
        peer.callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onMessageInstantReceive(String account, int u, String msg) {
                inbox.add(msg);
            }
        });
        peer.login2("", uid, "peer", 0, "", 60, 5);
        // Returns only after isOnline reports 1, so messages the app sends later reach this
        // client.
        TestSupport.waitUntil(() -> peer.isOnline() == 1);
        return inbox;
    }

    static void giveGift(ApiKeyEntity from, int giftId) {
        // Sends gift giftId to uid 1001 through HomeJobsTest.as; sintaAfterTwoGifts passes null
        // after main() has signed in.
        as(from, cb -> ApiService.getInstance().sendGift(String.valueOf(giftId), "1001", "1", cb));
    }

    /** Andi gives gift 3 and budi, signed in, gift 1 to Sinta; budi opens her profile from the home list. */
    static MemberInfoActivity sintaAfterTwoGifts() {
        // Coins are set just before each gift: uid 2002 gets 500 before gift 3, and uid 2001 gets
        // 120 before signing in and giving gift 1. Two givers make the leaderboard hold two
        // senders, and p8 expects the google account on top.
        ApiKeyEntity andi = register("google", "andi");
        BackendServer.setCoins(2002, 500);
        giveGift(andi, 3);
        BackendServer.setCoins(2001, 120);
        MainActivity main = main("facebook", "budi");
        giveGift(null, 1);
        return profile(main, "1001");
    }

    @Test
    public void p1_profileHeaderPhotosInfoVideosLeaderboard() {
        MemberInfoActivity p = sintaAfterTwoGifts();
        assertEquals("Sinta", text(p, R.id.txt_nickname));
        assertEquals("1001", text(p, R.id.memeTv));
        assertEquals("31", text(p, R.id.sexTv));
        assertEquals("Libra", text(p, R.id.xingzuoTv));
        // 120 is the follower count the profile starts with; p2 moves it to 121 and back.
        assertEquals("120", text(p, R.id.txt_follows));
        assertEquals(p.getString(R.string.call_price, 60), text(p, R.id.priceDescTv));
        assertEquals("Sinta", SimpleBroadcasterDao.getInstance().getByUid("1001").getNickname());
        // two photos (a looping pager adds an end page each side)
        ViewPager photos = p.findViewById(R.id.viewPager);
        assertEquals(4, photos.getAdapter().getCount());
        // the videos page is shown, with her two videos
        ViewPager pages = p.findViewById(R.id.fragmentviewPager);
        assertEquals(1, pages.getCurrentItem());
        GridView grid = p.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // two gift senders and the arrow
        assertEquals(3, ((ViewGroup) p.findViewById(R.id.view_ranking_list)).getChildCount());
        // the info page names her city
        tap(p.findViewById(R.id.text1));
        idleFor(100);
        boolean city = false;
        for (View v : allViews(p.getWindow().getDecorView())) {
            city |= v instanceof TextView && ((TextView) v).getText().toString().contains("Jakarta Pusat");
        }
        assertTrue(city);
    }

    @Test
    public void p2_followAndUnfollow_fiveSecondLimit_notOneself() throws InterruptedException {
        MainActivity main = main("facebook", "budi");
        List<String> inbox = peerInbox("1001");
        MemberInfoActivity p = profile(main, "1001");
        // Chat records for 1001 are counted before the follow; following adds two, and reopening
        // the profile adds none.
        int records = ChatRecordDao.getInstance().getAllByUid("1001").size();
        // The count rises 120 to 121 at once, before the server answers.
        tap(p.findViewById(R.id.follow_layout));
        assertEquals("121", text(p, R.id.txt_follows));
        // the greeting record, and the signalling message to her
        TestSupport.waitUntil(() -> inbox.size() == 1);
        assertTrue(inbox.get(0).contains(p.getString(R.string.fouse_message)));
        assertEquals(records + 2, ChatRecordDao.getInstance().getAllByUid("1001").size());
        // Waits until the server reports followState 1, so the reopened profile sees the uid as
        // followed.
        TestSupport.waitUntil(() -> profileJson("1001").contains("\"followState\":1"));
        // opening her profile again, already followed, writes no greeting
        profile(main, "1001").finish();
        assertEquals(records + 2, ChatRecordDao.getInstance().getAllByUid("1001").size());
        // a second tap within 5 s is refused
        tap(p.findViewById(R.id.zanCountTv));
        assertEquals(p.getString(R.string.too_frequent), toast());
        assertEquals("121", text(p, R.id.txt_follows));
        // 5.1 s of real time passes the 5 s limit, which is measured on the clock, so the looper
        // cannot skip it.
        Thread.sleep(5100);
        tap(p.findViewById(R.id.follow_layout));
        // The tap after the limit unfollows: 121 back to 120, and followState 0 on the server.
        assertEquals("120", text(p, R.id.txt_follows));
        TestSupport.waitUntil(() -> profileJson("1001").contains("\"followState\":0"));

        // one's own profile: no follow
        MemberInfoActivity own = profile(main, "2001");
        // Uid 2001 is the signed-in account, so follow shows cannot_like_self and its count stays
        // 0.
        tap(own.findViewById(R.id.follow_layout));
        assertEquals(own.getString(R.string.cannot_like_self), toast());
        assertEquals("0", text(own, R.id.txt_follows));
        // there the report button leads to the "me" tab instead
        tap(own.findViewById(R.id.top_bar_rightImg));
        assertTrue(next(main, MainActivity.class).getBooleanExtra("mine_message", false));
    }

    @Test
    public void p1_p2_profileNotLoadedOrWithoutBirthday() {
        MainActivity main = main("facebook", "budi");
        // an unknown uid: follow, like and report tell that the request failed
        MemberInfoActivity none = Robolectric.buildActivity(MemberInfoActivity.class,
                new Intent(main, MemberInfoActivity.class).putExtra("intend_data", "9999")).setup().get();
        idleFor(600);
        for (int id : new int[]{R.id.follow_layout, R.id.zanCountTv, R.id.top_bar_rightImg}) {
            tap(none.findViewById(id));
            assertEquals(none.getString(R.string.request_err), toast());
        }
        // a broadcaster handed over without a birthday still shows
        Broadcaster b = new Broadcaster();
        b.setUid("1001");
        b.setNickname("Sinta");
        // The Broadcaster goes in Object_data instead of intend_data, with only uid and nickname
        // set.
        MemberInfoActivity p = Robolectric.buildActivity(MemberInfoActivity.class,
                new Intent(main, MemberInfoActivity.class).putExtra("Object_data", b)).setup().get();
        TestSupport.waitUntil(() -> text(p, R.id.memeTv).length() > 0);
        idleFor(600);
        assertEquals("Sinta", text(p, R.id.txt_nickname));
    }

    /**
     * Fetches the uid's info as the signed-in account. A one-element array carries the body out of
     * the callback, and only a success sets it.
     */
    static String profileJson(String uid) {
        String[] out = new String[1];
        ApiService.getInstance().getUserInfo(uid, new com.weltatra.web.base.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                out[0] = s;
            }
        });
        TestSupport.waitUntil(() -> out[0] != null);
        return out[0];
    }

    /** Taps the row of the open action sheet that shows the given text. */
    static void sheetItem(String label) {
        // Taps the first view in the latest dialog's window whose text equals label exactly, and
        // throws if there is none.
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (View v : allViews(sheet.getWindow().getDecorView())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
                tap(v);
                return;
            }
        }
        throw new AssertionError("no sheet item " + label);
    }

    /**
     * Returns v followed by all its descendants in depth-first order; a view that is not a
     * ViewGroup yields just itself.
     */
    static List<View> allViews(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(allViews(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void p3_p4_reportWithReasons_andBlock() {
        MainActivity main = main("facebook", "budi");
        MemberInfoActivity p = profile(main, "1002");
        tap(p.findViewById(R.id.top_bar_rightImg));
        sheetItem(p.getString(R.string.report));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] items = p.getResources().getStringArray(R.array.report);
        // The reason dialog lists exactly the entries of R.array.report.
        assertEquals(items.length, reasons.getListView().getAdapter().getCount());
        // Choosing reason index 1 sends one report for uid 1002, which the backend counts.
        shadowOf(reasons).clickOnItem(1);
        TestSupport.waitUntil(() -> BackendServer.reportCount(1002) == 1);
        assertEquals(p.getString(R.string.retport_succ), toast());

        tap(p.findViewById(R.id.top_bar_rightImg));
        // Blocking shows one toast whose text is not checked; the count taken beforehand lets the
        // test wait for that one new toast.
        int toasts = ShadowToast.shownToastCount();
        sheetItem(p.getString(R.string.blacklist));
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        // once blocked she is gone from the home list
        android.support.v4.app.Fragment online = HomeJobsTest.shown(main, OnLineAnchor.class);
        RecyclerView home = HomeJobsTest.list(online);
        // Five rows before the pull to refresh and four after: the blocked uid 1002 drops out of
        // the home list.
        TestSupport.waitUntil(() -> home.getAdapter().getItemCount() == 5);
        idleFor(400);
        HomeJobsTest.pull(online.getView().findViewById(R.id.swipyRefreshLayout), true);
        TestSupport.waitUntil(() -> home.getAdapter().getItemCount() == 4);
    }

    /**
     * With 120 coins and a price of 60, a call goes straight to CallingChatActivity with
     * remote_user 1001. Message opens ChatActivity with the uid and nickname.
     */
    @Test
    public void p5_p6_callBehindCoinCheck_andMessage() {
        BackendServer.setCoins(2001, 120);
        MainActivity main = main("facebook", "budi");
        MemberInfoActivity p = profile(main, "1001");
        tap(p.findViewById(R.id.videoChat_layout));
        assertEquals("1001", next(p, CallingChatActivity.class).getStringExtra("remote_user"));
        tap(p.findViewById(R.id.message_layout));
        Intent chat = next(p, ChatActivity.class);
        assertEquals("1001", chat.getStringExtra("intend_data"));
        assertEquals("Sinta", chat.getStringExtra("nickname"));
    }

    @Test
    public void p5_tooFewCoins_busyPeer_andOneself() {
        // This account is only registered, not signed in. It is used later to start a call to
        // 1001, so that line is busy.
        ApiKeyEntity budi = register("facebook", "budi");
        MainActivity main = main("google", "andi");
        // 0 coins against 60 a minute: the buy dialog leads to AccountActivity
        MemberInfoActivity p = profile(main, "1001");
        tap(p.findViewById(R.id.videoChat_layout));
        press(DialogInterface.BUTTON_POSITIVE);
        next(p, AccountActivity.class);
        // her own profile: no call
        MemberInfoActivity own = profile(main, "2002");
        // Uid 2002 is the signed-in account, so a call shows cannot_chat_self.
        tap(own.findViewById(R.id.videoChat_layout));
        assertEquals(own.getString(R.string.cannot_chat_self), toast());
        // someone else is calling her: busy
        BackendServer.setCoins(2001, 120);
        as(budi, cb -> ApiService.getInstance().callVideo("1001", cb));
        MemberInfoActivity busy = profile(main, "1001");
        tap(busy.findViewById(R.id.videoChat_layout));
        assertEquals(busy.getString(R.string.is_busy), toast());
    }

    @Test
    public void p7_w1_photoViewer() {
        MainActivity main = main("facebook", "budi");
        MemberInfoActivity p = profile(main, "1001");
        ViewPager photos = p.findViewById(R.id.viewPager);
        // The looping pager holds an end page, photo 1, photo 2 and another end page, so index 2
        // is the second photo. That is why the viewer opens at image_index 1.
        photos.setCurrentItem(2, false);
        idleFor(100);
        View shown = null;
        // Several pages stay laid out, so the visible one is picked as the child whose left edge
        // equals the pager's scroll offset.
        for (int i = 0; i < photos.getChildCount(); i++) {
            if (photos.getChildAt(i).getLeft() == photos.getScrollX()) {
                shown = photos.getChildAt(i);
            }
        }
        tap(shown);
        Intent in = next(p, ImagePagerActivity.class);
        assertEquals(2, in.getStringArrayExtra("image_urls").length);
        assertEquals(1, in.getIntExtra("image_index", -1));
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, in).setup().get();
        TextView indicator = viewer.findViewById(R.id.indicator);
        // The indicator shows position plus one over the count: 2/2 at index 1 and 1/2 after
        // moving to 0.
        assertEquals("2/2", indicator.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.pager);
        pager.setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
        idleFor(100);
        // Tapping the picture closes the viewer.
        tap(pager.getChildAt(0).findViewById(R.id.image));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void p8_rankingList() {
        MemberInfoActivity p = sintaAfterTwoGifts();
        tap(p.findViewById(R.id.view_ranking_list));
        Intent in = next(p, RankActivity.class);
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, in).setup().get();
        // names are masked; andi gave most
        String top = text(rank, R.id.txt_nickname);
        // The top name is masked: it starts with "A" but is not the full name.
        assertTrue(top.startsWith("A") && !top.equals("Andi"));
        ListView rest = rank.findViewById(R.id.listview);
        // The list holds the entries below the top one; with two givers that is one.
        assertEquals(1, rest.getAdapter().getCount());
        // only on one's own leaderboard does an entry open a profile
        tap(rank.findViewById(R.id.txt_nickname));
        // This leaderboard is not the viewer's own, so tapping the top entry starts nothing.
        assertEquals(null, shadowOf(rank).getNextStartedActivity());
    }

    @Test
    public void p9_unlockLockedVideoWithCoins_andTooFew() {
        BackendServer.setCoins(2001, 120);
        MainActivity main = main("facebook", "budi");
        List<String> inbox = peerInbox("1001");
        MemberInfoActivity p = profile(main, "1001");
        GridView grid = p.findViewById(R.id.gridview);
        // Keeps the index of the last locked video; the second account taps the same index.
        int locked = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((com.weltatra.yizhiliao.entity.MediaEntity) grid.getAdapter().getItem(i)).isLocked()) {
                locked = i;
            }
        }
        // Measuring and laying out the grid at 1080×1920 creates its child views; getChildAt
        // returns null before layout.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        tap(grid.getChildAt(locked).findViewById(R.id.relativeLayout));
        press(DialogInterface.BUTTON_POSITIVE);
        // Unlocking costs 30 coins here: 120 becomes 90 on the server.
        TestSupport.waitUntil(() -> BackendServer.getCoins(2001) == 90);
        Intent play = next(p, VideoViewPlayActivity.class);
        assertEquals(BackendServer.BASE + "media/sinta_2.mp4", play.getStringExtra("intend_data"));
        TestSupport.waitUntil(() -> inbox.size() == 1);
        // The peer's client receives one message containing telah_menbuka.
        assertTrue(inbox.get(0).contains(p.getString(R.string.telah_menbuka)));
        // Closes the first account's screens and signalling before signing in as the second
        // account.
        p.finish();
        main.finish();
        AgoraOnlySignal.getInstance().loginOut();

        // 0 coins: to AccountActivity, nothing spent
        MyApplication.setAccount(null);
        MainActivity andi = main("google", "andi");
        MemberInfoActivity q = profile(andi, "1001");
        GridView g = q.findViewById(R.id.gridview);
        g.measure(0, 0);
        g.layout(0, 0, 1080, 1920);
        tap(g.getChildAt(locked).findViewById(R.id.relativeLayout));
        press(DialogInterface.BUTTON_POSITIVE);
        next(q, AccountActivity.class);
    }

    @Test
    public void p10_p11_playerFromHomeList() {
        // Gives the player a 15000 ms duration through Robolectric's metadata shadow, keyed by the
        // exact URL of the first video.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(BackendServer.BASE + "media/sinta_1.mp4",
                new HashMap<>()), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        // Only one gift giver this time, so the player's ranking row holds one sender plus the
        // arrow.
        BackendServer.setCoins(2002, 500);
        giveGift(register("google", "andi"), 3);
        BackendServer.setCoins(2001, 120);
        MainActivity main = main("facebook", "budi");
        RecyclerView list = HomeJobsTest.list(HomeJobsTest.shown(main, OnLineAnchor.class));
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        int sinta = -1;
        // Position 0 is skipped; the row with that nickname is found among positions 1 to 4.
        for (int i = 1; i < 5; i++) {
            if (((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.nickNameTv)).getText().toString().equals("Sinta")) {
                sinta = i;
            }
        }
        // Tapping regionLayout on that row opens the video player for uid 1001.
        tap(list.findViewHolderForAdapterPosition(sinta).itemView.findViewById(R.id.regionLayout));
        Intent in = next(main, VideoViewPlayActivity.class);
        VideoViewPlayActivity play = Robolectric.buildActivity(VideoViewPlayActivity.class, in).setup().get();
        PLVideoView video = play.findViewById(R.id.videoView);
        TestSupport.waitUntil(video::isPlaying);
        assertEquals(View.VISIBLE, play.findViewById(R.id.view_online).getVisibility());
        assertEquals(play.getString(R.string.call_price, 60), text(play, R.id.priceDescTv));
        assertEquals("Sinta", text(play, R.id.memberNameTv));
        // one gift sender and the arrow, drawn once
        assertEquals(2, ((ViewGroup) play.findViewById(R.id.view_ranking_list)).getChildCount());

        tap(play.findViewById(R.id.btn_call));
        assertEquals("1001", next(play, CallingChatActivity.class).getStringExtra("remote_user"));
        tap(play.findViewById(R.id.message_layout));
        assertEquals("1001", next(play, ChatActivity.class).getStringExtra("intend_data"));
        int records = ChatRecordDao.getInstance().getAllByUid("1001").size();
        tap(play.findViewById(R.id.img_like));
        // img_like follows as on the profile: 120 becomes 121, and two chat records are added.
        assertEquals("121", text(play, R.id.txt_like));
        assertEquals(records + 2, ChatRecordDao.getInstance().getAllByUid("1001").size());
        TestSupport.waitUntil(() -> profileJson("1001").contains("\"followState\":1"));
        // her player opened again, already followed, writes no greeting
        VideoViewPlayActivity again = Robolectric.buildActivity(VideoViewPlayActivity.class, in).setup().get();
        TestSupport.waitUntil(((PLVideoView) again.findViewById(R.id.videoView))::isPlaying);
        tap(again.findViewById(R.id.btn_close));
        assertEquals(records + 2, ChatRecordDao.getInstance().getAllByUid("1001").size());
        tap(play.findViewById(R.id.view_ranking_list));
        next(play, RankActivity.class);
        // The avatar opens the profile for uid 1001 and finishes the player, which stops playback.
        tap(play.findViewById(R.id.avatarImg));
        assertEquals("1001", next(play, MemberInfoActivity.class).getStringExtra("intend_data"));
        assertTrue(play.isFinishing());
        assertFalse(video.isPlaying());
    }
}
