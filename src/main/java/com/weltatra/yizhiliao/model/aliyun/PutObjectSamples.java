package com.weltatra.yizhiliao.model.aliyun;

import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.weltatra.yizhiliao.util.LogUtils;

/**
 * Uploads one local file to the given bucket and reports to AliyunManager's handler:
 * UPLOAD_PROGRESS with the percentage in arg1 while it runs, then UPLOAD_FINISH or UPLOAD_FAIL,
 * then DISMISS_DIALOG.
 */
public class PutObjectSamples {
    private Handler handler;
    private OSS oss;
    private String testBucket;
    private String testObject;
    private String uploadFilePath;
    private int uploadType;

    public PutObjectSamples(Handler handler, OSS oss, String testBucket, String testObject, String uploadFilePath, int uploadType){
        this.handler = handler;
        this.oss = oss;
        this.testBucket = testBucket;
        this.testObject = testObject;
        this.uploadFilePath = uploadFilePath;
        this.uploadType = uploadType;
    }

    /**
     * 异步上传
     */
    public void asyncPutObjectFromLocalFile() {
        PutObjectRequest put = new PutObjectRequest(testBucket, testObject, uploadFilePath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percent of the file sent so far, for example 25 after 1 MB of 4 MB.
                Message message = handler.obtainMessage(AliyunManager.UPLOAD_PROGRESS);
                message.arg1 = (int) (currentSize * 100 / totalSize);
                message.sendToTarget();
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.logError("asyncPutObjectFromLocalFile", "upload success, type " + uploadType + ", ETag " + result.getETag());
                handler.sendEmptyMessage(AliyunManager.UPLOAD_FINISH);
                handler.sendEmptyMessage(AliyunManager.DISMISS_DIALOG);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.logError("ErrorCode", serviceException.getErrorCode());
                    LogUtils.logError("RequestId", serviceException.getRequestId());
                    LogUtils.logError("HostId", serviceException.getHostId());
                    LogUtils.logError("RawMessage", serviceException.getRawMessage());
                }
                handler.sendEmptyMessage(AliyunManager.UPLOAD_FAIL);
                handler.sendEmptyMessage(AliyunManager.DISMISS_DIALOG);
            }
        });
    }

}
