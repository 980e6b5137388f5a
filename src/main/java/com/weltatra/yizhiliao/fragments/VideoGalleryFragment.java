/*
 * Shows a broadcaster's videos in a two-column grid and, on the user's own profile, lets them
 * record or pick a video, compress it and upload it with a cover image. Loading runs from
 * setBroadcaster through loadVideos and fetchVideos, and the network callbacks post results to
 * mainHandler so that doHandler updates the UI. Uploading is a chain of handler messages:
 * transcode (20106 progress, then 20105), fetch a storage key (20107), upload the video, upload
 * the cover, save the record (20103). The fields from localVideoPath to aliyunKey carry state
 * between those steps, so each step relies on the values set by the one before.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonSyntaxException;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.model.aliyun.AliyunManager;
import com.weltatra.yizhiliao.result.MediaResult;
import com.weltatra.yizhiliao.result.MediaSingleEntity;
import com.weltatra.yizhiliao.result.StorageResult;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class VideoGalleryFragment extends MediaFragment {

    /**
     * Set once initViews has run; setBroadcaster uses it to choose between loading at once and
     * loading after a delay.
     */
    private boolean viewCreated;
    /**
     * Latest visibility hint; loadVideos does nothing while this is false, so the hint must arrive
     * before a load is attempted.
     */
    private boolean visible;

    private Broadcaster broadcaster;

    private TakePhotosManager takePhotosManager;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // The assignment stores 2 in columnCount as well as applying it to the grid.
        gridview.setNumColumns(columnCount = 2);
        this.viewCreated = true;
    }

    @Override
    public void loadData() {
        super.loadData();

        // Long-press opens the manage menu only on an editable grid and only when the account's
        // auth value is 2; it returns true in every case, so the press is consumed either way.
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (editable && 2 == MyApplication.getAccount().getAuth()) {
                    showVideoMenu(position, mediaList.get(position));
                }
                return true;
            }
        });
        // A tap plays the item, passing its URL and cover to the player.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPlayer(mediaList.get(position).getUrl(), mediaList.get(position).getCover());
            }
        });

        // Built here with the same handler, so camera events come back through doHandler like
        // every other step.
        takePhotosManager = new TakePhotosManager(getActivity(), mainHandler);
    }

    /**
     * The player reads the video URL under "intend_data" and the cover under "thumbnail".
     */
    private void openPlayer(String url, String thumbnail) {
        Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
        intent.putExtra("intend_data", url);
        intent.putExtra("thumbnail", thumbnail);
        startActivity(intent);
    }

    /**
     * If the view is not ready yet, the load is retried once after 200 ms on a new Handler; if it
     * is still not visible then, loadVideos returns without loading.
     */
    public void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;

        if (viewCreated) {
            loadVideos();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideos();
                }
            }, 200);
        }
    }

    /**
     * Both guards return quietly, so a call made too early loads nothing until setBroadcaster is
     * called again.
     */
    private void loadVideos() {
        if (!visible) return;
        if (broadcaster == null) return;

        String myUid = PrefsManager.getInstance().getString("my_userid");
        // editable is set on each load, so only the own profile's grid is editable.
        editable = myUid.equals(broadcaster.getUid());

        // Both branches request the broadcaster's uid, because editable means myUid equals it.
        if (editable) {
            fetchVideos(myUid);
        } else {
            fetchVideos(broadcaster.getUid());
        }
    }

    private void fetchVideos(String uid) {
        //请求数据
        DialogUtils.showLoading(getActivity(), true);
        ApiService
                .getInstance()
                .getMediaList("video", uid, true, new HttpCallback() {
                    @Override
                    public void onFailure(Map<String, ?> map) {
                        mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            // A null parse result and a JsonSyntaxException are both reported as
                            // the generic network error through message 104.
                            MediaResult resultEntity = GsonUtils.fromJson3(json, MediaResult.class);
                            if (resultEntity != null) {
                                if (resultEntity.getResult() == 0) {//0-请求正常
                                    // The server list replaces mediaList outright; setupGrid on
                                    // message 101 then draws it.
                                    mediaList = resultEntity.getData();
                                    // A copy: 20103 adds a new video to both lists, the same list would get it twice.
                                    MyApplication.getAccount().setVideos(new ArrayList<>(mediaList));
                                    // Writes the updated account back so the video list is stored
                                    // with it.
                                    MyApplication.setAccount(MyApplication.getAccount());
                                    mainHandler.obtainMessage(101).sendToTarget();
                                } else {
                                    mainHandler.obtainMessage(104, resultEntity.getMessage()).sendToTarget();
                                }
                            } else {
                                mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                        }

                    }
                });
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case AliyunManager.UPLOAD_PROGRESS: {// upload progress: second half of the progress bar
                // Upload progress fills the second half of the bar: an arg1 of 40 becomes 40 / 2 +
                // 50 = 70. Values of 0 or less are dropped.
                if (msg.arg1 > 0)
                    mainHandler.obtainMessage(20106, msg.arg1 / 2 + 50).sendToTarget();
                break;
            }
            case 101: {// video list loaded
                DialogUtils.dismissLoading();
                setupGrid();
                break;
            }
            case 104: {// loading failed
                // progressDialog is null until the first transcode, which is why it is checked
                // before dismissing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                DialogUtils.dismissLoading();
                showToast((String) msg.obj);
                break;
            }
            case 20102: {// lock state toggled
                DialogUtils.dismissLoading();
                // The lock flag is flipped locally only after the server confirms, using the
                // position stored when the menu action started.
                mediaList.get(position).setLocked(!mediaList.get(position).isLocked());
                adapter.setMedia(mediaList);
                break;
            }
            case 20104: {// upload failed
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                DialogUtils.dismissLoading();
                showToast((String) msg.obj);
                break;
            }
            case 20103: {// video info saved on the server
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                DialogUtils.dismissLoading();
                // The server reply arrives as raw JSON in msg.obj and is parsed here on the
                // handler thread.
                MediaSingleEntity resultEntity = GsonUtils.fromJson3((String) msg.obj, MediaSingleEntity.class);
                if (resultEntity != null) {
                    switch (resultEntity.getResult()) {
                        case 0: {//0-请求正常
                            // A successful publish adds the entity to the grid and to the
                            // account's video list.
                            addMedia(resultEntity.getData());
                            MyApplication.getAccount().getVideos().add(resultEntity.getData());
                            break;
                        }
                        // 35 is the status code for a video that is still waiting for review.
                        // It is not added to the list.
                        case 35: {//35-待审核，请提醒稍等审核通过
                            DialogUtils.showMessage(getActivity(), R.string.under_review_tips);
                            break;
                        }
                        default: {
                            showToast(resultEntity.getMessage());
                            break;
                        }
                    }
                } else {
                    showToast(getString(R.string.request_net_err));
                }
                break;
            }
            case AliyunManager.MESSAGE_FEEDBACK_ACTIVITY: {// file uploaded to Aliyun
                int tag = msg.arg1;
                if (tag == AliyunManager.UPLOAD_VIDEO) {//--上传视频成功- 马上上传图片
                    LogUtils.logError("videoUpload", "-- 上传视频成功- 马上上传图片>>>");
                    // The progress dialog is hidden rather than dismissed, and a loading dialog
                    // covers the cover upload, which runs without its own upload dialog.
                    progressDialog.hide();
                    DialogUtils.showLoading(getContext());
                    uploadThumbnail();
                } else if (tag == AliyunManager.UPLOAD_IMG) {//--上传图片成功-保存信息到服务
                    // A finished cover upload is the last upload step, so the record is published
                    // next.
                    saveVideoInfo();
                }
                break;
            }
            case 20107: {// storage key received, upload the video
                // This is the reply to makePublic from message 20105; a parse failure or a
                // non-zero result ends the upload with a toast.
                StorageResult resultEntity = GsonUtils.fromJson3((String) msg.obj, StorageResult.class);
                if (resultEntity != null && resultEntity.getResult() == 0) {//请求正常
                    aliyunKey = resultEntity.getData();
                    // Remote object paths are the key's path plus "/auth/" plus the file name. The
                    // cover path in uploadThumbnail is built the same way, so both need this key.
                    remoteVideoPath = aliyunKey.getPath() + "/auth/" + remoteVideoName;
                    // A new AliyunManager is created for each upload, tagged UPLOAD_VIDEO so the
                    // feedback message can tell a video upload from a cover upload.
                    aliyunManager = new AliyunManager(mainHandler, getActivity(), aliyunKey, AliyunManager.UPLOAD_VIDEO);
                    aliyunManager.setShowUploadDialog(true);
                    // localVideoPath now holds the compressed file, because the transcode success
                    // callback replaced it.
                    aliyunManager.uploadFie(localVideoPath, remoteVideoPath);
                } else {
                    showToast(getString(R.string.request_net_err));
                    progressDialog.dismiss();
                }

                break;
            }
            case 20106: {// progress update
                // Shared by both halves of the bar: transcoding sends 0 to 50 and the upload sends
                // 50 to 100.
                progressDialog.setProgress((Integer) msg.obj);
                break;
            }
            case 20105: {// transcoding done, request the storage key
                // Sent when transcoding succeeds; the storage key request goes out with an empty
                // argument, and its reply is passed on unparsed as message 20107.
                ApiService
                        .getInstance()
                        .makePublic("", new HttpCallback() {
                            @Override
                            public void onFailure(Map<String, ?> map) {
                                mainHandler.obtainMessage(20104, getString(R.string.request_net_err)).sendToTarget();
                            }

                            @Override
                            public void onSuccess(String json) {
                                mainHandler.obtainMessage(20107, json).sendToTarget();
                            }
                        });
                break;
            }
            case 10101: {// cover set or media deleted
                DialogUtils.dismissLoading();
                // Setting a cover and deleting both end in this message; actionUrl decides which
                // one it was.
                if (actionUrl.equals(ApiUrls.mediaCoverUrl)) {
                    // Exactly one item ends up selected (the new cover) and every other selection
                    // flag is cleared.
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (position == i) {
                            mediaList.get(i).setSelected(true);
                        } else {
                            mediaList.get(i).setSelected(false);
                        }
                    }
                    adapter.setMedia(mediaList);
                } else {
                    // Deletion removes by the stored position, so the list must not have been
                    // reordered since the menu was opened.
                    mediaList.remove(position);
                    adapter.setMedia(mediaList);
                }
                adapter.notifyDataSetChanged();

                break;
            }
        }
    }

    @Override
    protected void onUploadClick() {
        // The upload button only offers a choice between recording and picking; nothing is
        // uploaded until a result arrives in onActivityResult.
        showUploadDialog();
    }

    /**
     * Upload state: set in onActivityResult and updated by the transcode and the 20107 and
     * uploadThumbnail steps, then read by saveVideoInfo.
     */
    private String localVideoPath;
    private String localCoverPath;
    private String coverFileName;
    private String remoteVideoName;
    private String remoteVideoPath;
    private String remoteCoverPath;
    private AliyunKey aliyunKey;
    private AliyunManager aliyunManager;
    /**
     * Result of the gallery picker, kept so that its first item can supply the source path.
     */
    private List<MediaItem> selectedMedia;

    private void showUploadDialog() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity())
                .initMenu()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("" + getResources().getString(R.string.video), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClick(int which) {
                // 拍摄视频
                takePhotosManager.takeVideoEvent(VideoGalleryFragment.this);

            }
        }).addSheetItem("" + getResources().getText(R.string.select_from_Gallery), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClick(int which) {
                try {
                    // The picker is limited to a single video and opened with request code 1,
                    // which onActivityResult checks for.
                    MediaOptions options = new MediaOptions.Builder().selectVideo()
                            .canSelectMultiVideo(false)
                            .build();
                    MediaPickerActivity.open(VideoGalleryFragment.this, 1, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).show();
    }


    /**
     * Created fresh by each transcodeVideo call and shared by the later upload steps.
     */
    ProgressDialog progressDialog;

    private void uploadThumbnail() {
        // Depends on aliyunKey from message 20107, so this must only run after the video upload
        // has finished.
        remoteCoverPath = aliyunKey.getPath() + "/auth/" + coverFileName;
        aliyunManager = new AliyunManager(mainHandler, getActivity(), aliyunKey, AliyunManager.UPLOAD_IMG);
        aliyunManager.setShowUploadDialog(false);
        // The UPLOAD_IMG tag is passed to both the constructor and setUploadType; the feedback
        // message uses it to route to saveVideoInfo.
        aliyunManager.setUploadType(AliyunManager.UPLOAD_IMG);
        aliyunManager.uploadFie(localCoverPath, remoteCoverPath);
    }

    private void saveVideoInfo() {
        ApiService
                .getInstance()
                .publishMedia("video", remoteCoverPath, remoteVideoPath, remoteVideoName, new HttpCallback() {
                    @Override
                    public void onFailure(Map<String, ?> map) {
                        mainHandler.obtainMessage(20104, getString(R.string.request_net_err)).sendToTarget();
                    }

                    @Override
                    public void onSuccess(String json) {
                        mainHandler.obtainMessage(20103, json).sendToTarget();
                    }
                });
    }

    private void showVideoMenu(final int position, final MediaEntity mediaEntity) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity())
                .initMenu()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);
        // Menu contents by state: a locked item offers only unlock; an unlocked item that is not
        // the cover offers lock, set as cover and delete; the current cover offers only delete.
        if (mediaEntity.isLocked()) {
            actionSheetDialog.addSheetItem("" + getResources().getString(R.string.str_unlook), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onSheetItemClick(int which) {
                    // Unlock and lock call the same method, with 0 and 1 as the last argument.
                    lockMedia(position, mediaEntity.getUid(), 0);

                }
            });
        } else {
            if (!mediaEntity.isSelected()) {
                actionSheetDialog
                        .addSheetItem("" + getResources().getString(R.string.str_look), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onSheetItemClick(int which) {
                                lockMedia(position, mediaEntity.getUid(), 1);
                            }
                        });

                actionSheetDialog.addSheetItem("" + getResources().getString(R.string.set_to_cover), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onSheetItemClick(int which) {
                        // Setting a cover goes through the same call as deletion but with the
                        // cover URL, which message 10101 later checks against.
                        deleteMedia(position, mediaEntity, ApiUrls.mediaCoverUrl);
                    }
                });
            }
            actionSheetDialog.addSheetItem("" + getResources().getText(R.string.delete), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onSheetItemClick(int which) {
                    deleteMedia(position, mediaEntity, ApiUrls.mediaRemoveUrl);
                }
            });
        }
        actionSheetDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 is the gallery picker opened in showUploadDialog.
            if (requestCode == 1) {
                selectedMedia = MediaPickerActivity.getMediaItemSelected(data);
                if (selectedMedia != null && selectedMedia.size() > 0) {
                    localVideoPath = selectedMedia.get(0).getPathOrigin(getActivity());
                    // Cover names use the current time in milliseconds, for example
                    // 1700000000000.png, stored under the app's storage path.
                    coverFileName = new Date().getTime() + ".png";
                    localCoverPath = AppUtils.getStoragePath(coverFileName);

                    String myUid = PrefsManager.getInstance().getString("my_userid");
                    // The remote name combines a timestamp and the user id, for example
                    // 1700000000000_42.mp4 for uid 42.
                    remoteVideoName = (new Date().getTime()) + "_" + myUid + ".mp4";

                    //1.创建缩略图
                    Bitmap bitmap = createVideoThumbnail(localVideoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    // The thumbnail is written as PNG before transcoding, so the cover file is
                    // ready by the time the cover upload runs.
                    FileUtils.writeBytes(localCoverPath, AppUtils.bitmapToPng(bitmap));
                }
                //2.压缩视频
                transcodeVideo(getActivity(), localVideoPath, takePhotosManager.getImagePath() + "/compress_" + takePhotosManager.getStrVideoName());

            } else if (requestCode == TakePhotosManager.VIDEO_REQUEST_CODE) {
                String strVideoName = takePhotosManager.getStrVideoName();
                String dirPath = takePhotosManager.getImagePath();
                // The recorded file lives in the camera manager's directory under the name it
                // generated.
                localVideoPath = dirPath + "/" + strVideoName;

                coverFileName = new Date().getTime() + ".png";
                localCoverPath = AppUtils.getStoragePath(coverFileName);

                String myUid = PrefsManager.getInstance().getString("my_userid");
                remoteVideoName = (new Date().getTime()) + "_" + myUid + ".mp4";

                //1.创建缩略图
                Bitmap bitmap = createVideoThumbnail(localVideoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                FileUtils.writeBytes(localCoverPath, AppUtils.bitmapToPng(bitmap));

                //2.压缩视频
                transcodeVideo(getActivity(), localVideoPath, dirPath + "/compress_" + (new Date().getTime()) + strVideoName);
            }
        }
    }

    /**
     * FULL_SCREEN_KIND is passed in by both callers, giving a full-size frame for the cover.
     */
    private Bitmap createVideoThumbnail(String url, int kind) {
        return ThumbnailUtils.createVideoThumbnail(url, kind);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The local cover file is deleted when the view goes away.
        deleteThumbnailFile();
    }

    /**
     * 删除缩略图
     */
    private void deleteThumbnailFile() {
        try {
            // If no video was ever chosen, localCoverPath is null and the File constructor throws
            // NullPointerException, which the catch absorbs.
            File file = new File(localCoverPath);
            if (file.exists()) {
                file.delete();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Bitrates in bits per second, from 0.5 to 8 Mbps; getBitrate indexes this array directly, so
     * an index outside 0 to 8 throws.
     */
    public static final int[] BITRATES = {500000, 800000, 1000000, 1200000, 1600000, 2000000, 2500000, 4000000, 8000000};

    private int getBitrate(int index) {
        return BITRATES[index];
    }

    public void transcodeVideo(Context context, String srcVideoName, final String targetVideoName) {
        // The dialog is shown before the source path is checked, so an empty path dismisses it
        // right away; TextUtils.isEmpty also treats null as empty.
        progressDialog = new ProgressDialog(context, 0);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        if (TextUtils.isEmpty(srcVideoName)) {
            progressDialog.dismiss();
            return;
        }

        PLShortVideoTranscoder shortVideoTranscoder = new PLShortVideoTranscoder(context, srcVideoName, targetVideoName);

        //多码率压缩设置压缩的码率和分辨率
        //请根据自己的业务需求进行设置
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(srcVideoName);
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // The source's own width and height are reused, so the transcode lowers only the bitrate
        // and keeps the resolution.
        int transcodeW = Integer.parseInt(width);
        int transcodeH = Integer.parseInt(height);

        // Index 3 selects 1,200,000 bps (1.2 Mbps).
        int bitrate = getBitrate(3);//码率参数可根据需求自行设置
        shortVideoTranscoder.transcode(transcodeW, transcodeH, bitrate, false, new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String videoPath) {
                // From here on the compressed file is the one uploaded; the original path is no
                // longer kept.
                localVideoPath = targetVideoName;
                mainHandler.obtainMessage(20105).sendToTarget();
            }

            @Override
            public void onSaveVideoFailed(final int errorCode) {
                // On failure the chain ends here: the dialog closes, codes 13, 14 and 15 get their
                // own log text, and the toast always includes the code.
                progressDialog.dismiss();
                switch (errorCode) {
                    case 13:
                        LogUtils.logError("compressVideoResouce", "该文件没有视频信息！");
                        break;
                    case 14:
                        LogUtils.logError("compressVideoResouce", "源文件路径和目标路径不能相同！");
                        break;
                    case 15:
                        LogUtils.logError("compressVideoResouce", "手机内存不足，无法对该视频进行时光倒流！！");
                        break;
                    default:
                        LogUtils.logError("compressVideoResouce", "transcode failed: " + errorCode);
                        break;
                }

                showToast("file err!" + errorCode);
            }

            @Override
            public void onSaveVideoCanceled() {
                // Cancelling also stops the chain, since message 20105 is never sent.
                progressDialog.dismiss();
                showToast("file err! cancel");
            }

            @Override
            public void onProgressUpdate(float percentage) {
                //注意 progress 为 float 类型的, 取值范围: 0 - 1.0f
                //设置进度百分比, 请根据自己的需求进行设置显示格式
                mainHandler.obtainMessage(20106, (int) (100 * percentage / 2)).sendToTarget();
            }
        });


    }
}
