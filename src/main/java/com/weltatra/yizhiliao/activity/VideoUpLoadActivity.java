/*
 * Shows a preview of a recorded video and saves a cover image from it. On request it uploads the
 * video and then the cover to Aliyun storage, then opens the next step of the video authentication
 * flow. initEvent reads the local video path from the intent, draws the preview and writes the
 * cover PNG. A tap on the upload layout asks the server for storage credentials, and
 * StorageUploadRequest starts the video upload with them. uploadHandler chains the cover upload
 * after the video succeeds and, after the cover succeeds, passes both remote paths on. A broadcast
 * with the action close finishes the page, and leaving by back deletes the local cover file.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.broadcast.CloseVideoAuthenCast;
import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.model.aliyun.AliyunManager;
import com.weltatra.yizhiliao.result.StorageResult;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUpLoadActivity extends BaseActivity {
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.videoView)
    ImageView videoView;
    @BindView(R.id.uploadLayout)
    LinearLayout uploadLayout;
    @BindView(R.id.playVideoLayout)
    RelativeLayout playVideoLayout;
    @BindView(R.id.bgLayout)
    RelativeLayout bgLayout;
    @BindView(R.id.lightImg)
    ImageView lightImg;
    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;

    private String videoRemotePath;// 上传后的视频远程路径名
    private String coverRemotePath;// 上传后的视频封面远程路径名

    private String videoPath;// 录制的视频本地路径

    private String coverFileName;// 录制的视频封面file name
    private String coverLocalPath;// 录制的视频封面本地路径

    /**
     * Storage credentials and base path from the server. Set only when the storage request
     * succeeds, and read again by uploadCover.
     */
    private AliyunKey aliyunKey;
    /**
     * The part of videoPath after its last slash, reused as the remote video file name.
     */
    private String videoFileName;

    private AliyunManager uploadManager;// 阿里上传

    @Override
    protected int layoutRes() {
        return R.layout.activity_videoupload;
    }

    @Override
    protected void initUIandEvent() {
        registerCloseReceiver();
    }

    @Override
    public void treeObserverUi() {
        super.treeObserverUi();
        // Makes the header background full screen width and a third of the screen height. The
        // content's top edge goes on the background's midline, and the light image is centred on
        // that line. On a 1920 pixel tall screen the background is 640, the content top margin
        // 320, and a 100 pixel light image gets 270.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgLayout.getLayoutParams();
        int bgHeight = AppUtil.getInstance().screenHeight / 3;
        layoutParams.width = AppUtil.getInstance().screenWidth;
        layoutParams.height = bgHeight;
        bgLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.topMargin = bgHeight / 2;

        RelativeLayout.LayoutParams lightParams = (RelativeLayout.LayoutParams) lightImg.getLayoutParams();
        // getHeight returns 0 before layout, and then the image's top edge, not its centre, would
        // sit on the midline.
        int lightImgHeight = lightImg.getHeight();
        lightParams.topMargin = bgHeight / 2 - lightImgHeight / 2;
    }

    /**
     * Set in registerCloseReceiver during initUIandEvent. onDestroy uses it without a null check.
     */
    private CloseVideoAuthenCast closeReceiver;

    // 收到关闭广播时结束本页面
    private void registerCloseReceiver() {
        closeReceiver = new CloseVideoAuthenCast(new CloseVideoAuthenCast.CloseListener() {

            @Override
            public void onClose() {
                finish();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("close");
        registerReceiver(closeReceiver, filter);
    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected void initEvent() {
        videoPath = getIntent().getStringExtra("intend_data");
        // The preview is fitted to a 300 dp square, converted to pixels for this screen's density.
        int iconImageSize = DensityUtil.dip2px(VideoUpLoadActivity.this, 300.0F);
        Bitmap bitmap = loadVideoFrame(videoPath, iconImageSize, iconImageSize, MediaStore.Video.Thumbnails.MINI_KIND);
        videoView.setImageBitmap(bitmap);

        // 录制的视频封面
        Bitmap coverBitmap = createThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);

        // The cover is named by the current time in milliseconds, so a time of 1234567 gives
        // 1234567.png.
        coverFileName = new Date().getTime() + ".png";
        coverLocalPath = AppUtils.getStoragePath(coverFileName);

        if (!TextUtils.isEmpty(videoPath)) {
            // For /sdcard/v/a.mp4 the last slash is at 9 and the name is a.mp4. A path with no
            // slash gives -1, so the whole path is kept.
            int index = videoPath.lastIndexOf("/");
            videoFileName = videoPath.substring(index + 1, videoPath.length());
        }

        // A path the decoder cannot read gives no frame, so no cover file is written.
        if (coverBitmap != null) {
            FileUtils.writeBytes(coverLocalPath, AppUtils.bitmapToPng(coverBitmap));
        }
    }

    /**
     * Builds the body {"private":true} sent with the storage request.
     */
    private String buildPrivateOptions() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("private", true);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jsonObject.toString();
    }

    // 请求上传
    class StorageUploadRequest extends BaseAsyncTask {
        public StorageUploadRequest(Context context, String jsonData) {
            super(context, jsonData);
        }

        @Override
        protected void parseServerResult(String msg) {

            StorageResult entity = GsonUtils.fromJson3(msg,
                    StorageResult.class);
            // Only a reply that parses with result 0 starts the upload. Any other reply leaves
            // aliyunKey unset and uploads nothing.
            if (entity != null && entity.getResult() == 0) {
                aliyunKey = entity.getData();

                // The video goes into an auth folder under the server's path: a path p and a.mp4
                // give p/auth/a.mp4.
                videoRemotePath = aliyunKey.getPath() + "/auth/" + videoFileName;
                uploadManager = new AliyunManager(uploadHandler, VideoUpLoadActivity.this,
                        aliyunKey, AliyunManager.UPLOAD_VIDEO);
                // Completion is reported to uploadHandler, tagged with UPLOAD_VIDEO as arg1.
                uploadManager.uploadFie(videoPath, videoRemotePath);
            }
        }

        @Override
        protected int getRequestType() {
            return BaseAsyncTask.HTTP_POST;
        }
    }

    /**
     * Needs aliyunKey to be set. The handler guarantees this by calling this only after the video
     * upload succeeds. It replaces uploadManager with one for images and hides the upload dialog
     * for this second step.
     */
    private void uploadCover() {
        coverRemotePath = aliyunKey.getPath() + "/auth/" + coverFileName;

        uploadManager = new AliyunManager(uploadHandler, VideoUpLoadActivity.this,
                aliyunKey, AliyunManager.UPLOAD_IMG);
        uploadManager.setUploadType(AliyunManager.UPLOAD_IMG);
        uploadManager.setShowUploadDialog(false);
        uploadManager.uploadFie(coverLocalPath, coverRemotePath);
    }

    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 holds the upload type of the manager that finished, which decides whether to
            // chain the cover upload or move on.
            if (msg.what == AliyunManager.MESSAGE_FEEDBACK_ACTIVITY) {
                int uploadType = msg.arg1;
                if (uploadType == AliyunManager.UPLOAD_VIDEO) { // 上传视频
                    LogUtils.logError("videoUpload",
                            "-- 上传视频成功- 马上上传图片>>>");
                    uploadCover(); // 马上上传封面图片
                } else if (uploadType == AliyunManager.UPLOAD_IMG) {
                    // Both remote paths are set by now: videoRemotePath before the video upload,
                    // and coverRemotePath in uploadCover.
                    Intent intent = new Intent(VideoUpLoadActivity.this, VideoAuthenPhoneActy.class);
                    intent.putExtra("corver_path", coverRemotePath);
                    intent.putExtra("video_path", videoRemotePath);
                    startActivity(intent);
                }
            }
        }
    };

    @OnClick({R.id.top_bar_backImg, R.id.uploadLayout, R.id.playVideoLayout})
    public void clickListener(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backImg:
                discardAndFinish();
                break;

            case R.id.uploadLayout:// 提交上传
                // Each tap sends a fresh storage request, and so starts a fresh video and cover
                // upload.
                new StorageUploadRequest(VideoUpLoadActivity.this, buildPrivateOptions()).execute(ApiUrls.uploadApplyUrl);
                break;

            case R.id.playVideoLayout:// 播放视频
                // Plays the local recording, with an empty thumbnail.
                playVideo(videoPath, "");
                break;
        }
    }

    private void playVideo(String videoPath, String thumbnail) {
        Intent intent = new Intent(VideoUpLoadActivity.this, VideoViewPlayActivity.class);

        intent.putExtra("intend_data", videoPath);
        intent.putExtra("thumbnail", thumbnail);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        discardAndFinish();
    }

    private void discardAndFinish() {
        // Removes the cover PNG written in initEvent before closing. The recorded video file is
        // left in place.
        if (!TextUtils.isEmpty(coverLocalPath)) {
            File file = new File(coverLocalPath);
            if (file.exists()) {
                file.delete();
            }
        }
        finish();
    }

    private Bitmap loadVideoFrame(String videoPath, int iconImageWidth, int iconImageHeight, int imageType) {
        // Scales and centre-crops the frame to the given size. OPTIONS_RECYCLE_INPUT lets
        // extractThumbnail recycle the full-size frame.
        Bitmap bitmap = createThumbnail(videoPath, imageType);
        // An empty or unreadable path gives no frame, and the preview stays empty.
        if (bitmap == null) {
            return null;
        }

        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());

        return ThumbnailUtils.extractThumbnail(bitmap, iconImageWidth, iconImageHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private Bitmap createThumbnail(String videoPath, int imageType) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, imageType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeReceiver.clearListener();
        unregisterReceiver(closeReceiver);
    }

    @Override
    protected void preAttachEvent() {

    }

}
