/*
 * Starts camera, video, gallery and crop screens for a caller Activity or Fragment, then uploads a
 * chosen image to Aliyun storage. The capture intents write to strImagePath under strImageName, so
 * initImageName must run before a capture for the file and the upload key to get that name.
 * UploadImageAvatar records cropPicPath and posts a credential request. parseServerResult builds
 * aliyunHost and aliyunPath and starts AliyunManager, which reports to ownHandler. ownHandler
 * turns those reports into MESSAGE_UPDATE_AVATAR or MESSAGE_UPDATE_ERR on the caller's myHandler.
 */
package com.weltatra.yizhiliao.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.model.aliyun.AliyunManager;
import com.weltatra.yizhiliao.model.clip.ClipImageActivity;
import com.weltatra.yizhiliao.result.StorageResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotosManager {
    /**
     * These request codes go to startActivityForResult, and the caller's onActivityResult has to
     * route each result by them.
     */
    public static final int CAMERA_REQUEST_CODE = 100; // 拍照
    public static final int VIDEO_REQUEST_CODE = 101; // 拍摄视频
    public static final int GALLERY_REQUEST_CODE = 200; // 访问相册
    public static final int RESULT_REQUEST_CODE = 301; // 结果
    public static final String SEND_IMAGE_KEY = "sendimg.png";
    private Activity mContext; // 上下文参数
    private Handler myHandler;
    /**
     * One name serves both as the local capture file and as the last segment of aliyunPath, so
     * calling initImageName between capture and upload changes the upload key.
     */
    private String strImageName = "avatar.png"; // 头像名称+id
    private String strVideoName = "mine.mp4"; // 视频名称
    private String strImagePath = AppUtils.avatarDir; // 存放路径

    private AliyunManager manager;
    /**
     * Success replies carry "picpath" and a full "aliyunpath" URL; error replies carry "picpath"
     * or AliyunManager's own bundle.
     */
    public static final int MESSAGE_UPDATE_AVATAR = 400;
    public static final int MESSAGE_UPDATE_ERR = 40001;
    /**
     * aliyunHost is set in parseServerResult and read later in ownHandler when building the reply
     * URL.
     */
    private String aliyunHost; // 阿里云地址
    private String aliyunPath; // 阿里云保存路径
    /**
     * Set by UploadImageAvatar and read when the credential reply arrives, so a second upload
     * started before the first reply makes both replies use the newer path.
     */
    private String cropPicPath;

    public TakePhotosManager(Activity mContext, Handler myHandler) {
        this.mContext = mContext;
        this.myHandler = myHandler;
    }

    // 初始化名称
    public void initImageName(String suffix) {
        // For example, user id "42", current millis 1234 and suffix "a.png" give "42_1234_a.png".
        strImageName = PrefsManager.getInstance().getString("my_userid") + "_" + new Date().getTime() + "_" + suffix;
    }

    public String getImageName() {
        return strImageName;
    }

    public String getStrVideoName() {
        return strVideoName;
    }

    public String getImagePath() {
        return strImagePath;
    }

    public String getAliyunPath() {
        return aliyunPath;
    }

    /**
     * 拍摄视频 takeVideoEvent
     *
     * @param fragemnt . 当前展示的Ui
     */
    public void takeVideoEvent(Fragment fragemnt) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20); // 拍摄特点时长的视频
            // 100 * 1024 * 1024 is 104857600 bytes.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100 * 1024 * 1024); //限制拍摄视频大小
            intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, true);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.live.toya.fileprovider", new File(strImagePath, strVideoName));
            } else {
                uri = Uri.fromFile(new File(strImagePath, strVideoName));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 指定目录
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 录制的质量，0为最低质量，1为最高质量
            // A null fragment sends the result to the Activity's onActivityResult, otherwise to
            // the fragment's. Any exception, such as no app handling the intent, is only printed,
            // and the caller gets no result.
            if (fragemnt == null)
                mContext.startActivityForResult(intent, VIDEO_REQUEST_CODE);
            else
                fragemnt.startActivityForResult(intent, VIDEO_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照 takePhotoEvent
     *
     * @param fragment . 当前展示的Ui
     */
    public void takePhotoEvent(Fragment fragment) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.live.toya.fileprovider", new File(strImagePath, strImageName));
            } else {
                uri = Uri.fromFile(new File(strImagePath, strImageName));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 指定目录
            if (fragment == null)
                mContext.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            else
                fragment.startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相册 openGalleryEvent
     *
     * @param fragment . 当前展示的Ui
     */
    public void openGalleryEvent(Fragment fragment) {
        try {
            // The picker returns a content Uri, which getFilePath can turn into a file path for
            // cropping.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (fragment == null)
                mContext.startActivityForResult(intent, GALLERY_REQUEST_CODE);
            else
                fragment.startActivityForResult(intent, GALLERY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startImageZoom(String path) {
        ClipImageActivity.startActivity(mContext, path, RESULT_REQUEST_CODE);
    }

    /**
     * Unlike the Uri overload, this does no null check: the fragment goes straight to
     * startFragment.
     */
    public void startImageZoom(String path, Fragment fragment) {
        ClipImageActivity.startFragment(fragment, path, RESULT_REQUEST_CODE);
    }

    /**
     * 截图 startImageZoom
     *
     * @param uri . 图片地址
     */
    public void startImageZoom(Uri uri) {
        // If path lookup fails, for example on a missing MediaStore column, the exception is
        // caught here and the crop screen never opens.
        try {
            ClipImageActivity.startActivity(mContext, getFilePath(uri), RESULT_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 截图
    public void startImageZoom(Uri uri, Fragment fragment) {
        try {
            if (fragment == null) {
                ClipImageActivity.startActivity(mContext, getFilePath(uri), RESULT_REQUEST_CODE);
            } else {
                ClipImageActivity.startFragment(fragment, getFilePath(uri), RESULT_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存 getImageToView
     *
     * @param data . 图片数据
     */
    public void getImageToView(Intent data) {
        // data must be non-null. The "data" bitmap is written as PNG over
        // strImagePath/strImageName, and that same path is uploaded.
        Bundle extras = data.getExtras();

        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            FileUtils.writeBytes(strImagePath + "/" + strImageName, AppUtils.bitmapToPng(photo));
            String tempPath = strImagePath + "/" + strImageName;
            UploadImageAvatar(tempPath);
        }
    }

    public void getClipImageUpload(String path) {
        UploadImageAvatar(path);
    }

    public void UploadImageAvatar(String path) {
        cropPicPath = path;
        // A new task posts the JSON body to uploadApplyUrl, and the flow continues in
        // parseServerResult.
        new AliyunKeyAsync(mContext, getPostFileKeyParams()).execute(ApiUrls.uploadApplyUrl);
    }

    /**
     * Function:获取阿阿里云授权参数
     *
     * @return
     */
    private String getPostFileKeyParams() {
        // The body is {"private":false}.
        JSONObject object = new JSONObject();
        try {
            object.put("private", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Function:获取图片路径
     *
     * @param uri .
     * @return String
     */
    public String getFilePath(Uri uri) {
        // A "file" Uri already holds the path. Any other scheme goes through the content resolver,
        // and a Uri with no scheme throws here, which the startImageZoom overloads catch.
        if (uri.getScheme().equals("file")) {
            return uri.getPath();
        } else {
            return getFilePathByUri(uri);
        }
    }

    private String getFilePathByUri(Uri uri) {
        // Reads the MediaStore DATA column of the first row. The finally block closes the cursor
        // even when getColumnIndexOrThrow throws.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    // 处理阿里云上传结果
    @SuppressLint("HandlerLeak")
    private Handler ownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 阿里云上传失败
                case AliyunManager.UPLOAD_FAIL:
                    // The failure bundle is forwarded to myHandler unchanged.
                    Bundle bundle = msg.getData();
                    Message newMsg = myHandler.obtainMessage(MESSAGE_UPDATE_ERR);
                    newMsg.setData(bundle);
                    newMsg.sendToTarget();
                    break;
                // 阿里云上传成功
                case AliyunManager.MESSAGE_FEEDBACK_ACTIVITY:
                    bundle = msg.getData();
                    newMsg = myHandler.obtainMessage(MESSAGE_UPDATE_AVATAR);
                    Bundle replyBundle = new Bundle();
                    replyBundle.putString("picpath", bundle.getString("picpath"));
                    replyBundle.putString("aliyunpath", aliyunHost + "/" + bundle.getString("aliyunpath"));
                    newMsg.setData(replyBundle);
                    newMsg.sendToTarget();
                    break;
            }
        }
    };

    class AliyunKeyAsync extends BaseAsyncTask {
        public AliyunKeyAsync(Context context, String params) {
            super(context, params);
        }

        @Override
        protected void parseServerResult(String result) {
            // A null result means the reply could not be parsed into a StorageResult.
            StorageResult data = GsonUtils.fromJson3(result,
                    StorageResult.class);
            // A failed parse or a nonzero result reaches myHandler as MESSAGE_UPDATE_ERR with the
            // local path, as a failed upload does.
            if (data == null || data.getResult() != 0) {
                Message errMsg = myHandler.obtainMessage(MESSAGE_UPDATE_ERR);
                Bundle errBundle = new Bundle();
                errBundle.putString("picpath", cropPicPath);
                errMsg.setData(errBundle);
                errMsg.sendToTarget();
            }
            if (data != null) {
                if (data.getResult() == 0) {
                    LogUtils.logError("aliyun", data.getData().getEndpoint());
                    String[] prefix = {"http://", "https://"};
                    for (String pre : prefix) {
                        if (data.getData().getEndpoint().contains(pre)) {
                            aliyunHost = data.getData().getEndpoint().replace(pre, pre + data.getData().getBucket() + ".");
                        }
                    }
                    LogUtils.logError("aliyun host", aliyunHost);

                    // An expire of "-1" ends the flow with no upload and no message to myHandler,
                    // so the caller hears nothing back.
                    if (data.getData().getExpire().equals("-1")) {
                        return;
                    } else {
                        String today = AppUtils.getTodayDate();
                        // 阿里云上传
                        AliyunKey aliyunKey = data.getData();
                        // For example, key path "P", date "T" and name "N" give "P/media/T/N".
                        aliyunPath = aliyunKey.getPath() + "/media/" + today + "/" + strImageName;
                        // A new AliyunManager is made per reply and reports to ownHandler, with no
                        // upload dialog shown.
                        manager = new AliyunManager(ownHandler,
                                mContext, aliyunKey,
                                AliyunManager.UPLOAD_IMG);
                        manager.setShowUploadDialog(false);
                        manager.uploadFie(cropPicPath, aliyunPath);
                    }
                }
            }
        }

        @Override
        protected int getRequestType() {
            // The credential request is sent as POST.
            return HTTP_POST;
        }
    }
}
