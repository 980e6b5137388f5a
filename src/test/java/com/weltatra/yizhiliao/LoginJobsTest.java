/*
 * Drives the login screen and the screens it opens under Robolectric against the local backend,
 * reusing StartJobsTest's setup and helpers through a delegate instance. A typical test picks a
 * region, presets a device account, opens LoginActivity through the start path, taps a sign-in
 * button and replays the sign-in screen's result. It then checks which screen was started, the
 * stored preferences and the backend's state. The static helpers are package-visible so other test
 * classes can reuse them. Network answers come back on other threads, so checks on their effects
 * go through TestSupport.waitUntil.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.activity.AgreementWebActy;
import com.weltatra.yizhiliao.activity.ConvertActivity;
import com.weltatra.yizhiliao.activity.IndexSexChooseActivity;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static com.weltatra.yizhiliao.StartJobsTest.app;
import static com.weltatra.yizhiliao.StartJobsTest.pushAlias;
import static com.weltatra.yizhiliao.StartJobsTest.regionChosen;
import static com.weltatra.yizhiliao.StartJobsTest.started;
import static com.weltatra.yizhiliao.StartJobsTest.startPath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs S6-S15: sign-in, finishing login, gender choice, region switch, agreement, city data, leaving. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The delegate owns the shared setup and teardown, and this class forwards its own setUp and
     * tearDown to it.
     */
    private final StartJobsTest start = new StartJobsTest();

    @Before
    public void setUp() {
        start.setUp();
    }

    @After
    public void tearDown() {
        // TestSupport.settle runs before the delegate's teardown.
        TestSupport.settle();
        start.tearDown();
    }

    /** The start command's path to the login screen, with optional extras on the launch Intent. */
    static LoginActivity loginScreen(Intent extras) {
        Intent intent = startPath(extras, LoginActivity.class);
        // setup() takes the activity through create, start and resume so its views and listeners
        // are live.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The account signed in on the device, as the sign-in stand-in keeps it. */
    static void deviceAccount(String prefs, String key, String id) {
        // commit() writes synchronously, so the account is stored before the sign-in screen is
        // built.
        app().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, id).commit();
    }

    /** Taps a sign-in button and lets the sign-in screen it starts answer, as the system would. */
    static void signIn(LoginActivity login, int button) throws Exception {
        tap(login, button);
        // peek leaves the request on the started list, so later started() or assertNoNextScreen
        // calls still see it.
        ShadowActivity.IntentForResult request = shadowOf(login).peekNextStartedActivityForResult();
        // The sign-in screen's class comes from the request's component, and asSubclass fails if
        // that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity signInScreen = Robolectric.buildActivity(cls, request.intent).setup().get();
        // The sign-in screen must have set its result and finished during setup, or there would be
        // no result to hand back.
        assertTrue(signInScreen.isFinishing());
        // The result is delivered with the original request Intent, so the login screen's
        // onActivityResult sees the request code it asked with.
        shadowOf(login).receiveResult(request.intent, shadowOf(signInScreen).getResultCode(),
                shadowOf(signInScreen).getResultIntent());
    }

    /** A user's tap: ButterKnife's listeners take the next one only after the main looper has run. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No next screen was started: only the system's own screens and the sign-in stand-ins are on the list. */
    static void assertNoNextScreen(Activity activity) {
        // Draining the list consumes every started Intent, so this check can run only once per
        // screen.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // A null component means an implicit Intent; the only explicit target allowed is a
            // class under com.google.android.gms.
            assertTrue(i.toString(), i.getComponent() == null || i.getComponent().getClassName().startsWith("com.google.android.gms"));
        }
    }

    static void googleAccount(String id) {
        deviceAccount("com.google.android.gms.signin.local.account", "id", id);
    }

    static String pref(String key) {
        // Tests compare an unset key against "", so a missing key is expected to read as "".
        return PrefsManager.getInstance().getString(key);
    }

    static void idleFor(long ms) {
        // Advances the main looper's clock, so delayed posts within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void pressBack(Activity activity) {
        // Both the down and the up event are sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void s6_googleSignInOfNewAccountRegistersAndAsksForGender() throws Exception {
        regionChosen(1);
        LoginActivity login = loginScreen(null);
        signIn(login, R.id.googleLoginLayout);
        Intent gender = started(login, IndexSexChooseActivity.class);
        // No device account is preset, so the backend creates a new one; the test expects id 3001
        // with zero coins.
        assertEquals(3001, Integer.parseInt(pref("my_userid")));
        assertEquals(0, BackendServer.getCoins(3001));
        assertTrue(gender.getStringExtra("intend_data").length() > 0);
        // The key from the server only travels to the gender screen as intend_data at this point.
        assertEquals("", pref("apikey")); // saved only once the gender is chosen
        assertTrue(PrefsManager.getInstance().getBoolean("is_free_gift"));
    }

    @Test
    public void s7_facebookSignInOfExistingAccountReachesMain() throws Exception {
        regionChosen(1);
        // The device account's user id is preset so the sign-in resolves to an account the backend
        // already knows.
        deviceAccount("com.facebook.local.account", "user_id", "budi");
        LoginActivity login = loginScreen(null);
        signIn(login, R.id.facebookLoginLayout);
        started(login, MainActivity.class);
        assertEquals("local-facebook-budi", AccessToken.getCurrentAccessToken().getToken());
        assertEquals("2001", pref("my_userid"));
        assertEquals("u2001", pushAlias());
        assertTrue(login.isFinishing());
    }

    @Test
    public void s8_loginFromAnIncomingIntentIsForwardedBySplash() {
        // The login arrives as Intent extras instead of a button tap, so no sign-in screen is
        // involved; an empty Cover must not stop it.
        Intent extras = new Intent().putExtra("args", "Login").putExtra("Id", "newbie").putExtra("Platform", "googlepuls")
                .putExtra("Token", "local-google-newbie").putExtra("Cover", "").putExtra("Nickname", "Newbie");
        LoginActivity login = loginScreen(extras);
        assertEquals("local-google-newbie", login.getIntent().getStringExtra("Token"));
        started(login, IndexSexChooseActivity.class);
        assertEquals("3001", pref("my_userid"));
    }

    @Test
    public void s9_finishedLoginStoresSessionAndTheMainScreenTheAccount() throws Exception {
        regionChosen(1);
        googleAccount("sinta");
        LoginActivity login = loginScreen(null);
        signIn(login, R.id.googleLoginLayout);
        Intent main = started(login, MainActivity.class);
        assertEquals("1001", pref("my_userid"));
        // The stored token is expected to start with "agora-", the user id and a dash.
        assertTrue(pref("token").startsWith("agora-1001-"));
        assertEquals("u1001", pref("jpushAlias"));
        assertFalse(PrefsManager.getInstance().getBoolean("is_free_gift"));
        assertTrue(pref("apikey").length() > 0);
        assertEquals("u1001", pushAlias());
        assertTrue(AgoraOnlySignal.getInstance().isOnline());
        // The main screen loads the account asynchronously, so the test waits for
        // MyApplication.getAccount before reading it.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        TestSupport.waitUntil(() -> MyApplication.getAccount() != null);
        assertEquals("1001", MyApplication.getAccount().getUid());
        // The account is also written to the file "account".
        assertTrue(FileUtils.readText("account").contains("1001"));
    }

    @Test
    public void s10_genderChoicePostsItAndEntersMain() throws Exception {
        regionChosen(1);
        LoginActivity login = loginScreen(null);
        signIn(login, R.id.googleLoginLayout);
        Intent choose = started(login, IndexSexChooseActivity.class);
        IndexSexChooseActivity sex = Robolectric.buildActivity(IndexSexChooseActivity.class, choose).setup().get();
        // The woman choice is stored as gender 0, as the profile check at the end shows.
        tap(sex, R.id.womanLayout);
        started(sex, MainActivity.class);
        // The key saved on choosing is exactly the intend_data the login screen passed on.
        assertEquals(choose.getStringExtra("intend_data"), pref("apikey"));
        assertEquals("u3001", pushAlias());
        AtomicReference<String> profile = new AtomicReference<>();
        // Only onSuccess is overridden, so a failed request leaves profile null and waitUntil does
        // not succeed.
        ApiService.getInstance().getProfile(new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                profile.set(body);
            }
        });
        TestSupport.waitUntil(() -> profile.get() != null);
        assertEquals(0, new JSONObject(profile.get()).getJSONObject("data").getInt("gender"));
    }

    @Test
    public void s11_regionSwitchStoresTheRegionAndRestartsAtSplash() {
        // No region is preset here, unlike the sign-in tests.
        LoginActivity login = loginScreen(null); // new install, English device: the region panel shows
        assertEquals(View.VISIBLE, login.findViewById(R.id.languageLayout).getVisibility());
        // btn_back inside the panel shows realLayout, and btn_change_language then reopens the
        // region choice.
        tap(login, R.id.btn_back);
        assertEquals(View.VISIBLE, login.findViewById(R.id.realLayout).getVisibility());
        tap(login, R.id.btn_change_language);
        tap(login, R.id.arLayout);
        // idleFor(400) lets delayed main-looper work run; runUntilExit is expected to report true
        // here, the opposite of the same-region case below.
        assertTrue(TestSupport.runUntilExit(() -> idleFor(400)));
        assertEquals(2, PrefsManager.getInstance().getInt("serverCountry"));
        assertFalse(PrefsManager.getInstance().getBooleanDefaultTrue("select_language"));
        // The stored app id is the secretKeys entry at the chosen region's index, 2.
        assertEquals(AppUtils.secretKeys[2], pref("AGORA_APPID"));
        Intent restart = started(login, ConvertActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that the restart clears the task, whatever other flags
        // are set.
        assertEquals(flags, restart.getFlags() & flags);
    }

    @Test
    public void s11_choosingTheCurrentRegionOnlyClosesThePanel() {
        // Presetting language 1 makes indisaLayout the region already in use.
        PrefsManager.getInstance().putInt("language", 1);
        LoginActivity login = loginScreen(null);
        tap(login, R.id.indisaLayout);
        // Choosing the current region must not trigger what runUntilExit watches for, and must
        // leave select_language as it was.
        assertFalse(TestSupport.runUntilExit(() -> idleFor(400)));
        assertEquals(View.GONE, login.findViewById(R.id.languageLayout).getVisibility());
        assertTrue(PrefsManager.getInstance().getBooleanDefaultTrue("select_language"));
    }

    @Test
    public void s12_agreementLinkOpensThePrivacyPage() {
        LoginActivity login = loginScreen(null);
        TextView agreement = login.findViewById(R.id.agreementTv);
        Spanned text = (Spanned) agreement.getText();
        // Clicking the first ClickableSpan stands in for a tap on the link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent page = started(login, AgreementWebActy.class);
        AgreementWebActy web = Robolectric.buildActivity(AgreementWebActy.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The page URL carries lang=en-us, matching the English test device.
        assertEquals(BackendServer.BASE + "web/privacy?lang=en-us", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void s13_instagramButtonOnlyInDebuggableBuildsAndItsTapDoesNothing() {
        regionChosen(1);
        // Built before the flag is set, so the button stays hidden.
        assertEquals(View.GONE, loginScreen(null).findViewById(R.id.instagramLoginLayout).getVisibility());
        ApplicationInfo info = app().getApplicationInfo();
        // The flag is set on the application's shared ApplicationInfo, so the finally block clears
        // it again for later tests.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            LoginActivity login = loginScreen(null);
            View instagram = login.findViewById(R.id.instagramLoginLayout);
            assertEquals(View.VISIBLE, instagram.getVisibility());
            tap(login, R.id.instagramLoginLayout);
            // 500 ms of looper time gives any delayed sign-in work the chance to start a screen.
            idleFor(500);
            assertNoNextScreen(login);
            assertEquals("", pref("my_userid"));
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void s14_cityDataIsFetchedAndSaved() throws Exception {
        loginScreen(null);
        // The city file is written asynchronously after the login screen opens.
        TestSupport.waitUntil(() -> !FileUtils.readText("city").isEmpty());
        assertTrue(new JSONObject(FileUtils.readText("city")).getJSONArray("countries").length() > 0);
        assertFalse(LocationManager.getInstance().getProvince(11).isEmpty());
    }

    @Test
    public void s15_backOnLoginLeavesTheAppOnceThePanelIsClosed() {
        LoginActivity login = loginScreen(null);
        // runUntilExit is expected to report false on the first press and true on the second.
        assertFalse(TestSupport.runUntilExit(login::onBackPressed)); // first back closes the region panel
        assertEquals(View.GONE, login.findViewById(R.id.languageLayout).getVisibility());
        assertTrue(TestSupport.runUntilExit(login::onBackPressed));
        assertTrue(login.isFinishing());
    }

    @Test
    public void s15_mainLeavesOnTwoBackPressesWithinTwoSeconds() throws Exception {
        regionChosen(1);
        googleAccount("sinta");
        LoginActivity login = loginScreen(null);
        signIn(login, R.id.googleLoginLayout);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup().get();
        pressBack(main);
        assertEquals(app().getString(R.string.finishApp), ShadowToast.getTextOfLatestToast());
        // A real 2.2 s sleep puts the next press outside the two-second window, so it counts as a
        // first press again.
        Thread.sleep(2200);
        pressBack(main);
        assertFalse(main.isFinishing());
        // This press falls within two seconds of the previous one, so the screen finishes.
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginFailure_networkErrorIsToldAndNothingStored() throws Exception {
        regionChosen(1);
        LoginActivity login = loginScreen(null);
        // The base URL is redirected only after the login screen is built and is restored in
        // finally, so later tests reach BackendServer again.
        ApiUrls.setBaseUrl("http://127.0.0.1:1/");
        try {
            signIn(login, R.id.googleLoginLayout);
            // The sign-in request fails, and the test waits for the generic network-error toast.
            TestSupport.waitUntil(() -> app().getString(R.string.request_net_err).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ApiUrls.setBaseUrl(BackendServer.BASE);
        }
        assertEquals("", pref("my_userid"));
        assertNoNextScreen(login);
    }

    @Test
    public void loginRefused_nonZeroResultShowsTheServerMessage() {
        // The token is one the backend rejects, so the server's message is shown instead of a next
        // screen.
        Intent extras = new Intent().putExtra("args", "Login").putExtra("Id", "x").putExtra("Platform", "googlepuls")
                .putExtra("Token", "not-a-sign-in-token");
        LoginActivity login = loginScreen(extras);
        TestSupport.waitUntil(() -> "sign-in token not accepted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pref("my_userid"));
        assertNoNextScreen(login);
    }
}
