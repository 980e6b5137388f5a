/*
 * Robolectric tests drive the "me" tab of MainActivity, the profile editors and the settings sheet
 * against a local backend, and check both what the screens show and what the backend then stores.
 * Static helpers sign in the way the login screen does, read the current profile, make raw HTTP
 * calls as a second client of the same account, and tap views or sheet rows and then run the main
 * looper so posted work happens. Much of the state is process-wide (prefs, the AppUtils storage
 * statics, ButterKnife's debounce flag, the signalling singleton and the static mainScreen
 * controller), so setUp resets it and closeMain destroys the main screen after each test. A test
 * calls signIn before openMeTab, because the tab is only ready once the account's ID text appears.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.activity.AboutActivity;
import com.weltatra.yizhiliao.activity.AgreementWebActy;
import com.weltatra.yizhiliao.activity.AvatarActivity;
import com.weltatra.yizhiliao.activity.ConvertActivity;
import com.weltatra.yizhiliao.activity.ConverWebActivity;
import com.weltatra.yizhiliao.activity.EditSaveActivity;
import com.weltatra.yizhiliao.activity.LanguageActivity;
import com.weltatra.yizhiliao.activity.ListCountryActivity;
import com.weltatra.yizhiliao.activity.ListViewActivity;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.SelfInfoActivity;
import com.weltatra.yizhiliao.activity.SexSelectActivity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.ApiKeyEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.fragments.SelfNewFragment;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.model.clip.ClipImageActivity;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs O1-O4 and O8-O11, W3, W4: the "me" tab, editing the profile, and the settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class SelfProfileTest {

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // The backend is started before reset, and both come before anything that signs in.
        TestSupport.startBackend();
        BackendServer.reset();
        // o2 sets serverCountry to 1 and o4 sets language to 2; every test starts again from
        // region 0 and language 0.
        PrefsManager.getInstance().putInt("language", 0);
        PrefsManager.getInstance().putInt("serverCountry", 0);
        enableClicks();
        storageDirs();
    }

    /**
     * AppUtils keeps the storage folders in statics set once per process, but every test gets its own external
     * storage folder: start each test as a new process would (the folders MyApplication creates at start).
     */
    static void storageDirs() {
        // The root is the external storage path of this test's environment plus "/toya"; the
        // avatar and chat folders hang under it.
        AppUtils.storageRoot = android.os.Environment.getExternalStorageDirectory().getPath() + "/toya";
        AppUtils.avatarDir = AppUtils.storageRoot + "/avatar";
        AppUtils.chatDir = AppUtils.storageRoot + "/chat";
        // The state is set to mounted so that code checking the storage state sees it as
        // available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // mkdirs also creates the missing parents; a false return for folders that already exist
        // is ignored.
        new File(AppUtils.avatarDir).mkdirs();
        new File(AppUtils.chatDir).mkdirs();
    }

    /** ButterKnife's click debounce is process-wide; a test that ended before its re-enabling post ran leaves it off. */
    static void enableClicks() {
        try {
            // "enabled" is a private static field, so it is reached by reflection, and setBoolean
            // takes null as the instance.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be found or set, the test fails here rather than later with
            // clicks that are silently ignored.
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in as LoginActivity does: the city list it caches, register with a sign-in token, the prefs it
     * stores and the signalling login; then the profile ConvertActivity/MainActivity keep as the account.
     */
    static Broadcaster signIn(String platform, String id) {
        JSONObject cities = new JSONObject();
        try {
            // The city list is fetched without an appkey, and its "data" string is written to the
            // "city" file, where the app reads it; mode 0 is Context.MODE_PRIVATE.
            cities = new JSONObject(call("GET", ApiUrls.citiesUrl, null, null));
            FileUtils.writeText("city", cities.getString("data"), 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The register call returns the appkey, token and uid that the following pref writes store
        // under the keys the app reads.
        ApiKeyEntity key = HomeJobsTest.register(platform, id);
        String uid = String.valueOf(key.getUid());
        PrefsManager.getInstance().putString("apikey", key.getAppkey());
        PrefsManager.getInstance().putString("token", key.getToken());
        PrefsManager.getInstance().putString("my_userid", uid);
        // The signalling client is initialised before login, and the wait blocks until it reports
        // online, so every later step runs with signalling up.
        AgoraOnlySignal.getInstance().init(RuntimeEnvironment.getApplication());
        AgoraOnlySignal.getInstance().login(uid, key.getToken());
        TestSupport.waitUntil(() -> AgoraOnlySignal.getInstance().isOnline());
        // The profile is fetched from the backend and made the app's account, so screens opened
        // afterwards read this data.
        Broadcaster me = profile();
        MyApplication.setAccount(me);
        return me;
    }

    /** The signed-in account as the backend holds it now. */
    static Broadcaster profile() {
        // An AtomicReference carries the body from the callback to the waiting test thread.
        AtomicReference<String> body = new AtomicReference<>();
        // Only onSuccess is overridden, so a failed request never sets body and no profile is
        // returned.
        ApiService.getInstance().getProfile(new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                body.set(s);
            }
        });
        TestSupport.waitUntil(() -> body.get() != null);
        // fromJson3 parses the response envelope, and getData gives the Broadcaster inside it.
        return GsonUtils.fromJson3(body.get(), BroadcasterInfoResult.class).getData();
    }

    /** Another client of the same account (e.g. a second device): a raw call to the backend. */
    static String call(String method, String url, String apikey, String json) throws Exception {
        // Each call opens its own connection and shares nothing with the app's HTTP client; only
        // the optional appkey header ties it to an account.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (apikey != null) {
            c.setRequestProperty("appkey", apikey);
        }
        if (json != null) {
            // setDoOutput must be set before getOutputStream; a body is written only when json is
            // given.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException on an HTTP error status, so a failed call fails the
        // test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Holds the controller from the last openMeTab so that closeMain can take it through the rest
     * of its lifecycle; it is null when no main screen is open.
     */
    private static ActivityController<MainActivity> mainScreen;

    /** Closes the main screen of the test, so its polling stops before the next test signs in again. */
    @org.junit.After
    public void closeMain() {
        if (mainScreen != null) {
            // pause, stop and destroy are called in lifecycle order, and the field is cleared so
            // the next test starts without a main screen.
            mainScreen.pause().stop().destroy();
            mainScreen = null;
        }
    }

    static MainActivity openMeTab() {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist on return.
        mainScreen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = mainScreen.get();
        // Tapping main2_layout selects the "me" tab.
        click(main.findViewById(R.id.main2_layout));
        // The tab counts as ready only when the ID text view exists, is shown and is not empty,
        // which means the profile has reached the header.
        TestSupport.waitUntil(() -> {
            TextView id = main.findViewById(R.id.memeIDTv);
            return id != null && id.isShown() && id.getText().length() > 0;
        });
        return main;
    }

    /**
     * Searches the activity's fragments and one level of their children, returning the first
     * instance of cls; a deeper fragment is not found and the search fails with an AssertionError.
     */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(c)) {
                    return cls.cast(c);
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static String text(Activity a, int id) {
        // The view must be a TextView: a missing id fails with a NullPointerException and any
        // other view type with a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The objects the OSS stand-in holds (files/oss/<bucket>/<key> on the device). */
    static java.util.List<String> ossObjects() throws java.io.IOException {
        // Entries are given as paths relative to files/oss, such as bucket/key; before any upload
        // the folder is missing and the list is empty.
        java.nio.file.Path root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "oss").toPath();
        if (!java.nio.file.Files.isDirectory(root)) {
            return new java.util.ArrayList<>();
        }
        // Files.walk keeps directory handles open, so the stream is closed by try-with-resources.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(root)) {
            return files.filter(java.nio.file.Files::isRegularFile).map(f -> root.relativize(f).toString())
                    .collect(java.util.stream.Collectors.toList());
        }
    }

    /** Taps the row of the open action sheet that shows this text. */
    static void tapSheetItem(String label) {
        View row = null;
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first and only while they are showing, so a row with the
        // same text in an older, dismissed sheet is never tapped; the search stops at the first
        // match.
        for (int i = shown.size() - 1; i >= 0 && row == null; i--) {
            if (shown.get(i).isShowing()) {
                row = find(shown.get(i).getWindow().getDecorView(), label);
            }
        }
        // A missing row fails here with its label in the message, rather than as a null tap.
        assertNotNull("sheet item " + label, row);
        click(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly; dialog
     * buttons are TextViews, so they match as well.
     */
    static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A tap, then the main looper runs what it posted (ButterKnife's click debounce is lifted by such a post). */
    static void click(View v) {
        // performClick runs the click listener directly, with no touch events involved.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fakes a downward swipe: down at y 10, a move to y 1200 after 50 ms and an up at 100 ms, a
     * drag of 1190 px.
     */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // The events go straight to the view's onTouchEvent, so no parent's onInterceptTouchEvent
        // sees them.
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1200, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1200, 0));
    }

    static String rename(String name) throws Exception {
        // The name is placed into the JSON unescaped, so it must not contain a quote or a
        // backslash.
        return call("POST", ApiUrls.getAccountBaseUrl(), PrefsManager.getInstance().getString("apikey"),
                "{\"nickname\":\"" + name + "\"}");
    }

    @Test
    public void o1_header_pager_and_refreshes() throws Exception {
        Broadcaster me = signIn("google", "sinta");
        MainActivity main = openMeTab();
        assertEquals(me.getNickname(), text(main, R.id.memeTv));
        // The ID shown is 1001, the same number o1 later passes to BackendServer.setCoins for this
        // account.
        assertEquals("1001", text(main, R.id.memeIDTv));
        // The level badge rule: level 1 shows the badge and level 0 hides it, whether or not
        // isValid is 1.
        boolean vip = me.getIsValid() == 1 ? me.getLevel() >= 1 : me.getLevel() > 0;
        assertEquals(vip, main.findViewById(R.id.img_level).getVisibility() == View.VISIBLE);

        ViewPager pager = main.findViewById(R.id.fragmentviewPager);
        // The pager has three pages and opens on the last one, index 2; the video and picture tabs
        // select pages 0 and 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        click(main.findViewById(R.id.tabVideoLayout));
        assertEquals(0, pager.getCurrentItem());
        click(main.findViewById(R.id.tabPicLayout));
        assertEquals(1, pager.getCurrentItem());

        // pull down: fetched again
        rename("Sinta Pull");
        pull(fragment(main, SelfNewFragment.class).getView().findViewById(R.id.swipyRefreshLayout));
        TestSupport.waitUntil(() -> text(main, R.id.memeTv).equals("Sinta Pull"));

        // coming back within 5 minutes keeps the cache; after 5 minutes it is fetched again
        rename("Sinta Later");
        SelfNewFragment self = fragment(main, SelfNewFragment.class);
        self.onResume();
        TestSupport.waitUntil(() -> true);
        // The old name is still shown, so a resume within five minutes used the cached account.
        assertEquals("Sinta Pull", text(main, R.id.memeTv));
        // Moving the last fetch time back six minutes puts its age past the five-minute limit, so
        // the next onResume fetches again.
        MyApplication.lastAccountTime -= TimeUnit.MINUTES.toMillis(6);
        self.onResume();
        TestSupport.waitUntil(() -> text(main, R.id.memeTv).equals("Sinta Later"));
        // The refetched profile is also written to the "account" file.
        assertTrue(FileUtils.readText("account").contains("Sinta Later"));

        // after a recreation (rotation) the restored pages still get the profile
        mainScreen.recreate();
        MainActivity again = mainScreen.get();
        TestSupport.settle();
        // The backend's coin count for 1001 becomes 77, so myAccountTv shows 77 only after the
        // restored fragment has fetched again.
        backend.BackendServer.setCoins(1001, 77);
        pull(fragment(again, SelfNewFragment.class).getView().findViewById(R.id.swipyRefreshLayout));
        TestSupport.waitUntil(() -> text(again, R.id.myAccountTv).equals("77"));
    }

    @Test
    public void o2_customer_service_dialog_and_region_1_text() {
        signIn("google", "sinta");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.serviceImg));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(d).getMessage().toString();
        // In region 0 the message starts with contact_kefu_desc1 and contains contact_kefu_desc2.
        assertTrue(msg, msg.startsWith(main.getString(R.string.contact_kefu_desc1)));
        assertTrue(msg.contains(main.getString(R.string.contact_kefu_desc2)));
        assertEquals(main.getString(R.string.contact_kefu), shadowOf(d).getTitle().toString());

        // With region 1 the same dialog contains a fixed Indonesian sentence in place of the
        // second part.
        PrefsManager.getInstance().putInt("serverCountry", 1);
        click(main.findViewById(R.id.serviceImg));
        msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg, msg.startsWith(main.getString(R.string.contact_kefu_desc1)));
        assertTrue(msg, msg.contains("Terima kasih anda telah menggunakan TOYA"));
    }

    @Test
    public void o3_avatar_gallery_crop_upload_under_review_and_back_to_profile() throws Exception {
        signIn("google", "sinta");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.avatarImg));
        // The avatar screen is opened for a result, and it is built from that same intent so it
        // gets the extras main sent.
        ShadowActivity.IntentForResult toAvatar = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AvatarActivity.class.getName(), toAvatar.intent.getComponent().getClassName());
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, toAvatar.intent).setup().get();

        click(avatar.findViewById(R.id.galleryLayout));
        Intent pick = shadowOf(avatar).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300 by 200 blue PNG written to the cache folder is the picked photo, returned as a
        // file Uri in the answer to the ACTION_PICK intent.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent toClip = shadowOf(avatar).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), toClip.getComponent().getClassName());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, toClip).setup().get();
        // The crop screen is confirmed by tapping the view whose text is the confirm string.
        click(find(clip.getWindow().getDecorView(), clip.getString(R.string.confirm)));
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent cropped = shadowOf(clip).getResultIntent();
        // The crop result names, in crop_image, a file that is not empty.
        assertTrue(new File(cropped.getStringExtra("crop_image")).length() > 0);

        // The object count is taken before the crop result is delivered, because the delivery
        // starts the upload.
        int before = ossObjects().size();
        shadowOf(avatar).receiveResult(toClip, Activity.RESULT_OK, cropped);
        // uploaded to the object store, then updatePortrait: the backend puts a new portrait under review (35)
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && avatar.getString(R.string.under_review_tips)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Exactly one object was added, so a single upload took place.
        assertEquals(before + 1, ossObjects().size());

        // Going back returns RESULT_OK with the cropped file's path under intend_data.
        click(avatar.findViewById(R.id.top_bar_backImg));
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        assertEquals(cropped.getStringExtra("crop_image"), shadowOf(avatar).getResultIntent().getStringExtra("intend_data"));
        shadowOf(main).receiveResult(toAvatar.intent, Activity.RESULT_OK, shadowOf(avatar).getResultIntent());
    }

    @Test
    public void o4_edit_nickname_remark_industry_sex_birthday_and_location() throws Exception {
        signIn("google", "sinta");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.editImg));
        Intent toInfo = shadowOf(main).getNextStartedActivity();
        assertEquals(SelfInfoActivity.class.getName(), toInfo.getComponent().getClassName());
        SelfInfoActivity info = Robolectric.buildActivity(SelfInfoActivity.class, toInfo).setup().get();

        // Each pair is a row to tap and the text view that must show the saved value; values holds
        // the matching inputs.
        int[][] edits = {{R.id.nickNameLayout, R.id.selfnameTv}, {R.id.remarkLayout, R.id.selfRemarkTv},
                {R.id.hangyeLayout, R.id.hangyeTv}};
        String[] values = {"Sinta Baru", "Suka bernyanyi", "Musik"};
        for (int i = 0; i < edits.length; i++) {
            click(info.findViewById(edits[i][0]));
            Intent toEdit = shadowOf(info).getNextStartedActivity();
            EditSaveActivity edit = Robolectric.buildActivity(EditSaveActivity.class, toEdit).setup().get();
            ((EditText) edit.findViewById(R.id.contentEdit)).setText("  " + values[i] + " ");
            // The remark editor, at index 1, saves with the top bar's right text; the other two
            // save with saveTv.
            View save = edit.findViewById(i == 1 ? R.id.top_bar_rightTv : R.id.saveTv);
            click(save);
            // The test waits until the editor finishes after saving, then passes its result code
            // and data back to the info screen.
            TestSupport.waitUntil(edit::isFinishing);
            shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            assertEquals(values[i], text(info, edits[i][1]));
        }

        click(info.findViewById(R.id.sexLayout));
        Intent toSex = shadowOf(info).getNextStartedActivity();
        SexSelectActivity sex = Robolectric.buildActivity(SexSelectActivity.class, toSex).setup().get();
        click(sex.findViewById(R.id.womanLayout));
        TestSupport.waitUntil(sex::isFinishing);
        shadowOf(info).receiveResult(toSex, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        // The woman row gives gender 0, the same value the backend check expects further down.
        assertEquals(AppUtils.getSexText(info, 0), text(info, R.id.selfsexTv));

        click(info.findViewById(R.id.birthLayout));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May and the row shows "1998-05-17".
        picker.updateDate(1998, 4, 17);
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        assertEquals("1998-05-17", text(info, R.id.selfBirthTv));
        // The success toast shows that the birthday was saved.
        TestSupport.waitUntil(() -> info.getString(R.string.alert_succ).equals(ShadowToast.getTextOfLatestToast()));

        // province, then city
        click(info.findViewById(R.id.locationLayout));
        ShadowActivity.IntentForResult provinceRequest;
        // Intents started for a result are taken in order, and any whose target is not
        // ListViewActivity are skipped until the province picker is found.
        do {
            provinceRequest = shadowOf(info).getNextStartedActivityForResult();
        } while (!provinceRequest.intent.getComponent().getClassName().equals(ListViewActivity.class.getName()));
        assertEquals(3, provinceRequest.requestCode);
        Intent toProvince = provinceRequest.intent;
        ListViewActivity provinces = Robolectric.buildActivity(ListViewActivity.class, toProvince).setup().get();
        ListView list = provinces.findViewById(R.id.listview);
        // Row 1 of the province list is picked, and the city list it opens has "Bogor" at row 1.
        shadowOf(list).performItemClick(1);
        Intent toCity = shadowOf(provinces).getNextStartedActivity();
        ListViewActivity cities = Robolectric.buildActivity(ListViewActivity.class, toCity).setup().get();
        assertEquals("Bogor", ((ListView) cities.findViewById(R.id.listview)).getAdapter().getItem(1));
        shadowOf((ListView) cities.findViewById(R.id.listview)).performItemClick(1);
        shadowOf(provinces).receiveResult(toCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // Robolectric keys pending results by Intent.filterEquals, and both pickers are ListViewActivity:
        // hand the picker's result to request 3 directly.
        shadowOf(info).callOnActivityResult(provinceRequest.requestCode, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        // The address shows province and city joined by a hyphen.
        assertEquals("Jawa Barat-Bogor", text(info, R.id.selfAddressTv));
        // The backend is polled until it stores the picked city.
        TestSupport.waitUntil(() -> profile().getCity() == 1202);

        Broadcaster saved = profile();
        assertEquals("Sinta Baru", saved.getNickname());
        assertEquals("Suka bernyanyi", saved.getIntro());
        assertEquals("Musik", saved.getDomain());
        assertEquals(0, saved.getGender());
        assertEquals(12, saved.getProvince());
        // The saved profile becomes the account, so a second info screen built from the same
        // intent must show the stored values.
        MyApplication.setAccount(saved);
        SelfInfoActivity again = Robolectric.buildActivity(SelfInfoActivity.class, toInfo).setup().get();
        assertEquals("Sinta Baru", text(again, R.id.selfnameTv));
        assertEquals("1998-05-17", text(again, R.id.selfBirthTv));
        assertEquals("Jawa Barat-Bogor", text(again, R.id.selfAddressTv));

        // Arabic: the country list
        PrefsManager.getInstance().putInt("language", 2);
        click(again.findViewById(R.id.locationLayout));
        Intent toCountry = shadowOf(again).getNextStartedActivity();
        assertEquals(ListCountryActivity.class.getName(), toCountry.getComponent().getClassName());
        ListCountryActivity country = Robolectric.buildActivity(ListCountryActivity.class, toCountry).setup().get();
        shadowOf((ListView) country.findViewById(R.id.listview)).performItemClick(1);
        shadowOf(again).receiveResult(toCountry, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        assertEquals("Saudi Arabia", text(again, R.id.selfAddressTv));
        TestSupport.waitUntil(() -> profile().getCountry() == 2);
    }

    @Test
    public void edit_refuses_an_empty_nickname() {
        signIn("google", "sinta");
        // The editor is opened directly with the extras the info screen sends: 1 under intend_data
        // and the current nickname under intent_message.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditSaveActivity.class)
                .putExtra("intend_data", 1).putExtra("intent_message", "Sinta");
        EditSaveActivity edit = Robolectric.buildActivity(EditSaveActivity.class, i).setup().get();
        ((EditText) edit.findViewById(R.id.contentEdit)).setText("   ");
        click(edit.findViewById(R.id.saveTv));
        TestSupport.waitUntil(() -> true);
        // The editor stays open and the backend keeps the old name, so nothing was saved.
        assertFalse(edit.isFinishing());
        assertEquals("Sinta", profile().getNickname());
    }

    @Test
    public void o8_region_change_wipes_state_and_restarts_at_convert() throws Exception {
        signIn("google", "sinta");
        // Seeds a prefs key, a file, a flag and a database row, so that the checks after the
        // restart can show each was wiped.
        FileUtils.writeText("index", "[]", 0);
        PrefsManager.getInstance().putString("channel", "c1");
        PrefsManager.getInstance().putString("order", "o1");
        PrefsManager.getInstance().putBoolean("force_update", true);
        com.weltatra.yizhiliao.entity.SimpleBroadcaster seen = new com.weltatra.yizhiliao.entity.SimpleBroadcaster();
        seen.setUid("2001");
        seen.setNickname("Budi");
        com.weltatra.yizhiliao.dao.SimpleBroadcasterDao.getInstance().save(seen);
        assertFalse(com.weltatra.yizhiliao.dao.SimpleBroadcasterDao.getInstance().getAll().isEmpty());
        MainActivity main = openMeTab();
        View set = main.findViewById(R.id.setLayout);
        click(set);
        tapSheetItem(main.getString(R.string.language));
        Intent toLanguage = shadowOf(main).getNextStartedActivity();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, toLanguage).setup().get();
        // Row 2 of the language list is picked, which asks for a restart with restart_msg before
        // anything changes.
        shadowOf((ListView) language.findViewById(R.id.selectlistview)).performItemClick(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(language.getString(R.string.restart_msg), shadowOf(confirm).getMessage().toString());
        // Confirming the restart ends the process; the positive button is tapped, then the looper
        // runs for a second so delayed steps happen, and runUntilExit returns whether an exit
        // came.
        boolean exited = TestSupport.runUntilExit(() -> {
            click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        });
        assertTrue(exited);
        // The region becomes 2, the row picked, while the account keys below are cleared to empty
        // strings.
        assertEquals(2, PrefsManager.getInstance().getInt("serverCountry"));
        for (String key : new String[]{"apikey", "token", "channel", "order"}) {
            assertEquals(key, "", PrefsManager.getInstance().getString(key));
        }
        assertFalse(PrefsManager.getInstance().getBoolean("force_update"));
        for (String file : new String[]{"account", "city", "index"}) {
            assertEquals(file, "", FileUtils.readText(file));
        }
        assertFalse(AgoraOnlySignal.getInstance().isOnline());
        assertTrue(com.weltatra.yizhiliao.dao.SimpleBroadcasterDao.getInstance().getAll().isEmpty());
        assertTrue(com.weltatra.yizhiliao.dao.ChatRecordDao.getInstance().getAllRecords().isEmpty());
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must equal NEW_TASK | CLEAR_TASK exactly, so ConvertActivity starts in a fresh
        // task with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void o9_w4_about_and_agreement_pages() throws Exception {
        signIn("google", "sinta");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.setLayout));
        tapSheetItem(main.getString(R.string.about));
        Intent toAbout = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, toAbout).setup().get();
        android.webkit.WebView web = about.findViewById(R.id.webview);
        // The about page loads a URL under the backend's base and sends the stored appkey as a
        // header; fetching it directly must return HTML.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BackendServer.BASE));
        assertEquals(PrefsManager.getInstance().getString("apikey"), shadowOf(web).getLastAdditionalHttpHeaders().get("appkey"));
        assertTrue(call("GET", url, null, null).contains("<html"));

        // The agreement page is built without an intent and must still load a privacy page from
        // the backend.
        AgreementWebActy agreement = Robolectric.buildActivity(AgreementWebActy.class).setup().get();
        String privacy = shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(privacy, privacy.startsWith(BackendServer.BASE));
        assertTrue(call("GET", privacy, null, null).contains("<html"));
    }

    @Test
    public void o10_log_out_from_settings() {
        signIn("google", "sinta");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.setLayout));
        // Logging out opens LoginActivity and clears the apikey, the token and the account file,
        // and signalling goes offline.
        tapSheetItem(main.getString(R.string.logout));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", PrefsManager.getInstance().getString("apikey"));
        assertEquals("", PrefsManager.getInstance().getString("token"));
        assertEquals("", FileUtils.readText("account"));
        assertFalse(AgoraOnlySignal.getInstance().isOnline());
    }

    @Test
    public void o11_info_page_entries_and_online_hours() {
        Broadcaster me = signIn("google", "sinta");
        MainActivity main = openMeTab();
        assertEquals(String.valueOf(me.getDeposit()), text(main, R.id.myAccountTv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.zhuboLayout).getVisibility());
        // Each entry row must start an activity whose class name ends with the matching name in
        // screens.
        int[] entries = {R.id.AccountLayout, R.id.incomeLayout, R.id.chargetLayout, R.id.inviteLayout, R.id.view_ranking_list};
        String[] screens = {"AccountActivity", "IncomeActivity", "ChargeActivity", "InviteActivity", "RankActivity"};
        for (int i = 0; i < entries.length; i++) {
            click(main.findViewById(entries[i]));
            assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith(screens[i]));
        }

        click(main.findViewById(R.id.onlineLayout));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView online = popup.findViewById(R.id.onlineListview);
        ListView offline = popup.findViewById(R.id.offlineListview);
        // Online hour 20 and offline hour 8 are rejected with the select_offline_again toast; 8
        // and 22 are accepted.
        shadowOf(online).performItemClick(20);
        shadowOf(offline).performItemClick(8);
        assertEquals(main.getString(R.string.select_offline_again), ShadowToast.getTextOfLatestToast());
        shadowOf(online).performItemClick(8);
        shadowOf(offline).performItemClick(22);
        // The accepted pair is shown as "08:00" and "22:00", and the backend stores options 8 and
        // 22.
        TestSupport.waitUntil(() -> text(main, R.id.onlineTv).contains("08:00") && text(main, R.id.onlineTv).contains("22:00"));
        assertEquals(8, profile().getPreferOnlineOption());
        assertEquals(22, profile().getPreferOfflineOption());
    }

    @Test
    public void w3_generic_web_page() throws Exception {
        signIn("google", "sinta");
        // The URL reaches ConverWebActivity under intend_data, and the page must load exactly it
        // with the appkey header.
        String url = ApiUrls.getAboutUsUrl("1.0");
        ConverWebActivity page = Robolectric.buildActivity(ConverWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConverWebActivity.class).putExtra("intend_data", url)).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(PrefsManager.getInstance().getString("apikey"), shadowOf(web).getLastAdditionalHttpHeaders().get("appkey"));
        assertTrue(call("GET", url, null, null).contains("<html"));
    }
}
