/*
 * Drives the home screens as a user would. Static helpers sign an account in against BackendServer
 * and build MainActivity; others tap views, pull refresh layouts, advance the main looper and read
 * the intents an activity started. The tests then assert on the visible fragments, list adapters,
 * cache files, preferences and started intents. main() must come before any screen check, because
 * it fills what the screens read: the city file, the server config, token, uid and apikey in
 * PrefsManager, and an online AgoraOnlySignal session. Server replies arrive asynchronously, so
 * tests wait with TestSupport.waitUntil on an adapter count or other condition rather than a fixed
 * delay.
 */
package com.weltatra.yizhiliao;

import android.content.Intent;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.weltatra.yizhiliao.activity.*;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.fragments.*;
import com.weltatra.yizhiliao.model.AppJump;
import com.weltatra.yizhiliao.util.FileUtils;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.*;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.model.ConfigManager;
import com.weltatra.yizhiliao.model.RegisterModel;
import com.weltatra.yizhiliao.result.ApiKeyResult;
import com.weltatra.yizhiliao.entity.ApiKeyEntity;
import android.app.Activity;
import org.robolectric.shadows.ShadowToast;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Jobs H1-H9 and W2: the main shell, the home lists, search, badge and banners. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
        BackendServer.reset();
        debounceOff();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        // Logging out leaves the signal session offline, so the next test's wait for isOnline in
        // main() cannot pass on a session left over from this one.
        AgoraOnlySignal.getInstance().loginOut();
    }

    /** The register call LoginActivity makes for a sign-in token; gives the account's appkey. */
    static ApiKeyEntity register(String platform, String id) {
        // The token takes the form local-<platform>-<id>, the form BackendServer accepts for that
        // platform; platform google and id host3, for example, give local-google-host3.
        RegisterModel model = new RegisterModel();
        model.setId(id);
        model.setPlatform(platform);
        model.setToken("local-" + platform + "-" + id);
        AtomicReference<String> body = new AtomicReference<>();
        ApiService.getInstance().register(model, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                body.set(s);
            }
        });
        // The body may be set on another thread; the AtomicReference makes the write visible here
        // once waitUntil sees it.
        TestSupport.waitUntil(() -> body.get() != null);
        return GsonUtils.fromJson3(body.get(), ApiKeyResult.class).getData();
    }

    /** An app call as another signed-in account (null: ourselves); waits for the answer. */
    static String as(ApiKeyEntity who, java.util.function.Consumer<HttpCallback> call) {
        // The current key is saved and written back after the answer, so the signed-in account is
        // unchanged afterwards; with who null the call goes out with the current key.
        String mine = PrefsManager.getInstance().getString("apikey");
        if (who != null) {
            PrefsManager.getInstance().putString("apikey", who.getAppkey());
        }
        AtomicReference<String> body = new AtomicReference<>();
        call.accept(new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                body.set(s);
            }
        });
        TestSupport.waitUntil(() -> body.get() != null);
        // The key is restored only after the answer has arrived, so the switched key stays in
        // place for the whole request.
        PrefsManager.getInstance().putString("apikey", mine);
        return body.get();
    }

    /**
     * A logged-in state as the app reaches it: the login screen, the server config its initData sets, the register
     * call, what LoginActivity's loginCallback stores, and its Agora login; then MainActivity.
     */
    static MainActivity main(String platform, String id) {
        // the login screen loads the city names (S14) that the lists and profiles show
        Robolectric.buildActivity(LoginActivity.class).setup().get().finish();
        // LoginActivity is built and finished only for its side effect, and the wait holds until
        // the city cache file has text.
        TestSupport.waitUntil(() -> !FileUtils.readText("city").isEmpty());
        new ConfigManager().setServerConfig(1);
        AgoraOnlySignal.getInstance().init(RuntimeEnvironment.getApplication());
        ApiKeyEntity r = register(platform, id);
        PrefsManager.getInstance().putString("token", r.getToken());
        PrefsManager.getInstance().putString("my_userid", String.valueOf(r.getUid()));
        PrefsManager.getInstance().putString("apikey", r.getAppkey());
        // Login completes asynchronously, so the wait for isOnline keeps MainActivity from being
        // built before the signal session is up.
        AgoraOnlySignal.getInstance().login(String.valueOf(r.getUid()), r.getToken());
        TestSupport.waitUntil(() -> AgoraOnlySignal.getInstance().isOnline());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        String uid = String.valueOf(r.getUid());
        // MainActivity loads the account after setup returns. Matching its uid to the one just
        // registered makes sure a test that calls main() several times sees this account, not the
        // previous one.
        TestSupport.waitUntil(() -> MyApplication.getAccount() != null && uid.equals(MyApplication.getAccount().getUid()));
        return main;
    }

    /**
     * Drains the started-activity queue in order and returns the first intent for cls. Intents for
     * other classes ahead of it are consumed and lost, and an empty queue ends in AssertionError.
     */
    static Intent next(Activity a, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** ButterKnife's static click debounce: a test that ended right after a click leaves it off. */
    static void debounceOff() {
        try {
            // Reflection reaches the private static field, so setBoolean takes null as the
            // instance; setting it to true lets the next click through.
            java.lang.reflect.Field f = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            f.setAccessible(true);
            f.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A user's tap: the click, then the main looper runs what it posted. */
    static void tap(View v) {
        v.performClick();
        // idle() runs only the tasks due now; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user's pull on a SwipyRefreshLayout: down (refresh) or up (next page). */
    static void pull(View layout, boolean down) {
        // Example: a layout 1000 px tall gives from 500 and to 800 for a pull down, or 200 for a
        // pull up, with one move at the midpoint (650 or 350) so the layout sees a drag before the
        // release. Event times step by 10 ms from the down time. The layout must be laid out
        // first, or every point lands at 0,0.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float from = layout.getHeight() / 2f;
        float to = down ? from + 300 : from - 300;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
    }

    /**
     * Returns the first fragment of cls that is not hidden, or null, so a fragment that is still
     * added but hidden does not count as shown.
     */
    static Fragment shown(MainActivity main, Class<?> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void h1_h2_h3_mainShellTabsAndSubTabs() {
        // Cleared first so the wait below sees the catalogue loaded for this sign-in, which holds
        // 4 gifts.
        MyApplication.gifts.clear();
        MainActivity main = main("facebook", "budi");
        assertEquals("2001", MyApplication.getAccount().getUid());
        assertTrue(AgoraOnlySignal.getInstance().isOnline());
        // B4: the gift catalogue
        TestSupport.waitUntil(() -> MyApplication.gifts.size() == 4);
        assertNotNull(shown(main, IndexFrg.class));
        assertNotNull(shown(main, OnLineAnchor.class));

        // The short idleFor after each tap lets delayed work from the tab switch run before the
        // check.
        tap(main.findViewById(R.id.main1_img));
        idleFor(100);
        assertNotNull(shown(main, SecondFragment.class));
        assertEquals(null, shown(main, IndexFrg.class));
        tap(main.findViewById(R.id.main2_layout));
        idleFor(100);
        assertNotNull(shown(main, SelfNewFragment.class));
        tap(main.findViewById(R.id.main0_layout));
        idleFor(100);
        assertNotNull(shown(main, IndexFrg.class));

        // These three tabs switch the sub-tab inside IndexFrg to HotFrg, FollowFrg and
        // OnLineAnchor.
        tap(main.findViewById(R.id.txt_host));
        idleFor(100);
        assertNotNull(shown(main, HotFrg.class));
        assertEquals(null, shown(main, OnLineAnchor.class));
        tap(main.findViewById(R.id.txt_follow));
        idleFor(100);
        assertNotNull(shown(main, FollowFrg.class));
        tap(main.findViewById(R.id.txt_online));
        idleFor(100);
        assertNotNull(shown(main, OnLineAnchor.class));
    }

    static RecyclerView list(Fragment f) {
        // getView() is null until the fragment's view exists, so callers pass a fragment that
        // shown() has found.
        return (RecyclerView) f.getView().findViewById(R.id.swipe_target);
    }

    @Test
    public void h4_recommendedList_cacheFirst_refresh_pages_savesRows() {
        // The 15 approved accounts plus the 4 broadcasters a reset server lists make 19. That
        // gives a first page of 18 rows plus the banner row (19 items), and the last broadcaster
        // comes on the next page (20 items).
        for (int i = 1; i <= 15; i++) {
            // The first of these accounts takes uid 3001, checked below through its nickname
            // User3001.
            BackendServer.approveBroadcaster(register("google", "host" + i).getUid());
        }
        MainActivity main = main("facebook", "budi");
        Fragment online = shown(main, OnLineAnchor.class);
        RecyclerView list = list(online);
        // 19 broadcasters: the first page is a banner row plus 18, and the "index" cache holds them
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 19);
        assertTrue(FileUtils.readText("index").contains("\"nickname\":\"Sinta\""));
        // Rows reach SimpleBroadcasterDao asynchronously, so the test waits before reading them.
        TestSupport.waitUntil(() -> SimpleBroadcasterDao.getInstance().getByUid("1001") != null);
        assertEquals("Sinta", SimpleBroadcasterDao.getInstance().getByUid("1001").getNickname());
        assertEquals("User3001", SimpleBroadcasterDao.getInstance().getByUid("3001").getNickname());

        View swipy = online.getView().findViewById(R.id.swipyRefreshLayout);
        // Scrolling to the last row and idling lets the list settle, so the pull up reads as a
        // request for the next page.
        list.scrollToPosition(18);
        idleFor(400);
        pull(swipy, false);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        idleFor(400);
        // page.remain is now false: pulling up again asks for nothing more
        list.scrollToPosition(19);
        pull(swipy, false);
        idleFor(1000);
        // Still 20 after a full second, so the second pull up loaded nothing.
        assertEquals(20, list.getAdapter().getItemCount());

        // a row opens the player with its broadcaster
        list.scrollToPosition(1);
        idleFor(100);
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.regionLayout));
        Intent play = next(main, VideoViewPlayActivity.class);
        assertNotNull(play.getSerializableExtra("broadcaster"));

        // pulling down reloads the first page (the cache is shown first on the next start)
        list.scrollToPosition(0);
        idleFor(400);
        pull(swipy, true);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 19);
        synchronized (BackendServer.start()) {
            // with the server not answering yet, a new home screen shows the cached rows (no banner row)
            MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            // 18 rather than 19: these rows come from the index cache, which holds no banner row.
            assertEquals(18, list(shown(again, OnLineAnchor.class)).getAdapter().getItemCount());
        }
    }

    @Test
    public void h5_hotList_andFreeGiftDialog() {
        // With these two preferences set, MainActivity shows an AlertDialog with the stored text;
        // the loop below looks for a showing one whose message is exactly that text.
        PrefsManager.getInstance().putBoolean("is_free_gift", true);
        PrefsManager.getInstance().putString("free_gift_MSG", "Welcome! Your first gift is on us.");
        MainActivity main = main("facebook", "budi");
        boolean giftShown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            giftShown |= d instanceof AlertDialog && d.isShowing()
                    && "Welcome! Your first gift is on us.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        assertTrue(giftShown);
        tap(main.findViewById(R.id.txt_host));
        idleFor(100);
        RecyclerView list = list(shown(main, HotFrg.class));
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // index_hot is the hot list's cache file, written from the reply.
        assertTrue(FileUtils.readText("index_hot").contains("Dewi"));
        TestSupport.waitUntil(() -> SimpleBroadcasterDao.getInstance().getByUid("1004") != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.regionLayout));
        assertNotNull(next(main, VideoViewPlayActivity.class).getSerializableExtra("broadcaster"));
    }

    @Test
    public void h6_followList_byRole_andEmpty() {
        // Registering first gives the account key, so as() can set state 1 for uids 1001 and 1002
        // before the home screen exists; main() then registers the same id and gets the same
        // account.
        ApiKeyEntity budi = register("facebook", "budi");
        as(budi, cb -> ApiService.getInstance().updateState("1001", 1, cb));
        as(budi, cb -> ApiService.getInstance().updateState("1002", 1, cb));
        MainActivity main = main("facebook", "budi");
        tap(main.findViewById(R.id.txt_follow));
        idleFor(100);
        Fragment follow = shown(main, FollowFrg.class);
        ListView rows = follow.getView().findViewById(R.id.listview);
        TestSupport.waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals(View.GONE, follow.getView().findViewById(R.id.emptyLayout).getVisibility());
        // a pull up (no further page), then back on the screen: the first page is loaded again, not appended
        pull(follow.getView().findViewById(R.id.swipyRefreshLayout), false);
        idleFor(400);
        // as(null, ...) uses the key now stored, which is this account's, to add a third uid.
        as(null, cb -> ApiService.getInstance().updateState("1004", 1, cb));
        // Calling onResume directly stands in for coming back to the screen.
        follow.onResume();
        TestSupport.waitUntil(() -> rows.getAdapter().getCount() >= 3);
        // A reload that appended would reach 5 rows (2 + 3), so the test settles pending work
        // before checking for exactly 3.
        TestSupport.settle();
        assertEquals(3, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        assertEquals("1001", next(main, MemberInfoActivity.class).getStringExtra("intend_data"));
        main.finish();

        // a broadcaster sees who follows her
        MainActivity sinta = main("google", "sinta");
        tap(sinta.findViewById(R.id.txt_follow));
        idleFor(100);
        ListView hers = shown(sinta, FollowFrg.class).getView().findViewById(R.id.listview);
        TestSupport.waitUntil(() -> hers.getAdapter().getCount() == 1);
        assertEquals("Budi", ((Broadcaster) hers.getAdapter().getItem(0)).getNickname());
        sinta.finish();

        // nobody followed: the empty view
        MainActivity andi = main("google", "andi");
        tap(andi.findViewById(R.id.txt_follow));
        idleFor(100);
        View empty = shown(andi, FollowFrg.class).getView().findViewById(R.id.emptyLayout);
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void h4_h5_cachesThatDoNotParse_listsStillLoad() {
        // Both cache files hold the JSON literal null, which yields no list; the lists must still
        // load from the server, with 5 items online (banner plus 4) and 4 hot.
        FileUtils.writeText("index", "null", 0);
        FileUtils.writeText("index_hot", "null", 0);
        MainActivity main = main("facebook", "budi");
        RecyclerView online = list(shown(main, OnLineAnchor.class));
        TestSupport.waitUntil(() -> online.getAdapter().getItemCount() == 5);
        tap(main.findViewById(R.id.txt_host));
        idleFor(100);
        RecyclerView hot = list(shown(main, HotFrg.class));
        TestSupport.waitUntil(() -> hot.getAdapter().getItemCount() == 4);
    }

    /**
     * Counts live threads named exactly after the class, which is how the test tracks
     * OnLineAnchor's worker threads.
     */
    static int workerThreads(Class<?> cls) {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t.isAlive() && t.getName().equals(cls.getName()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void h1_recreatedHome_reusesItsTabs_andQuitsOldWorkers() {
        // The first home screen only signs in and is finished; the second is built through a
        // controller so recreate() can be called on it.
        main("facebook", "budi").finish();
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TestSupport.waitUntil(() -> shown(c.get(), OnLineAnchor.class) != null);
        // The count before recreate is the baseline; the wait below passes once the old fragment's
        // workers have gone and the count is back to it.
        int workers = workerThreads(OnLineAnchor.class);
        c.recreate();
        TestSupport.settle();
        // After recreate the fragment manager must hold a single OnLineAnchor, the reused one, not
        // a restored copy plus a new one.
        int copies = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            copies += f instanceof OnLineAnchor ? 1 : 0;
        }
        assertEquals(1, copies);
        TestSupport.waitUntil(() -> workerThreads(OnLineAnchor.class) == workers);
    }

    /** The banner page shown for banner index p of the home list. */
    static void tapBanner(RecyclerView list, int p) {
        // The banner pager lives in the list's first item. Banner index p is pager page p + 1, so
        // banner 0 is page 1, and smooth scrolling is off so the page changes at once.
        ViewPager pager = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewPager);
        pager.setCurrentItem(p + 1, false);
        idleFor(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page shown is the child whose left edge equals the pager's scroll offset; the
            // other children are off-screen neighbours.
            if (page.getLeft() == pager.getScrollX()) {
                tap(page);
                return;
            }
        }
        throw new AssertionError("no banner page shown");
    }

    @Test
    public void h7_bannerOpensWebPageOrAppJump() {
        MainActivity main = main("facebook", "budi");
        RecyclerView list = list(shown(main, OnLineAnchor.class));
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // Banner 1 carries a web link, opened in ConverWebActivity with the full URL; banner 0
        // carries an app route that opens InviteActivity.
        tapBanner(list, 1);
        assertEquals(BackendServer.BASE + "web/share?code=welcome",
                next(main, ConverWebActivity.class).getStringExtra("intend_data"));
        tapBanner(list, 0);
        next(main, InviteActivity.class);
    }

    @Test
    public void w2_appJumpRoutes() {
        MainActivity main = main("facebook", "budi");
        new AppJump(main, "/app/pay", "").jumpEvent();
        // The default of -1 would show the extra was missing; the route sets it to 0.
        assertEquals(0L, next(main, AccountActivity.class).getLongExtra("total_inpour", -1));
        // The three pay routes map to pay_type 0, 1 and 2 in array order, and the second argument
        // comes through as the broadcaster extra. The third route shows that surrounding spaces
        // and upper case in the path are accepted.
        String[] pay = {"/app/pay/store", "/app/pay/unipin", " /APP/pay/unipin_dcb "};
        for (int i = 0; i < pay.length; i++) {
            new AppJump(main, pay[i], "1001").jumpEvent();
            Intent in = next(main, PaySelectActivity.class);
            assertEquals(i, in.getIntExtra("pay_type", -1));
            assertEquals("1001", in.getStringExtra("broadcaster"));
        }
        new AppJump(main, "/app/invite", "").jumpEvent();
        next(main, InviteActivity.class);
        new AppJump(main, "/app/invite/detail", "").jumpEvent();
        next(main, InviteDetailActivity.class);
        // A full URL under BASE is routed by its path, and its id query parameter becomes the
        // intend_data extra.
        new AppJump(main, BackendServer.BASE + "app/user?id=1002", "").jumpEvent();
        assertEquals("1002", next(main, MemberInfoActivity.class).getStringExtra("intend_data"));
        // unknown links and a user link without an id open nothing
        new AppJump(main, "/app/unknown", "").jumpEvent();
        new AppJump(main, "/app/user?id=", "").jumpEvent();
        // next() has already consumed every earlier intent it was looking for, so null here means
        // neither of the last two links started anything.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void h8_search_withHistoryOfTenChips() {
        MainActivity main = main("facebook", "budi");
        tap(main.findViewById(R.id.top_bar_backImg));
        Intent in = next(main, SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
        // Searching with the field empty only shows the search_hint toast.
        tap(search.findViewById(R.id.top_bar_rightTv));
        assertEquals(search.getString(R.string.search_hint), toast());

        EditText edit = search.findViewById(R.id.searchEdit);
        RecyclerView rows = search.findViewById(R.id.searchRecycle);
        edit.setText("1001");
        tap(search.findViewById(R.id.top_bar_rightTv));
        // The adapter is set only when the first reply arrives, hence the null check inside the
        // wait.
        TestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Measuring and laying the list out by hand at 1080 by 1920 makes a view holder exist for
        // position 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        tap(row);
        assertEquals("1001", next(search, MemberInfoActivity.class).getStringExtra("intend_data"));
        tap(row.findViewById(R.id.btn_msg));
        assertEquals("1001", next(search, ChatActivity.class).getStringExtra("intend_data"));
        tap(row.findViewById(R.id.btn_video));
        assertEquals("1001", next(search, CallingChatActivity.class).getStringExtra("remote_user"));

        // 999 matches no account, so the adapter empties and the empty layout shows.
        edit.setText("999");
        tap(search.findViewById(R.id.top_bar_rightTv));
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyLayout).getVisibility());
        // The ten terms 70001 to 700010 push the history past ten; the newest term is kept first,
        // so the two oldest, 1001 and 999, drop out.
        for (int i = 1; i <= 10; i++) {
            edit.setText("7000" + i);
            tap(search.findViewById(R.id.top_bar_rightTv));
        }
        idleFor(100);
        // The history is stored as one comma-separated preference, newest first.
        String[] saved = PrefsManager.getInstance().getString("SearchRecord").split(",");
        assertEquals(10, saved.length);
        assertEquals("700010", saved[0]);

        // the next visit shows the 10 chips; a chip searches again
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
        ViewGroup chips = again.findViewById(R.id.ly_history_content);
        List<TextView> found = new ArrayList<>();
        collectTexts(chips, found);
        assertEquals(10, found.size());
        for (TextView chip : found) {
            if (chip.getText().toString().equals("1001") || chip.getText().toString().equals("999")) {
                fail("the two oldest terms should have been dropped");
            }
        }
        tap(found.get(found.size() - 1));
    }

    /**
     * Unlike AppHost's walk, this collects the TextViews themselves, with no visibility or text
     * checks, and never looks inside a TextView.
     */
    static void collectTexts(ViewGroup g, List<TextView> out) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView) {
                out.add((TextView) v);
            } else if (v instanceof ViewGroup) {
                collectTexts((ViewGroup) v, out);
            }
        }
    }

    @Test
    public void h9_unreadBadgeFromRobotMessages() {
        // a new account gets the robot greeting at once
        MainActivity main = main("google", "newcomer");
        View badge = main.findViewById(R.id.unReadLayout);
        TextView count = main.findViewById(R.id.unreadView);
        // The badge appears once the greeting is stored, and its number must equal the unread rows
        // in ChatRecordDao.
        TestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        int unread = ChatRecordDao.getInstance().getAllUnread().size();
        assertTrue(unread > 0);
        assertEquals(String.valueOf(unread), count.getText().toString());
        tap(main.findViewById(R.id.messageLayout));
        next(main, MessageActivity.class);
    }

    @Test
    public void h4_tokenExpired_logsOut() {
        MainActivity main = main("facebook", "budi");
        Fragment online = shown(main, OnLineAnchor.class);
        TestSupport.waitUntil(() -> list(online).getAdapter().getItemCount() == 5);
        idleFor(400);
        // An apikey the server does not know makes the next list request fail as expired.
        PrefsManager.getInstance().putString("apikey", "expired-key");
        pull(online.getView().findViewById(R.id.swipyRefreshLayout), true);
        // The logout clears apikey and token, drops the account, takes the signal session offline
        // and starts LoginActivity; each of these is checked in turn.
        TestSupport.waitUntil(() -> PrefsManager.getInstance().getString("apikey").isEmpty());
        assertEquals("", PrefsManager.getInstance().getString("token"));
        assertNull(MyApplication.getAccount());
        assertFalse(AgoraOnlySignal.getInstance().isOnline());
        next(main, LoginActivity.class);
    }
}
