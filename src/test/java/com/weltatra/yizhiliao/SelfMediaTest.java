package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.syviza.ImagePagerActivity;
import com.weltatra.yizhiliao.activity.IndexSexChooseActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.VideoAuthenPhoneActy;
import com.weltatra.yizhiliao.activity.VideoUpLoadActivity;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.adapter.MediaAdapter;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.fragments.GalleryFragment;
import com.weltatra.yizhiliao.fragments.MediaFragment;
import com.weltatra.yizhiliao.fragments.VideoGalleryFragment;
import com.weltatra.yizhiliao.model.clip.ClipImageActivity;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.weltatra.yizhiliao.SelfProfileTest.call;
import static com.weltatra.yizhiliao.SelfProfileTest.click;
import static com.weltatra.yizhiliao.SelfProfileTest.find;
import static com.weltatra.yizhiliao.SelfProfileTest.fragment;
import static com.weltatra.yizhiliao.SelfProfileTest.openMeTab;
import static com.weltatra.yizhiliao.SelfProfileTest.profile;
import static com.weltatra.yizhiliao.SelfProfileTest.signIn;
import static com.weltatra.yizhiliao.SelfProfileTest.tapSheetItem;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs O5-O7: my photos, my videos and the broadcaster video verification. */
@RunWith(RobolectricTestRunner.class)
public class SelfMediaTest {

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        new SelfProfileTest().setUp();
    }

    @org.junit.After
    public void closeMain() {
        new SelfProfileTest().closeMain();
    }

    static GridView grid(MediaFragment f) {
        return f.getView().findViewById(R.id.gridview);
    }

    static MediaEntity item(MediaFragment f, int position) {
        return ((MediaAdapter) grid(f).getAdapter()).getMedia(position);
    }

    static void longPress(MediaFragment f, int position) {
        GridView g = grid(f);
        g.getOnItemLongClickListener().onItemLongClick(g, null, position, position);
    }

    static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A small clip file and what the device's media retriever would read from it. */
    static File video(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[200 * 1024]);
        }
        describeVideo(f.getPath());
        return f;
    }

    static void describeVideo(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        ShadowMediaMetadataRetriever.addFrame(path, 2_000_000L, frame);
    }

    static String myMedia(String type) throws Exception {
        return call("GET", ApiUrls.mediaUrl + "?type=" + type, PrefsManager.getInstance().getString("apikey"), null);
    }

    @Test
    public void o5_my_photos_list_upload_cover_delete_open() throws Exception {
        signIn("google", "sinta");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.tabPicLayout));
        GalleryFragment photos = fragment(main, GalleryFragment.class);
        TestSupport.waitUntil(() -> grid(photos).getAdapter() != null && grid(photos).getAdapter().getCount() == 2);
        View upload = photos.getView().findViewById(R.id.btn_upload);
        assertEquals(View.VISIBLE, upload.getVisibility());

        // upload: gallery -> crop -> object store -> publishMedia
        click(upload);
        tapSheetItem(main.getString(R.string.Gallery));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("beach.png"))));
        Intent toClip = shadowOf(main).getNextStartedActivity();
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, toClip).setup().get();
        click(find(clip.getWindow().getDecorView(), clip.getString(R.string.confirm)));
        int objects = SelfProfileTest.ossObjects().size();
        shadowOf(main).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        TestSupport.waitUntil(() -> grid(photos).getAdapter().getCount() == 3);
        assertEquals(objects + 1, SelfProfileTest.ossObjects().size());
        String url = item(photos, 0).getUrl();
        assertTrue(myMedia("photo").contains(url));

        // long press: set as cover, then delete another one
        longPress(photos, 0);
        tapSheetItem(main.getString(R.string.set_to_cover));
        TestSupport.waitUntil(() -> item(photos, 0).isSelected());
        assertFalse(item(photos, 1).isSelected());
        String second = item(photos, 2).getUrl();
        longPress(photos, 2);
        tapSheetItem(main.getString(R.string.delete));
        TestSupport.waitUntil(() -> grid(photos).getAdapter().getCount() == 2);
        assertFalse(myMedia("photo").contains(second));

        // tap: the full-screen viewer over all photos
        shadowOf(grid(photos)).performItemClick(1);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getStringArrayExtra("image_urls").length);
        assertEquals(1, viewer.getIntExtra("image_index", -1));
    }

    @Test
    public void o6_my_videos_pick_transcode_upload_lock_cover_delete_play() throws Exception {
        signIn("google", "sinta");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.tabVideoLayout));
        VideoGalleryFragment videos = fragment(main, VideoGalleryFragment.class);
        TestSupport.waitUntil(() -> grid(videos).getAdapter() != null && grid(videos).getAdapter().getCount() == 2);

        // record: the camera app is asked for at most 20 s / 100 MB
        click(videos.getView().findViewById(R.id.btn_upload));
        tapSheetItem(main.getString(R.string.video));
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        assertEquals(20, record.getIntExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT, 0));

        // pick from the gallery, thumbnail, transcode, upload video and cover, publish
        click(videos.getView().findViewById(R.id.btn_upload));
        tapSheetItem(main.getString(R.string.select_from_Gallery));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File clip = video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4"));
        int objects = SelfProfileTest.ossObjects().size();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        TestSupport.waitUntil(() -> grid(videos).getAdapter().getCount() == 3);
        List<String> stored = SelfProfileTest.ossObjects();
        assertEquals(objects + 2, stored.size());
        assertTrue(stored.stream().anyMatch(k -> k.contains("/auth/") && k.endsWith(".mp4")));
        assertTrue(stored.stream().anyMatch(k -> k.contains("/auth/") && k.endsWith(".png")));
        MediaEntity added = item(videos, 0);
        assertTrue(myMedia("video").contains(added.getUrl()));
        // the published URL serves the uploaded video, from the bucket its storage key named
        assertFalse(call("GET", added.getUrl(), null, null).isEmpty());

        // lock, unlock, set as cover
        longPress(videos, 0);
        tapSheetItem(main.getString(R.string.str_look));
        TestSupport.waitUntil(() -> item(videos, 0).isLocked());
        longPress(videos, 0);
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.set_to_cover)));
        tapSheetItem(main.getString(R.string.str_unlook));
        TestSupport.waitUntil(() -> !item(videos, 0).isLocked());
        longPress(videos, 0);
        tapSheetItem(main.getString(R.string.set_to_cover));
        TestSupport.waitUntil(() -> item(videos, 0).isSelected());

        // delete one, play one
        String gone = item(videos, 1).getUrl();
        longPress(videos, 1);
        tapSheetItem(main.getString(R.string.delete));
        TestSupport.waitUntil(() -> grid(videos).getAdapter().getCount() == 2);
        assertFalse(myMedia("video").contains(gone));
        shadowOf(grid(videos)).performItemClick(0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(added.getUrl(), play.getStringExtra("intend_data"));
    }

    @Test
    public void only_a_broadcaster_edits_own_media() throws Exception {
        signIn("facebook", "budi");
        call("POST", ApiUrls.mediaUrl, PrefsManager.getInstance().getString("apikey"),
                "{\"type\":\"photo\",\"path\":\"u/2001/a.png\",\"cover\":\"\",\"title\":\"a\"}");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.tabPicLayout));
        GalleryFragment photos = fragment(main, GalleryFragment.class);
        TestSupport.waitUntil(() -> grid(photos).getAdapter() != null && grid(photos).getAdapter().getCount() == 1);
        assertEquals(View.GONE, photos.getView().findViewById(R.id.btn_upload).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        longPress(photos, 0);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    static VideoAuthenPhoneActy toPhoneStep() throws Exception {
        // Nothing in the app starts AuthenResultActivity, the one screen that records the clip and opens the upload
        // step (intentActivity(path)); the upload step starts here with such a copied clip.
        File clip = video(new File(com.weltatra.yizhiliao.util.AppUtils.storageRoot, "1700000000000.mp4"));
        Intent toUpload = new Intent(RuntimeEnvironment.getApplication(), VideoUpLoadActivity.class).putExtra("intend_data", clip.getPath());
        VideoUpLoadActivity upload = Robolectric.buildActivity(VideoUpLoadActivity.class, toUpload).setup().get();
        click(upload.findViewById(R.id.uploadLayout));
        TestSupport.waitUntil(() -> shadowOf(upload).peekNextStartedActivity() != null);
        Intent toPhone = shadowOf(upload).getNextStartedActivity();
        assertTrue(toPhone.getStringExtra("video_path").endsWith(".mp4"));
        assertTrue(toPhone.getStringExtra("corver_path").endsWith(".png"));
        return Robolectric.buildActivity(VideoAuthenPhoneActy.class, toPhone).setup().get();
    }

    @Test
    public void o7_verification_upload_phone_and_continue_sign_up() throws Exception {
        signIn("facebook", "budi");
        IndexSexChooseActivity signUp = Robolectric.buildActivity(IndexSexChooseActivity.class,
                new Intent().putExtra("intend_data", PrefsManager.getInstance().getString("apikey"))).setup().get();
        VideoAuthenPhoneActy phone = toPhoneStep();
        PrefsManager.getInstance().putInt("language", 1);
        phone = Robolectric.buildActivity(VideoAuthenPhoneActy.class, phone.getIntent()).setup().get();
        ((EditText) phone.findViewById(R.id.editText)).setText("081234567890");
        ((EditText) phone.findViewById(R.id.gonghuieditText)).setText("Guild Jaya");
        click(phone.findViewById(R.id.finishLayout));
        VideoAuthenPhoneActy sent = phone;
        TestSupport.waitUntil(sent::isFinishing);
        assertEquals(phone.getString(R.string.keep_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(1, profile().getAuth());
        // select_sex_login: the sign-up screen goes on to the main screen
        TestSupport.waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phone_rule_for_languages_0_and_1() {
        signIn("facebook", "budi");
        PrefsManager.getInstance().putInt("language", 0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoAuthenPhoneActy.class)
                .putExtra("corver_path", "u/2001/auth/c.png").putExtra("video_path", "u/2001/auth/v.mp4");
        VideoAuthenPhoneActy phone = Robolectric.buildActivity(VideoAuthenPhoneActy.class, i).setup().get();
        EditText number = phone.findViewById(R.id.editText);
        ((EditText) phone.findViewById(R.id.gonghuieditText)).setText("Guild Jaya");
        for (String wrong : new String[]{"0912345678", "0"}) {
            number.setText(wrong);
            click(phone.findViewById(R.id.finishLayout));
            assertEquals(phone.getString(R.string.input_right_phone), ShadowToast.getTextOfLatestToast());
        }
        number.setText("0812345678901234");
        assertEquals("081234567890", number.getText().toString());
        number.setText("");
        click(phone.findViewById(R.id.finishLayout));
        assertEquals(phone.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> true);
        assertEquals(0, profile().getAuth());
        assertFalse(phone.isFinishing());
    }
}
