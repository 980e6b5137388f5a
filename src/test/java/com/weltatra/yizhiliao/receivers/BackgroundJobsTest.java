/*
 * Robolectric tests for the background work MainActivity starts and the managers it rests on. They
 * cover loading the profile and gift catalogue, closing an unanswered call, uploading call
 * records, robot greetings, the update check and APK install, the heartbeat while in the
 * background, the broadcaster and location caches, config per country, the signalling facade and
 * photo upload to the object store. setUp reuses ReceiverJobsTest's setup, clears recorded alert
 * dialogs and turns force_update off, so each update test sets up its own dialog. The helpers open
 * a real call on the backend and describe it the way the call-record upload expects.
 */
package com.weltatra.yizhiliao.receivers;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.activity.AvatarActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.model.clip.ClipImageActivity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.model.ConfigManager;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.model.SimpleInfoManager;
import com.weltatra.yizhiliao.model.aliyun.AliyunManager;
import com.weltatra.yizhiliao.model.aliyun.GetObjectSamples;
import com.weltatra.yizhiliao.result.StorageResult;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.task.BroadcasterSaveTask;
import com.weltatra.yizhiliao.result.ChannelResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.MessageFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import static com.weltatra.yizhiliao.TestSupport.waitUntil;
import static com.weltatra.yizhiliao.receivers.ReceiverJobsTest.app;
import static com.weltatra.yizhiliao.receivers.ReceiverJobsTest.chats;
import static com.weltatra.yizhiliao.receivers.ReceiverJobsTest.prefs;
import static com.weltatra.yizhiliao.receivers.ReceiverJobsTest.call;
import static com.weltatra.yizhiliao.receivers.ReceiverJobsTest.idleFor;
import static com.weltatra.yizhiliao.receivers.ReceiverJobsTest.joinMessage;
import static com.weltatra.yizhiliao.receivers.ReceiverJobsTest.signIn;
import static com.weltatra.yizhiliao.receivers.ReceiverJobsTest.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1-B13: the background tasks MainActivity starts, the update check and the managers they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @Before
    public void setUp() {
        // Reuses ReceiverJobsTest's setup, which signs out and readies the backend and clients
        // these tests share.
        new ReceiverJobsTest().setUp();
        // Cleared so getLatestAlertDialog only ever returns a dialog from this test.
        ShadowAlertDialog.reset();
        prefs().putBoolean("force_update", false);
    }

    @After
    public void tearDown() {
        // Queued work settles before the shared teardown runs.
        com.weltatra.yizhiliao.TestSupport.settle();
        new ReceiverJobsTest().tearDown();
    }

    /**
     * Asks the backend for a video call to the broadcaster, parses the JSON body that call returns
     * as a ChannelResult, and returns its channel id. The caller must have enough coins, which is
     * why the tests set 120 first.
     */
    static String openChannel(String broadcaster) {
        return GsonUtils.fromJson3(call(cb -> ApiService.getInstance().callVideo(broadcaster, cb)), ChannelResult.class)
                .getData().getChannel();
    }

    /**
     * Builds a one-element JSON array with the channel as an int, endedAt as now and a duration of
     * 42. A channel that is not numeric makes parseInt throw NumberFormatException. Two calls give
     * strings of equal length as long as the millisecond clock keeps the same number of digits,
     * which is what the length check in b3 relies on.
     */
    static String callRecord(String channel) throws Exception {
        return "[" + new JSONObject().put("channelId", Integer.parseInt(channel)).put("endedAt", System.currentTimeMillis())
                .put("duration", 42) + "]";
    }

    @Test
    public void b1_b4_ownProfileAndGiftCatalogueAtStart() {
        // The catalogue is emptied so that the wait for more than one gift can only pass after a
        // fresh load.
        MyApplication.gifts = new ArrayList<>();
        signIn("facebook", "budi");
        startMain();
        assertEquals(2001, Integer.parseInt(String.valueOf(MyApplication.getAccount().getUid())));
        // The signed-in account is also written to the app's "account" file.
        assertTrue(app().getFileStreamPath("account").exists());
        waitUntil(() -> MyApplication.gifts.size() > 1);
        assertNotNull(MyApplication.gifts.get(0).getName());
    }

    @Test
    public void b2_danglingCallIsClosedAtStart() {
        signIn("facebook", "budi");
        // 120 coins let openChannel create the call without it being refused.
        BackendServer.setCoins(2001, 120);
        String channel = openChannel("1001");
        assertEquals("the call has not been answered", joinMessage(channel));
        startMain();
        // After MainActivity starts, the backend reports the dangling call as ended.
        waitUntil(() -> joinMessage(channel).equals("the call has ended"));
    }

    @Test
    public void b3_callRecordsUploadClearsChatRecordOn0_andBaseAsyncTaskKeepsItOn2() throws Exception {
        signIn("facebook", "budi");
        BackendServer.setCoins(2001, 120);
        String channel = openChannel("1001");
        ReceiverJobsTest.register("facebook", "budi"); // signed in elsewhere: result 2 is intercepted
        // The stored record is what MainActivity later uploads and clears.
        prefs().putString("chat_record", callRecord(channel));
        // Posts the calls directly with the stale key. A result of 2 clears apikey, which the next
        // line waits for, and chat_record is left in place.
        new com.weltatra.yizhiliao.net.task.ChatRecordTask(app(), "{\"calls\":" + callRecord(channel) + "}")
                .execute(com.weltatra.yizhiliao.util.ApiUrls.videoReportUrl);
        waitUntil(() -> prefs().getString("apikey").isEmpty());
        // Compared by length, not by content, because each callRecord call stamps a new endedAt.
        assertEquals(callRecord(channel).length(), prefs().getString("chat_record").length());

        // After signing in again with a valid key, MainActivity's own upload succeeds and empties
        // chat_record.
        signIn("facebook", "budi");
        startMain();
        waitUntil(() -> prefs().getString("chat_record").isEmpty());
    }

    @Test
    public void b6_robotMessagesArriveAsChats() {
        // A new account, so the first robot greeting is due at once.
        signIn("google", "newbie14");
        startMain();
        waitUntil(() -> !chats().getAllByUid("1001").isEmpty());
        ChatRecord hi = chats().getAllByUid("1001").get(0);
        assertEquals("Hi! Nice to meet you :)", hi.getMessage());
        assertEquals("tag_chat_robot", hi.getExtra());
        assertFalse(prefs().getString("robot_time").isEmpty());
    }

    @Test
    public void b7_updateToAnotherLinkOpensTheBrowser() {
        // The published link is a web page, not an APK, so accepting the update opens a browser
        // instead of downloading.
        BackendServer.publishVersion(2, BackendServer.BASE + "web/version");
        signIn("facebook", "budi");
        MainActivity main = startMain();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Smoother video calls and new gifts.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the started activity is read.
        idleFor(10);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BackendServer.BASE + "web/version", browser.getDataString());
    }

    @Test
    public void b7_forcedApkUpdateDownloadsAndInstallsOnlyWhenSignaturesMatch() throws Exception {
        byte[] apk = "release 5".getBytes("UTF-8");
        // Places the APK bytes in the backend's object store at the URL the release points to.
        put(BackendServer.BASE + "oss/releases/toya.apk", apk);
        BackendServer.publishVersion(5, BackendServer.BASE + "oss/releases/toya.apk");
        // A forced update shows a dialog that cannot be cancelled and has no negative button.
        prefs().putBoolean("force_update", true);
        // The download is written to external storage, which must read as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // storageRoot as a fresh process computes it (the static value outlives this test's sandbox)
        AppUtils.storageRoot = android.os.Environment.getExternalStorageDirectory().getPath() + "/toya";
        new File(AppUtils.storageRoot).mkdirs();
        File target = new File(AppUtils.storageRoot, "toya.apk");
        // The downloaded archive and the installed package are both given signature 0a0b0c, so
        // their signatures match and installing is allowed.
        PackageInfo release = new PackageInfo();
        release.packageName = app().getPackageName();
        release.signatures = new Signature[]{new Signature("0a0b0c")};
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(target.getAbsolutePath(), release);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};

        signIn("facebook", "budi");
        startMain();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download is complete when the target file reaches the APK's byte length.
        waitUntil(() -> target.length() == apk.length);
        // The install is an activity started with the package-archive MIME type.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null
                && "application/vnd.android.package-archive".equals(shadowOf(app()).peekNextStartedActivity().getType()));
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(target.toPath()));

        // not forced, signed by someone else: the dialog can be dismissed, the download is thrown away
        ShadowAlertDialog.reset();
        // Drains the activities already started, so the peek at the end only sees one started
        // after this point.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            shadowOf(app()).getNextStartedActivity();
        }
        prefs().putBoolean("force_update", false);
        // The archive is now signed with 0d0e0f, unlike the installed package, so the install must
        // not start.
        release.signatures = new Signature[]{new Signature("0d0e0f")};
        startMain();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the progress dialog has been dismissed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() > 0); // downloaded, then deleted
        assertFalse(target.exists());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    /**
     * Uploads a raw body with HTTP PUT and requires a 200 answer. The stream is closed before
     * getResponseCode, so the whole body has been written when the response is read.
     */
    static void put(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void b8_heartbeatEveryMinuteOnlyInBackground() {
        String me = signIn("facebook", "budi");
        startMain();
        idleFor(1000);
        ActivityManager am = (ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // Reporting the app's only process as IMPORTANCE_CACHED makes the app count as in the
        // background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        long before = lastActive(me);
        // One heartbeat period is run off the clock; lastActiveAt on the backend must then move
        // forward.
        idleFor(60000);
        waitUntil(() -> lastActive(me) > before);
    }

    /**
     * Swaps the stored apikey for the key of a freshly registered second account, reads the user's
     * lastActiveAt with it, and always restores the caller's own key in finally, even when the
     * request or parsing fails. A JSONException becomes an AssertionError, so a malformed answer
     * fails the test.
     */
    static long lastActive(String uid) {
        String mine = prefs().getString("apikey");
        prefs().putString("apikey", ReceiverJobsTest.register("google", "sinta").getData().getAppkey());
        try {
            String body = call(cb -> ApiService.getInstance().getUser(uid, cb));
            return new JSONObject(body).getJSONObject("data").getLong("lastActiveAt");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        } finally {
            prefs().putString("apikey", mine);
        }
    }

    @Test
    public void b9_b12_broadcasterCacheAndLocalData() {
        signIn("facebook", "budi");
        // Emptied first so the count of exactly 2 reflects only this save.
        SimpleBroadcasterDao.getInstance().deleteAll();
        List<SimpleBroadcaster> list = new ArrayList<>();
        for (String uid : new String[]{"1001", "1002"}) {
            SimpleBroadcaster b = new SimpleBroadcaster();
            b.setUid(uid);
            b.setNickname("n" + uid);
            list.add(b);
        }
        // BroadcasterSaveTask stores in the background, so the test polls for both rows.
        new BroadcasterSaveTask(list).execute();
        waitUntil(() -> SimpleBroadcasterDao.getInstance().getAll().size() == 2);
        assertEquals("n1002", SimpleBroadcasterDao.getInstance().getByUid("1002").getNickname());

        chats().deleteAll();
        // Each message saved this way is stored unread: 1001 gets two, 1002 gets one.
        MessageFactory.saveAndSend("1001", MessageFactory.createMessage(1, "one", "101"), 0, false);
        MessageFactory.saveAndSend("1001", MessageFactory.createMessage(1, "two", "102"), 0, false);
        MessageFactory.saveAndSend("1002", MessageFactory.createMessage(1, "three", "103"), 0, false);
        assertEquals(2, chats().countUnread("1001"));
        // getRecentSummaries gives one entry per peer uid, so two entries for three messages.
        assertEquals(2, chats().getRecentSummaries().size());
        // Marking 1001 as read leaves only 1002's message unread.
        chats().markAsRead("1001");
        assertEquals(1, chats().getAllUnread().size());
        // Deleting 1002's only message leaves nothing unread.
        assertTrue(chats().deleteByUid("1002"));
        assertEquals(0, chats().getAllUnread().size());
    }

    @Test
    public void b12_configManagerCountryCases() {
        // Each pair is a server config value and the index of the expected keys. 1, 2 and 3 map to
        // themselves, while 0 and 7 both fall back to index 1; for example, 7 must store
        // secretKeys[1] as AGORA_APPID.
        int[][] cases = {{1, 1}, {2, 2}, {3, 3}, {0, 1}, {7, 1}};
        for (int[] c : cases) {
            new ConfigManager().setServerConfig(c[0]);
            assertEquals(AppUtils.secretKeys[c[1]], prefs().getString("AGORA_APPID"));
            assertEquals(AppUtils.channelIds[c[1]], prefs().getString("ymchannel"));
        }
        // urls[1] must equal AppUtils.baseUrl.
        assertEquals(AppUtils.baseUrl, ConfigManager.urls[1]);
    }

    @Test
    public void b10_b13_signallingFacadeAndMessageTypes() {
        signIn("facebook", "budi");
        List<String> got = new ArrayList<>();
        // The peer records each raw message it receives, in arrival order.
        AgoraAPIOnlySignal sinta = ReceiverJobsTest.peer("1001", new NativeAgoraAPI.CallBack() {
            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                got.add(msg);
            }
        });
        MessageFactory.sendMessage("1001", 1, "hello", System.currentTimeMillis());
        MessageFactory.sendGiftMessage("1001", "rose", "rose.png", System.currentTimeMillis());
        idleFor(10);
        // Both the text and the gift arrive, the text first.
        assertEquals(2, got.size());
        assertTrue(got.get(0).contains("hello"));
        assertTrue(got.get(1).contains("rose"));

        // offline: nothing is queued, the facade logs in again
        AgoraOnlySignal.getInstance().loginOut();
        waitUntil(() -> !AgoraOnlySignal.getInstance().isOnline());
        // A send while offline is dropped: after the facade is online again the peer still has
        // only the two earlier messages.
        AgoraOnlySignal.getInstance().sendMessage("1001", "{}", "q1");
        waitUntil(AgoraOnlySignal.getInstance()::isOnline);
        assertEquals(2, got.size());
    }

    @Test
    public void b11_photoUploadGoesToTheObjectStore() throws Exception {
        signIn("facebook", "budi");
        MainActivity main = startMain();
        // Four known bytes, so the downloaded copy can be compared byte for byte.
        File photo = new File(app().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        List<android.os.Message> replies = new ArrayList<>();
        // Each message is copied with Message.obtain because the Looper recycles a message once it
        // has been handled.
        TakePhotosManager photos = new TakePhotosManager(main, new Handler(Looper.getMainLooper(), m -> {
            replies.add(android.os.Message.obtain(m));
            return true;
        }));
        // Sets the image name with the .png suffix, which the remote path must end with.
        photos.initImageName(".png");
        photos.UploadImageAvatar(photo.getPath());
        waitUntil(() -> !replies.isEmpty());
        assertEquals(TakePhotosManager.MESSAGE_UPDATE_AVATAR, replies.get(0).what);
        String remote = replies.get(0).getData().getString("aliyunpath");
        // The upload reply carries the remote path under aliyunpath; it must sit under the user's
        // u2001/media/ folder.
        assertTrue(remote, remote.contains("u2001/media/") && remote.endsWith(photos.getImageName()));

        // GetObjectSamples: the object comes back from the store into /sdcard/www.mp4
        AliyunKey key = GsonUtils.fromJson3(call(cb -> ApiService.getInstance().makePublic("", cb)), StorageResult.class).getData();
        OSSClient oss = new OSSClient(app(), key.getEndpoint(),
                new OSSStsTokenCredentialProvider(key.getKey(), key.getSecret(), key.getToken()), new ClientConfiguration());
        // The object key is the part of the remote path from u2001/media/ on.
        String object = remote.substring(remote.indexOf("u2001/media/"));
        File out = new File(android.os.Environment.getExternalStorageDirectory(), "www.mp4");
        // Removed first, so the length check can only pass on a newly written file.
        out.delete();
        new GetObjectSamples(oss, key.getBucket(), object).asyncGetObjectSample();
        waitUntil(() -> out.length() == 4);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, java.nio.file.Files.readAllBytes(out.toPath()));
    }

    @Test
    public void b11_refusedUploadKeyReachesTheCallerAsAnError() {
        signIn("facebook", "budi");
        MainActivity main = startMain();
        List<android.os.Message> replies = new ArrayList<>();
        TakePhotosManager photos = new TakePhotosManager(main, new Handler(Looper.getMainLooper(), m -> {
            replies.add(android.os.Message.obtain(m));
            return true;
        }));
        String apply = ApiUrls.uploadApplyUrl;
        // Points the upload-key request at an endpoint whose answer is refused.
        ApiUrls.uploadApplyUrl = BackendServer.BASE + "api/storage/closed"; // the server answers result 404
        try {
            photos.UploadImageAvatar("/x/crop.png");
            waitUntil(() -> !replies.isEmpty());
        } finally {
            ApiUrls.uploadApplyUrl = apply;
        }
        assertEquals(TakePhotosManager.MESSAGE_UPDATE_ERR, replies.get(0).what);
        // The error reply carries the local path back under picpath.
        assertEquals("/x/crop.png", replies.get(0).getData().getString("picpath"));
    }

    @Test
    public void b11_uploadWithoutAKeyReportsAFailure() {
        signIn("facebook", "budi");
        MainActivity main = startMain();
        List<android.os.Message> replies = new ArrayList<>();
        AliyunManager manager = new AliyunManager(new Handler(Looper.getMainLooper(), m -> {
            replies.add(android.os.Message.obtain(m));
            // The null argument is the missing key; the final 2 is passed as it stands.
            return true;
        }), main, null, 2);
        // With no key the upload fails at once, and UPLOAD_FAIL carries the local path under
        // PICPATH_KEY.
        manager.uploadFie("/x/crop.png", "avatar/crop.png");
        waitUntil(() -> !replies.isEmpty());
        assertEquals(AliyunManager.UPLOAD_FAIL, replies.get(0).what);
        assertEquals("/x/crop.png", replies.get(0).getData().getString(AliyunManager.PICPATH_KEY));
    }

    @Test
    public void b11_cameraPhotoGoesToTheCropScreen() throws Exception {
        signIn("facebook", "budi");
        // The avatar screen is started with an empty intend_data.
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, new Intent().putExtra("intend_data", "")).setup().get();
        avatar.findViewById(R.id.cameraLayout).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent names the output Uri the camera should write to.
        android.net.Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) { // the camera app saves there
            out.write(new byte[]{5, 6, 7});
        }
        // RESULT_OK makes the avatar screen pass the captured file to the crop screen.
        shadowOf(avatar).receiveResult(shot.intent, android.app.Activity.RESULT_OK, null);
        Intent toClip = shadowOf(avatar).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), toClip.getComponent().getClassName());
        // The crop screen's image_path must name a file holding exactly the bytes the camera
        // wrote.
        assertArrayEquals(new byte[]{5, 6, 7}, java.nio.file.Files.readAllBytes(new File(toClip.getStringExtra("image_path")).toPath()));
    }

    @Test
    public void b12_simpleInfoCacheAndLocationNames() {
        signIn("facebook", "budi");
        SimpleBroadcaster a = new SimpleBroadcaster();
        a.setUid("1001");
        a.setNickname("Sinta");
        SimpleBroadcaster b = new SimpleBroadcaster();
        b.setUid("1002");
        b.setNickname("Dewi");
        // The two list saves use different flags, and the later one must not drop the broadcaster
        // cached by the earlier one.
        SimpleInfoManager.getInstance().save(Collections.singletonList(a), true);
        SimpleInfoManager.getInstance().save(Collections.singletonList(b), false);
        a.setNickname("Sinta R");
        // Saving a single broadcaster replaces the cached nickname for the same uid.
        SimpleInfoManager.getInstance().save(a);
        assertEquals("Sinta R", SimpleInfoManager.getInstance().getBroadcaster("1001").getNickname());
        assertEquals("Dewi", SimpleInfoManager.getInstance().getBroadcaster("1002").getNickname());

        // the "city" file LoginActivity stores from citiesUrl
        Robolectric.buildActivity(com.weltatra.yizhiliao.activity.LoginActivity.class).setup();
        // Waits until the city data has loaded before reading names.
        waitUntil(() -> !LocationManager.getInstance().getCountry(1).isEmpty());
        assertEquals("Indonesia", LocationManager.getInstance().getCountry(1));
        assertEquals("Jawa Barat", LocationManager.getInstance().getProvince(12));
        assertEquals("Bogor", LocationManager.getInstance().getCity(12, 1202));
        // An unknown country id gives an empty string, not null.
        assertEquals("", LocationManager.getInstance().getCountry(99));
    }

    @Test
    public void b13_messageTypesAndDuplicateIncoming() {
        signIn("facebook", "budi");
        chats().deleteAll();
        List<String> got = new ArrayList<>();
        ReceiverJobsTest.peer("1001", new NativeAgoraAPI.CallBack() {
            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                got.add(msg);
            }
        });
        // Saved with true, an image is stored with the file name as its text and messageType 2 in
        // its extra.
        ChatRecord image = MessageFactory.saveAndSend("1001", MessageFactory.createMessage(2, "pic.png"), true);
        assertEquals("pic.png", image.getMessage());
        assertTrue(image.getExtra().contains("\"messageType\":2"));
        ChatRecord video = MessageFactory.saveAndSend("1001", MessageFactory.createMessage(3, "clip.mp4"), false);
        assertEquals("[Video]", video.getMessage());
        assertTrue(video.getExtra().contains("clip.mp4"));
        ChatRecord gift = MessageFactory.saveAndSend("1001", MessageFactory.createGiftMessage("Rose", "rose.png", 7L), false);
        assertTrue(gift.getExtra().contains("\"messageType\":8") && gift.getExtra().contains("rose.png"));
        MessageFactory.sendTip("1001", "be nice");
        idleFor(10);
        // Only two messages reach the peer and the tip is the second, so just one of the three
        // saveAndSend calls above sent anything.
        assertEquals(2, got.size());
        assertTrue(got.get(1).contains("be nice"));
        assertNotNull(MessageFactory.saveAndSend("1001", new MessageBase("1001_5", "hi", 5L), 0, false));
        // A second message with the same id "1001_5" is refused and saveAndSend returns null.
        assertNull(MessageFactory.saveAndSend("1001", new MessageBase("1001_5", "hi", 5L), 0, false));
        // Five rows: image, video, gift, the tip and one "hi"; the duplicate added nothing.
        assertEquals(5, chats().getAllByUid("1001").size());
    }
}
