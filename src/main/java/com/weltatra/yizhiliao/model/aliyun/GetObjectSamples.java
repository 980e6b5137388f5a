package com.weltatra.yizhiliao.model.aliyun;

import android.os.Environment;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.weltatra.yizhiliao.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetObjectSamples {
    private OSS oss;
    private String testBucket;
    private String testObject;

    public GetObjectSamples(OSS oss, String testBucket, String testObject){
        this.oss = oss;
        this.testBucket = testBucket;
        this.testObject = testObject;

    }

    /**
     * 异步下载
     */
    public void asyncGetObjectSample() {
        // The stored client must be non-null, otherwise the asyncGetObject call below throws a
        // NullPointerException.
        GetObjectRequest get = new GetObjectRequest(testBucket, testObject);

        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                // The path is fixed and the stream below opens with append set to false, so each
                // download replaces the file's previous contents.
                File outFile = new File(Environment.getExternalStorageDirectory().getPath() + "/www.mp4");
                // Copies in chunks of up to 2048 bytes; a 5000-byte object takes reads of 2048,
                // 2048 and 904 bytes before read returns -1.
                byte[] buffer = new byte[2048];
                int len ;
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(outFile, false);
                    while ((len = inputStream.read(buffer)) != -1) {
                        LogUtils.logDebug("asyncGetObjectSample", "read length: " + len);
                        outputStream.write(buffer, 0, len);
                    }
                    LogUtils.logError("asyncGetObjectSample", "download success.");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The streams are closed whether the copy succeeded or not; outputStream is
                    // still null if opening the file failed.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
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
            }
        });

    }

}
