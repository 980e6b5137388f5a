/*
 * Shows the result of an identity video check, chosen by the int extra "intend_data", and lets the
 * user record a new video. initUIandEvent sets the icon, title and description for success (2) or
 * failure (3) and hides the video area; any other value leaves the layout as inflated. Tapping the
 * re-authentication row starts the camera's video capture. When the capture returns OK,
 * onActivityResult copies the recording into a timestamped file under AppUtils.storageRoot, logs
 * its media details, opens VideoUpLoadActivity with the file path and closes this screen.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class AuthenResultActivity extends BaseActivity {


    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.authenImage)
    ImageView authenImage;
    @BindView(R.id.authenTv)
    TextView authenTv;
    @BindView(R.id.authenDescTv)
    TextView authenDescTv;
    @BindView(R.id.reAuthenLayout)
    LinearLayout reAuthenLayout;
    @BindView(R.id.videoView)
    ImageView videoView;
    @BindView(R.id.playVideoLayout)
    RelativeLayout playVideoLayout;
    /**
     * Status code read from the intent; it is 0 when the extra is absent, which falls into the
     * default case.
     */
    private int authenType;

    private Bitmap thumbnail = null;
    String videoPath;

    /**
     * Replaced with a new timestamped file each time a capture is copied in onActivityResult.
     */
    File videoFile = new File(AppUtils.storageRoot, "haha.mp4");

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected int layoutRes() {
        return R.layout.activity_authen_result;
    }

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        authenType = getIntent().getIntExtra("intend_data", 0);
        switch (authenType) {
            case 1:
                break;
            case 2:
                authenImage.setImageResource(R.mipmap.icon_authen_succ);
                authenTv.setText(R.string.authen_succs);
                authenDescTv.setText(R.string.authen_succ);
                playVideoLayout.setVisibility(View.GONE);
                // On success the re-authentication row is hidden as well, while on failure (case
                // 3) it stays visible so the user can record again.
                reAuthenLayout.setVisibility(View.GONE);
                break;
            case 3:
                authenImage.setImageResource(R.mipmap.icon_authen_fail);
                authenTv.setText(R.string.authen_error);
                authenDescTv.setText(R.string.authen_fail);
                playVideoLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initEvent() {

    }

    @OnClick(R.id.reAuthenLayout)
    public void authVideoAgain() {
        // An EXTRA_VIDEO_QUALITY of 1 asks the camera for high quality, and EXTRA_DURATION_LIMIT
        // caps the clip at 5 seconds; request code 1 is the one onActivityResult handles.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
        startActivityForResult(intent, 1);
    }
    @Override
    protected void deInitUIandEvent() {

    }

    @OnClick(R.id.top_bar_backImg)
    public void backImageOnClickListener() {
        exitPage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    private void exitPage() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    try {

                        // Reads the returned content Uri as a stream and copies it 1024 bytes at a
                        // time into the new file, so the upload gets a local path wherever the
                        // camera stored the clip.
                        AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
                        FileInputStream fis = videoAsset.createInputStream();
                        long timestamp = new Date().getTime();
                        String fileName = timestamp + ".mp4";
                        videoFile = new File(AppUtils.storageRoot, fileName);
                        FileOutputStream fos = new FileOutputStream(videoFile);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = fis.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        fis.close();
                        fos.close();
                        videoPath = videoFile.getPath();
                        loadVideoInfo(data.getData());
                        // Starts the upload screen with the copied file's path, then finishes this
                        // one, so going back from the upload screen does not return here.
                        intentActivity(VideoUpLoadActivity.class, videoPath);
                        exitPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * For a content Uri, queries the media row to read its stored path and _id, fetches a micro
     * thumbnail into thumbnail by that id, and logs the path, prefixing "/mnt/" when it does not
     * already start with "/mnt". A null Uri and other schemes are ignored.
     */
    private void loadVideoInfo(Uri uri) {
        if (uri != null) {
            LogUtils.logDebug("Scheme", uri.getScheme().toString());
            if (uri.getScheme().toString().compareTo("content") == 0) {
                Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToNext()) {
                    String dataPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    int video_id = cursor.getInt(cursor.getColumnIndex("_id"));
                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), video_id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    if (dataPath.startsWith("/mnt")) {
                        LogUtils.logDebug("fileName", dataPath);
                    } else {
                        LogUtils.logDebug("fileName", "/mnt/" + dataPath);
                    }
                }

            }
        }
    }


}
