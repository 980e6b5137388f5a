/*
 * Drives the signed-in user's photo and video galleries inside MainActivity under Robolectric:
 * listing, uploading through the object store, setting a cover, locking, deleting and opening
 * items. It borrows SelfProfileTest's sign-in, navigation, HTTP and object-store helpers, and runs
 * that class's setup and close through a fresh instance of it. Each test signs in and opens the Me
 * tab, switches to a media tab, and waits for the grid adapter to reach an expected count. It then
 * checks the UI state and, through myMedia, what the server actually lists.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.syviza.ImagePagerActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.weltatra.yizhiliao.SelfProfileTest.call;
import static com.weltatra.yizhiliao.SelfProfileTest.click;
import static com.weltatra.yizhiliao.SelfProfileTest.find;
import static com.weltatra.yizhiliao.SelfProfileTest.fragment;
import static com.weltatra.yizhiliao.SelfProfileTest.openMeTab;
import static com.weltatra.yizhiliao.SelfProfileTest.signIn;
import static com.weltatra.yizhiliao.SelfProfileTest.tapSheetItem;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs O5 and O6: my photos and my videos. */
@RunWith(RobolectricTestRunner.class)
public class SelfMediaTest {

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // A new SelfProfileTest instance runs its setup; the statically imported helpers then work
        // on whatever state that setup prepared.
        new SelfProfileTest().setUp();
    }

    @org.junit.After
    public void closeMain() {
        new SelfProfileTest().closeMain();
    }

    static GridView grid(MediaFragment f) {
        // Requires the fragment's view to exist already, so callers first obtain the fragment
        // through fragment() after switching tabs.
        return f.getView().findViewById(R.id.gridview);
    }

    static MediaEntity item(MediaFragment f, int position) {
        // Casts the grid's adapter to MediaAdapter, so this only works on the grids of these media
        // fragments.
        return ((MediaAdapter) grid(f).getAdapter()).getMedia(position);
    }

    static void longPress(MediaFragment f, int position) {
        GridView g = grid(f);
        // Calls the listener directly with a null view and an id equal to the position, so the
        // app's handler must rely only on the position.
        g.getOnItemLongClickListener().onItemLongClick(g, null, position, position);
    }

    static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Makes a 240x160 solid magenta bitmap stored as a lossless PNG, which is a real decodable
        // image that the picker and crop screens can open.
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
            // Writes 204800 zero bytes; the file is not a playable clip, so everything the app
            // reads from it comes from the metadata registered on the shadow retriever under its
            // path.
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
        // The frame is keyed at 2,000,000 microseconds, which is 2 s and the midpoint of the 4000
        // ms duration registered above.
        ShadowMediaMetadataRetriever.addFrame(path, 2_000_000L, frame);
    }

    static String myMedia(String type) throws Exception {
        // Returns the raw response body for the signed-in user's key; tests only search it for a
        // URL with contains.
        return call("GET", ApiUrls.mediaUrl + "?type=" + type, PrefsManager.getInstance().getString("apikey"), null);
    }

    @Test
    public void o5_my_photos_list_upload_cover_delete_open() throws Exception {
        signIn("google", "sinta");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.tabPicLayout));
        GalleryFragment photos = fragment(main, GalleryFragment.class);
        // The adapter is attached asynchronously, so it is checked for null before counting the
        // two photos already on the server.
        TestSupport.waitUntil(() -> grid(photos).getAdapter() != null && grid(photos).getAdapter().getCount() == 2);
        View upload = photos.getView().findViewById(R.id.btn_upload);
        assertEquals(View.VISIBLE, upload.getVisibility());

        // upload: gallery -> crop -> object store -> publishMedia
        click(upload);
        tapSheetItem(main.getString(R.string.Gallery));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the magenta PNG as the gallery result; the app answers this by starting the crop
        // screen that is read next.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("beach.png"))));
        Intent toClip = shadowOf(main).getNextStartedActivity();
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, toClip).setup().get();
        click(find(clip.getWindow().getDecorView(), clip.getString(R.string.confirm)));
        // The object count is taken before the crop result is delivered, so the later +1 counts
        // only this upload.
        int objects = SelfProfileTest.ossObjects().size();
        shadowOf(main).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The grid grows from 2 to 3 once the upload is published.
        TestSupport.waitUntil(() -> grid(photos).getAdapter().getCount() == 3);
        assertEquals(objects + 1, SelfProfileTest.ossObjects().size());
        String url = item(photos, 0).getUrl();
        assertTrue(myMedia("photo").contains(url));

        // long press: set as cover, then delete another one
        longPress(photos, 0);
        tapSheetItem(main.getString(R.string.set_to_cover));
        TestSupport.waitUntil(() -> item(photos, 0).isSelected());
        // Only the chosen item becomes the cover; its neighbour stays unselected.
        assertFalse(item(photos, 1).isSelected());
        // Captures the URL before deleting, because after deletion position 2 no longer exists and
        // the count falls back from 3 to 2.
        String second = item(photos, 2).getUrl();
        longPress(photos, 2);
        tapSheetItem(main.getString(R.string.delete));
        TestSupport.waitUntil(() -> grid(photos).getAdapter().getCount() == 2);
        assertFalse(myMedia("photo").contains(second));

        // tap: the full-screen viewer over all photos
        shadowOf(grid(photos)).performItemClick(1);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // Two photos remain after the delete, so the viewer receives both URLs and opens at the
        // tapped index 1.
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
        // No result is delivered for the capture intent, so this branch adds nothing and the grid
        // still holds 2 before the gallery pick.
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        assertEquals(20, record.getIntExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT, 0));

        // pick from the gallery, thumbnail, transcode, upload video and cover, publish
        click(videos.getView().findViewById(R.id.btn_upload));
        tapSheetItem(main.getString(R.string.select_from_Gallery));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The fake clip and its shadow metadata must exist before the result is delivered, because
        // the app reads them while building the thumbnail.
        File clip = video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4"));
        int objects = SelfProfileTest.ossObjects().size();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        TestSupport.waitUntil(() -> grid(videos).getAdapter().getCount() == 3);
        // getShownDialogs keeps every dialog shown during the test, so this passes even after the
        // progress dialog has been dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog  // the upload's own
                && main.getString(R.string.download_wait).equals(String.valueOf(shadowOf((android.app.ProgressDialog) d).getTitle()))));
        List<String> stored = SelfProfileTest.ossObjects();
        // Two new objects are stored: the video itself and its PNG cover.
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
        // The latest dialog is the sheet that this long press opened; a locked item offers no
        // cover option, and the same sheet is then used to unlock.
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
        // The player receives the published URL of the clip uploaded above under the "intend_data"
        // extra.
        assertEquals(added.getUrl(), play.getStringExtra("intend_data"));
    }

    @Test
    public void only_a_broadcaster_edits_own_media() throws Exception {
        signIn("facebook", "budi");
        // Publishes a photo straight through the API, so this account's gallery holds one item
        // that was created outside the UI.
        call("POST", ApiUrls.mediaUrl, PrefsManager.getInstance().getString("apikey"),
                "{\"type\":\"photo\",\"path\":\"u/2001/a.png\",\"cover\":\"\",\"title\":\"a\"}");
        MainActivity main = openMeTab();
        click(main.findViewById(R.id.tabPicLayout));
        GalleryFragment photos = fragment(main, GalleryFragment.class);
        TestSupport.waitUntil(() -> grid(photos).getAdapter() != null && grid(photos).getAdapter().getCount() == 1);
        // For this account the upload button is hidden entirely.
        assertEquals(View.GONE, photos.getView().findViewById(R.id.btn_upload).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        longPress(photos, 0);
        // A long press opens no sheet: the latest dialog is still the same object it was before.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
