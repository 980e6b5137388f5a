/*
 * Holds process-wide state and runs app startup. onCreate installs a crash handler, initialises
 * preferences, SDKs, storage directories and the DAOs, then applies the language from preferences.
 * The logged-in account is cached in a static field backed by the "account" text file. The locale
 * lives in one shared Configuration object that initLanguage, applyLocale and setLanguage mutate
 * before it is pushed through Resources.updateConfiguration. It also tracks opened activities so a
 * forced logout can finish them, and owns a single lazily started WorkerThread.
 */
package com.weltatra.yizhiliao.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.ConvertActivity;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LocaleConstants;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.util.SoundPlayer;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.model.SimpleInfoManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;

import io.agora.openvcall.model.CurrentUserSettings;
import io.agora.openvcall.model.WorkerThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MyApplication extends MultiDexApplication {

    public static int appState = 1;
    public static boolean sessionReady;
    public static GoogleSignInClient googleSignInClient;
    public static boolean loginPending;
    public static String deviceToken;
    public static long lastAccountTime;

    SoundPlayer sessionManager;
    private static MyApplication instance = null;
    private static Broadcaster account;

    /**
     * Loads the account from the "account" file on first use; a parsed account goes through
     * setAccount, which rewrites the file and stamps lastAccountTime. Returns null while the file
     * is empty or does not parse.
     */
    public static Broadcaster getAccount() {
        if (account == null) {
            String json = FileUtils.readText("account");
            if (!TextUtils.isEmpty(json)) {
                Broadcaster temp = GsonUtils.fromJson3(json, Broadcaster.class);
                if (temp != null) {
                    setAccount(temp);
                }
            }
        }

        return account;
    }

    /**
     * Each call stamps lastAccountTime with the current epoch milliseconds and writes the account
     * as JSON, so the file follows the cached field.
     */
    public static void setAccount(Broadcaster _account) {
        lastAccountTime = new Date().getTime();
        account = _account;
        String json = GsonUtils.toJson(account);
        FileUtils.writeText("account", json, Context.MODE_PRIVATE);
    }
    public static List<Gifts> gifts = new ArrayList<>();

    public SoundPlayer getSessionManager() {
        return sessionManager;
    }

    private List<Activity> activities = new ArrayList<Activity>();
    private Resources resources;
    private Configuration configuration;

    private WorkerThread workerThread;

    /**
     * Appends without a duplicate check; each entry is a map with keys "remoteId" and "notifyId".
     */
    public void addNotifyRecord(String userId, String notifyId) {
        HashMap<String, String> record = new HashMap<>();
        record.put("remoteId", userId);
        record.put("notifyId", notifyId);
        notifyRecords.add(record);
    }

    private List<HashMap<String, String>> notifyRecords
            = new ArrayList<HashMap<String, String>>();

    /**
     * Returns the live list, so changes made by callers affect the stored records.
     */
    public List<HashMap<String, String>> getNotifyRecords() {
        return notifyRecords;
    }

    public static final CurrentUserSettings userSettings = new CurrentUserSettings();

    /**
     * Installed as the default handler in onCreate; debuggable builds do nothing with the
     * throwable, other builds restart into ConvertActivity.
     */
    private Thread.UncaughtExceptionHandler crashHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    if (AppUtils.isDebuggable(MyApplication.this)) {
                    } else {
                        restartToConvert();
                    }
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for everything run during the rest of startup.
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        sessionManager = new SoundPlayer(this);
        // Must precede initLanguage, which reads "select_language" and "language" from these
        // preferences.
        PrefsManager.getInstance().init(this);
        AppUtil.getInstance().init(this);
        // initLanguage and the locale helpers use these two fields, so they are captured before it
        // runs.
        resources = getApplicationContext().getResources();
        configuration = resources.getConfiguration();
        initLanguage();
        FacebookSdk.sdkInitialize(getApplicationContext());
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        com.umeng.analytics.MobclickAgent.setScenarioType(this, com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);

        //create storage root directory
        FileUtils.createDirectory(AppUtils.storageRoot);
        FileUtils.createDirectory(AppUtils.avatarDir);
        FileUtils.createDirectory(AppUtils.chatDir);
        SimpleInfoManager.getInstance().init(this);
        ChatRecordDao.getInstance().init(getApplicationContext());
        SimpleBroadcasterDao.getInstance().init(getApplicationContext());

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        Set<String> set = new HashSet<>();
        set.add("test");
        // Registers the device under the single tag "test"; the callback ignores the result.
        JPushInterface.setTags(this, set, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String s, Set<String> set) {

            }
        });
    }

    public void restartToConvert() {
        // NEW_TASK with CLEAR_TASK starts ConvertActivity in a fresh task, and the start is
        // requested before killProcess ends this process.
        Intent intent = new Intent(this, ConvertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Synchronized so concurrent callers create at most one thread; the first caller blocks in
     * waitForReady. getWorkerThread returns null until this has run.
     */
    public synchronized void startWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(getApplicationContext());
            workerThread.start();
            workerThread.waitForReady();
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return workerThread;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void initLanguage() {
        // True means follow the system language. Otherwise the stored index is applied directly,
        // and an index of 3 or less also picks the matching Umeng channel id, while larger ones
        // use channelIds[0], e.g. 5 gives channelIds[0].
        boolean isFollowSys = PrefsManager.getInstance().getBooleanDefaultTrue("select_language");
        if (!isFollowSys) {
            int locale = PrefsManager.getInstance().getInt("language");
            setLanguage(locale);
            if (locale <= 3) {
                com.umeng.commonsdk.UMConfigure.init(this, getString(R.string.umeng_appkey), AppUtils.channelIds[locale], 0, "");
            } else {
                com.umeng.commonsdk.UMConfigure.init(this, getString(R.string.umeng_appkey), AppUtils.channelIds[0], 0, "");
            }

            // Within initLanguage, AgoraOnlySignal is initialised only on this user-selected
            // branch; the follow-system path below skips it.
            AgoraOnlySignal.getInstance().init(getApplicationContext());
            return;
        }

        com.umeng.commonsdk.UMConfigure.init(this, getString(R.string.umeng_appkey), AppUtils.channelIds[0], 0, "");
        DisplayMetrics dm = resources.getDisplayMetrics();
        // A saved "id-id", "ar-sa" or "vn-am" re-applies that locale and stores code 1, 2 or 3;
        // any other string leaves configuration unchanged before the update below.
        String lang = getSavedLanguage();
        LogUtils.logError("select", "--initMyapp->" + lang);
        if (lang.equals("id-id")) {
            applyLocale(LocaleConstants.indLocale, 1);
        } else if (lang.equals("ar-sa")) {
            applyLocale(LocaleConstants.arLocale, 2);
        } else if (lang.equals("vn-am")) {
            applyLocale(LocaleConstants.viLocale, 3);
        }

        resources.updateConfiguration(configuration, dm);
    }

    /**
     * Uses setLocale on API 17 and later and the locale field before that; it only mutates
     * configuration, so the caller must still call updateConfiguration.
     */
    private void applyLocale(Locale locale, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        PrefsManager.getInstance().putInt("language", code);
    }

    public String getSavedLanguage() {
        // Only codes from 1 to the array length minus one are used; 0, negatives and larger values
        // map to localeCodes[0].
        int code = PrefsManager.getInstance().getIntDefaultNegative("language");
        if (code > 0 && code < LocaleConstants.localeCodes.length) {
            return LocaleConstants.localeCodes[code];
        } else {
            return LocaleConstants.localeCodes[0];
        }
    }

    /**
     * Index 0 or any index outside supportedLocales gives Locale.ENGLISH, yet the raw index is
     * still saved; e.g. setLanguage(99) shows English and stores 99, which initLanguage maps to
     * channelIds[0].
     */
    public void setLanguage(int selectIndex) {
        DisplayMetrics dm = resources.getDisplayMetrics();

        if (selectIndex > 0 && selectIndex < LocaleConstants.supportedLocales.length) {
            configuration.locale = LocaleConstants.supportedLocales[selectIndex];
        } else {
            configuration.locale = Locale.ENGLISH;
        }

        resources.updateConfiguration(configuration, dm);
        PrefsManager.getInstance().putInt("language", selectIndex);
    }

    public void addActivity(Activity activity) {
        if (activity != null) {
            activities.add(activity);
        }
    }

    /**
     * Finishes each tracked activity not already finishing, then empties the list.
     */
    public void finishAllActivities() {
        if (activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                if (!activities.get(i).isFinishing()) {
                    activities.get(i).finish();
                }
            }
            activities.clear();
        }
    }

    public void stopServices() {
        ChatRecordDao.getInstance().deleteAll();
        SimpleBroadcasterDao.getInstance().deleteAll();
    }

    /**
     * A substring test on the current locale's string form, e.g. "ar_SA" gives true.
     */
    public boolean isRtlLanguage() {
        DisplayMetrics dm = resources.getDisplayMetrics();
        return getResources().getConfiguration().locale.toString().toLowerCase().contains("ar");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each configuration change re-runs initLanguage, including the Umeng init, so the stored
        // language is reapplied after a system locale change.
        refreshLanguage();
    }

    private void refreshLanguage() {
        initLanguage();
    }
}
