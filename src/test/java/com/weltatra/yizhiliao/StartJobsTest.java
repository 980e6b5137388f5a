/*
 * Robolectric tests cover app start: process setup, the permission request on the splash
 * (ConvertActivity), the region picked from the device language, the config fetch and the restore
 * of a stored session. Helpers start the splash as the launcher does, answer the permission
 * dialog, and take started intents until the wanted screen appears; startPath chains these steps.
 * Every test runs as if in a new process: setUp clears the account and MainActivity.instance,
 * swaps the default crash handler for one that only prints, and takes the signalling client
 * offline. Session tests first store a session with storedSession and then run startPath.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;

import com.weltatra.yizhiliao.activity.ConvertActivity;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ApiKeyEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import io.agora.AgoraAPIOnlySignal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs S1-S5: process start-up, the splash's permissions, region, config fetch and session restore. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The request must ask for exactly these permissions in this order, since answerPermissions
     * compares the arrays.
     */
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * The app's own crash handler is kept here so that s1 can call it directly while a print-only
     * handler is installed.
     */
    private Thread.UncaughtExceptionHandler appCrashHandler;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        BackendServer.reset();
        MyApplication.setAccount(null);
        MainActivity.instance = null; // a new process: no main screen from an earlier test is alive
        appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on other threads are only printed, so a crash during a test does not run the
        // app's restart handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        signallingOffline();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        signallingOffline();
    }

    /** The signalling client (the stand-in's one per process) goes offline, as in a new process. */
    static void signallingOffline() {
        AgoraOnlySignal.getInstance().releaseLoginCallback();
        AgoraAPIOnlySignal client = AgoraAPIOnlySignal.getInstance(app(), "");
        client.logout();
        // isOnline returns an int here; the wait ends as soon as it is anything other than 1.
        TestSupport.waitUntil(() -> client.isOnline() != 1);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher starting the app: ConvertActivity with ACTION_MAIN / CATEGORY_LAUNCHER (plus extras). */
    static ConvertActivity launch(Intent extras) {
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the splash see a launcher start; any extras are
        // merged into that intent.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), ConvertActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(ConvertActivity.class, intent).setup().get();
    }

    /** The system's permission dialog answered for every permission the activity asked for. */
    static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) { // granted at an earlier start: nothing is asked
            // Only a grant run can meet permissions granted at an earlier start, checked through
            // the first permission.
            assertTrue(grant && app().checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED);
            return;
        }
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        int[] results = new int[PERMISSIONS.length];
        // Every permission gets the same answer; a grant is also recorded on the application, so
        // later checkSelfPermission calls succeed.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        }
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, results);
    }

    /** Waits until the activity starts one of cls (skipping the system's own screens) and gives its Intent. */
    static Intent started(Activity activity, Class<?> cls) {
        AtomicReference<Intent> found = new AtomicReference<>();
        TestSupport.waitUntil(() -> {
            Intent i;
            // The queue of started intents is drained on each poll, and those for other classes or
            // with no component are dropped.
            while (found.get() == null && (i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** The start path: launcher, permissions granted, the config fetched; gives the Intent of the next screen. */
    static Intent startPath(Intent extras, Class<?> next) {
        ConvertActivity splash = launch(extras);
        answerPermissions(splash, true);
        Intent intent = started(splash, next);
        // The splash must finish after handing over to the next screen.
        assertTrue(splash.isFinishing());
        return intent;
    }

    /** A region chosen before (what S3/S11 store), so the login screen shows its sign-in buttons. */
    static void regionChosen(int country) {
        PrefsManager.getInstance().putInt("serverCountry", country);
        // select_language false marks a region as already chosen.
        PrefsManager.getInstance().putBoolean("select_language", false);
    }

    /**
     * A stored session, as LoginActivity leaves it for the next start: the register call's answer saved under
     * the keys loginCallback and onLoginSuccess use, with the region's config as S3/S11 store it; the signalling
     * client is set up as MyApplication.initLanguage does at start once a region is stored.
     */
    static ApiKeyEntity storedSession(String platform, String id) {
        regionChosen(1);
        // The region's server config is stored and the signalling client is initialised before
        // register, as at a start with a stored region.
        new com.weltatra.yizhiliao.model.ConfigManager().setServerConfig(1);
        AgoraOnlySignal.getInstance().init(app());
        ApiKeyEntity key = HomeJobsTest.register(platform, id);
        PrefsManager.getInstance().putString("token", key.getToken());
        PrefsManager.getInstance().putString("my_userid", String.valueOf(key.getUid()));
        PrefsManager.getInstance().putString("jpushAlias", key.getJpushAlias());
        PrefsManager.getInstance().putString("apikey", key.getAppkey());
        return key;
    }

    static String pushAlias() {
        // Reads the push alias recorded in that prefs file; it is null when none was set.
        return app().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null);
    }

    @Test
    public void s1_processStartSetsUpStorageDatabasePushAndCrashRestart() {
        assertTrue(MyApplication.getInstance() == app());
        assertTrue(ChatRecordDao.getInstance().getAllUnread().isEmpty());
        SharedPreferences push = app().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        // Process start registers the push tag set {"test"}.
        assertEquals(java.util.Collections.singleton("test"), push.getStringSet("tags", null));
        // A configuration change re-applies a chosen language (2 = Arabic).
        PrefsManager.getInstance().putBoolean("select_language", false);
        PrefsManager.getInstance().putInt("language", 2);
        // With language 2 stored and select_language false, a configuration change switches the
        // locale to "ar".
        app().onConfigurationChanged(new Configuration());
        assertEquals("ar", app().getResources().getConfiguration().locale.getLanguage());
        // The build is not debuggable: a crash restarts at ConvertActivity and ends the process.
        assertTrue(TestSupport.runUntilExit(() -> appCrashHandler.uncaughtException(Thread.currentThread(), new RuntimeException("boom"))));
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), restart.getComponent().getClassName());
        // Only the NEW_TASK and CLEAR_TASK bits are compared, so other flags on the restart intent
        // are allowed.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void s2_splashAsksPermissionsThenGoesOn() {
        Intent login = startPath(null, LoginActivity.class);
        assertNotNull(login);
    }

    @Test
    public void s2_deniedPermissionsKeepTheSplashAndOfferSettings() {
        ConvertActivity splash = launch(null);
        answerPermissions(splash, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        // Intents with a component are skipped until the settings intent, which has none; if it
        // never comes, settings is null and the check fails.
        while (settings != null && settings.intent.getComponent() != null) {
            settings = shadowOf(splash).getNextStartedActivityForResult();
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertEquals(null, i.getComponent()); // only the system's permission and settings screens
        }
        assertFalse(splash.isFinishing());
        // select_language is still true (its default), so no region has been chosen yet.
        assertTrue(PrefsManager.getInstance().getBooleanDefaultTrue("select_language"));
        // Back from the settings page the start goes on.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(started(splash, LoginActivity.class));
    }

    @Test
    public void s2_permissionsDeniedOnceTheStartGoesOnWithoutThem() {
        ConvertActivity splash = launch(null);
        for (String permission : PERMISSIONS) {
            // A rationale flag of true means the user has denied the permission before without
            // blocking it, so the start goes on without the permissions.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answerPermissions(splash, false);
        assertNotNull(started(splash, LoginActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void s3_deviceLanguagePicksTheServerRegion() {
        // An Indonesian device gets region 1, a Vietnamese one region 3; the login screen then shows no region panel.
        Locale[] devices = {new Locale("in", "ID"), new Locale("vi", "VN")};
        int[] regions = {1, 3};
        for (int i = 0; i < devices.length; i++) {
            PrefsManager.getInstance().putBoolean("select_language", true); // no region chosen yet
            Locale before = Locale.getDefault();
            // The default locale is switched for this start and restored in finally, so a failure
            // cannot leave it set for the next run.
            Locale.setDefault(devices[i]);
            Intent login;
            try {
                login = startPath(null, LoginActivity.class);
            } finally {
                Locale.setDefault(before);
            }
            int region = regions[i];
            assertEquals(region, PrefsManager.getInstance().getInt("serverCountry"));
            assertEquals(region, PrefsManager.getInstance().getInt("language"));
            assertFalse(PrefsManager.getInstance().getBooleanDefaultTrue("select_language"));
            // The region number indexes AppUtils.secretKeys and channelIds; region 1 stores entry
            // 1 of each.
            assertEquals(AppUtils.secretKeys[region], PrefsManager.getInstance().getString("AGORA_APPID"));
            assertEquals(AppUtils.channelIds[region], PrefsManager.getInstance().getString("ymchannel"));
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            assertEquals(View.GONE, screen.findViewById(R.id.languageLayout).getVisibility());
        }
    }

    @Test
    public void s4_configIsFetchedBeforeLeavingTheSplash() {
        // Both flags are set true first, so their false values afterwards show the fetched config
        // was applied before the splash moved on.
        PrefsManager.getInstance().putBoolean("msgCharge", true);
        PrefsManager.getInstance().putBoolean("force_update", true);
        MyApplication.loginPending = false;
        startPath(null, LoginActivity.class);
        assertFalse(PrefsManager.getInstance().getBoolean("msgCharge"));
        assertFalse(PrefsManager.getInstance().getBoolean("force_update"));
        // The seed's config: oauthLoginEnabled "false" keeps the API host where it is.
        assertFalse(MyApplication.loginPending);
        assertEquals(BackendServer.BASE, AppUtils.baseUrl);
    }

    @Test
    public void s4_unreachableServerToastsAndStillGoesOn() {
        // Port 1 is used for an unreachable server; the base URL is restored in finally even if
        // startPath fails.
        ApiUrls.setBaseUrl("http://127.0.0.1:1/");
        try {
            startPath(null, LoginActivity.class);
        } finally {
            ApiUrls.setBaseUrl(BackendServer.BASE);
        }
        assertEquals(app().getString(R.string.request_net_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void s5_storedAccountGoesStraightToMain() {
        ApiKeyEntity budi = storedSession("facebook", "budi");
        startPath(null, MainActivity.class);
        assertTrue(AgoraOnlySignal.getInstance().isOnline());
        assertEquals(budi.getAppkey(), PrefsManager.getInstance().getString("apikey"));
        // The push alias from the register answer, stored at jpushAlias, is applied at start; here
        // it is "u2001".
        assertEquals("u2001", pushAlias());
    }

    @Test
    public void s5_accountFileIsRestoredOnlyWhenPresent() {
        storedSession("facebook", "budi");
        // An empty account file leaves lastAccountTime at 0; a file holding an account's JSON sets
        // it and restores that account.
        FileUtils.writeText("account", "", Context.MODE_PRIVATE);
        MyApplication.lastAccountTime = 0;
        startPath(null, MainActivity.class);
        assertEquals(0, MyApplication.lastAccountTime);

        Broadcaster saved = new Broadcaster();
        saved.setUid("2001");
        saved.setNickname("Budi");
        FileUtils.writeText("account", GsonUtils.toJson(saved), Context.MODE_PRIVATE);
        startPath(null, MainActivity.class);
        assertTrue(MyApplication.lastAccountTime > 0);
        assertEquals("Budi", MyApplication.getAccount().getNickname());
    }

    @Test
    public void s5_failedSignallingLoginFallsBackToLogin() {
        storedSession("facebook", "budi");
        // An empty token makes the signalling login fail, so the start falls back to LoginActivity
        // and stays offline.
        PrefsManager.getInstance().putString("token", "");
        startPath(null, LoginActivity.class);
        assertFalse(AgoraOnlySignal.getInstance().isOnline());
    }
}
