/*
 * Uploads a local file to an OSS bucket with temporary STS credentials and reports the outcome to
 * an activity's Handler. The constructor builds the OSS client from the AliyunKey. uploadFie
 * records the local and object paths, prepares a progress dialog and starts a background thread
 * that passes mHandler, the client and the paths to PutObjectSamples. mHandler handles status
 * messages on the thread that created this object. It updates or dismisses the dialog and forwards
 * results to activityHandler, with the upload type in arg1 and the paths in a Bundle.
 */
package com.weltatra.yizhiliao.model.aliyun;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.AliyunKey;

public class AliyunManager {

    /**
     * mHandler calls obtainMessage on this handler for every failure, success and shown progress
     * message, so it must be non-null.
     */
    private Handler activityHandler;
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * When false, no dialog is shown and UPLOAD_PROGRESS messages are dropped rather than
     * forwarded; failure and success are still forwarded.
     */
    private boolean showProgressDialog = true;

    public static final int UPLOAD_VIDEO = 1;
    public static final int UPLOAD_IMG = 2;

    /**
     * Success reaches the activity as MESSAGE_FEEDBACK_ACTIVITY, never as UPLOAD_FINISH.
     * UPLOAD_PROGRESS shares value 1 with UPLOAD_VIDEO, but UPLOAD_PROGRESS goes in what and the
     * upload type goes in arg1.
     */
    public static final int MESSAGE_FEEDBACK_ACTIVITY = 1200;
    /**
     * DISMISS_DIALOG is handled only inside mHandler and is never forwarded to the activity.
     */
    public static final int DISMISS_DIALOG = 3;
    public static final int UPLOAD_PROGRESS = 1;    //进行中
    public static final int UPLOAD_FINISH = 2; //成功
    public static final int UPLOAD_FAIL = 4; //失败


    /**
     * PICPATH_KEY carries the local path on both failure and success; ALIYUN_PATH_KEY carries the
     * object path on success only.
     */
    public static final String PICPATH_KEY = "picpath";
    public static final String ALIYUN_PATH_KEY = "aliyunpath";
    /**
     * Sent as arg1 of forwarded failure and success messages and passed to PutObjectSamples; a
     * change through setUploadType applies from the next upload and to messages handled after it.
     */
    private int uploadType = UPLOAD_VIDEO;

    /**
     * Stays null when the key is null; the upload thread checks entity, not oss, before using it.
     */
    private OSS oss;
    private AliyunKey entity;
    /**
     * mHandler reads these fields when a message arrives, so they hold the paths from the most
     * recent uploadFie call.
     */
    private String localpath;
    private String objectPath;

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public void setShowUploadDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    /**
     * Must run on a thread with a Looper, because the mHandler field initializer binds that
     * Handler to the constructing thread's Looper and Handler creation throws without one.
     */
    public AliyunManager(Handler activityHandler, Context context, AliyunKey entity, int uploadType) {
        this.entity = entity;
        this.context = context;
        this.activityHandler = activityHandler;
        this.uploadType = uploadType;
        initOssClient();
    }

    /**
     * Timeouts are in milliseconds, so 15 * 1000 gives 15 seconds; with a null key nothing is
     * built and oss stays null.
     */
    private void initOssClient() {
        if (entity != null) {
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(entity.getKey(), entity.getSecret(), entity.getToken());
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
            conf.setSocketTimeout(15 * 1000); // socket超时15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
            conf.setMaxErrorRetry(2); // 失败后最大重试2次

            OSSLog.disableLog();
            oss = new OSSClient(context.getApplicationContext(), entity.getEndpoint(), credentialProvider, conf);
        }
    }

    public AliyunKey getAliyunEntity() {
        return entity;
    }

    /**
     * The paths are stored before the thread starts because the handler needs them to build the
     * result messages.
     */
    public void uploadFie(String localpath, String objectPath) {
        this.objectPath = objectPath;
        this.localpath = localpath;
        showUploadDialog(localpath);
    }


    /**
     * 准备进度对话框并在后台线程上传文件
     */
    private void showUploadDialog(final String filePath) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Progress values are percentages on a 0 to 100 scale. Only the progress view is shown;
        // without it a spinner is set up but not shown.
        if (showProgressDialog) {
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(R.string.download_wait);
            progressDialog.show();
        } else {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // The put is started off the calling thread; any message sent to mHandler is handled on
        // the thread that built this manager.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a key there is no client: the upload fails as a failed put does.
                if (entity == null) {
                    mHandler.sendEmptyMessage(UPLOAD_FAIL);
                    // DISMISS_DIALOG follows the failure so that a dialog shown above is closed;
                    // the activity receives UPLOAD_FAIL with arg1 set to uploadType and the local
                    // path in the Bundle.
                    mHandler.sendEmptyMessage(DISMISS_DIALOG);
                    return;
                }
                PutObjectSamples putObjectSamples = new PutObjectSamples(mHandler, oss, entity.getBucket(), objectPath, filePath, uploadType);
                putObjectSamples.asyncPutObjectFromLocalFile();
            }
        }).start();
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_FAIL:
                    // Failure keeps its what code when forwarded, unlike success, which is
                    // renamed.
                    Message failMsg = activityHandler.obtainMessage(UPLOAD_FAIL);
                    failMsg.arg1 = uploadType;
                    Bundle failBundle = new Bundle();
                    failBundle.putString(PICPATH_KEY, localpath);
                    failMsg.setData(failBundle);
                    failMsg.sendToTarget();
                    break;
                case UPLOAD_PROGRESS://更新进度
                    // arg1 is a percentage, so 40 moves the bar to 40 of its max of 100, and the
                    // same 40 is forwarded to the activity.
                    int load = msg.arg1;
                    if (progressDialog != null && showProgressDialog) {
                        progressDialog.setProgress(load);
                    }
                    if (showProgressDialog) {
                        Message message = activityHandler.obtainMessage(UPLOAD_PROGRESS);
                        message.arg1 = load;
                        message.sendToTarget();
                    }
                    break;
                case UPLOAD_FINISH:
                    Message okMsg = activityHandler.obtainMessage(MESSAGE_FEEDBACK_ACTIVITY);
                    okMsg.arg1 = uploadType;
                    Bundle bundle = new Bundle();
                    bundle.putString(PICPATH_KEY, localpath);
                    bundle.putString(ALIYUN_PATH_KEY, objectPath);
                    okMsg.setData(bundle);
                    okMsg.sendToTarget();
                    break;
                case DISMISS_DIALOG:
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Clearing the field makes any UPLOAD_PROGRESS message that arrives after
                        // dismissal skip setProgress, because of the null check above.
                        progressDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
