package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Aliyun OSS SDK's OSSClient. Objects are not sent to Aliyun: they are stored on
 * this device under the app's files directory, as files/oss/{bucket}/{objectKey}, and read back
 * from there. Requests run on a pool of ClientConfiguration.maxConcurrentRequest threads and the
 * callbacks are called on that thread, as the SDK does. presignPublicObjectURL gives the object's
 * file:// URI, which Glide and the video view can load. When the endpoint is a web address (the
 * backend stand-in's object store) a put is also sent there, so the server's media URLs load too.
 */
public class OSSClient implements OSS {

    private final File root;
    private final String endpoint;
    private final int maxErrorRetry;
    private final ExecutorService executor;

    /**
     * credentialProvider is ignored here; the real OSSClient signs every request with its
     * credentials.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        this.root = new File(context.getFilesDir(), "oss");
        this.endpoint = endpoint;
        this.maxErrorRetry = conf.getMaxErrorRetry();
        this.executor = Executors.newFixedThreadPool(Math.max(1, conf.getMaxConcurrentRequest()), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "oss-local");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private File objectFile(String bucketName, String objectKey) {
        return new File(new File(root, bucketName), objectKey);
    }

    @Override
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        return Uri.fromFile(objectFile(bucketName, objectKey)).toString();
    }

    @Override
    public void asyncGetObject(final GetObjectRequest request,
                               final OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the real SDK, a get is tried once, with no maxErrorRetry retries.
                File file = objectFile(request.getBucketName(), request.getObjectKey());
                OSSLog.logDebug("get " + file);
                InputStream content;
                try {
                    content = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    String message = "The specified key does not exist.";
                    // The request id is random here; in the real SDK it and the host id come from
                    // the server's response.
                    callback.onFailure(request, null, new ServiceException(404, message, "NoSuchKey",
                            UUID.randomUUID().toString(), endpoint, message));
                    return;
                }
                callback.onSuccess(request, new GetObjectResult(content));
            }
        });
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File source = new File(request.getUploadFilePath());
                File target = objectFile(request.getBucketName(), request.getObjectKey());
                OSSLog.logDebug("put " + source + " -> " + target);
                IOException failure = null;
                // Every IOException is retried here, including a failed rename or a refused
                // endpoint PUT; the real SDK retries only network failures it judges retryable.
                for (int attempt = 0; attempt <= maxErrorRetry; attempt++) {
                    try {
                        String eTag = copy(request, source, target);
                        sendToEndpoint(request, target);
                        callback.onSuccess(request, new PutObjectResult(eTag));
                        return;
                    } catch (FileNotFoundException e) {
                        // A missing source is not worth a retry.
                        failure = e;
                        break;
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                callback.onFailure(request, new ClientException(failure.getMessage(), failure), null);
            }
        });
    }

    /**
     * Where the endpoint is a web address (the backend's object store), the object is also PUT there at
     * endpoint/bucket/key, so the URLs the server builds for published media load.
     */
    private void sendToEndpoint(PutObjectRequest request, File stored) throws IOException {
        if (endpoint == null || !endpoint.startsWith("http")) {
            return;
        }
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(endpoint.replaceAll("/+$", "")
                + "/" + request.getBucketName() + "/" + request.getObjectKey().replaceAll("^/+", "")).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        OutputStream out = put.getOutputStream();
        InputStream in = new FileInputStream(stored);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        int code = put.getResponseCode();
        put.disconnect();
        if (code / 100 != 2) {
            throw new IOException("PUT " + request.getObjectKey() + " answered " + code);
        }
    }

    /**
     * Copies the upload file into the store (through a .part file, so a failed copy leaves no
     * object), reporting progress; returns the content's ETag.
     */
    private static String copy(PutObjectRequest request, File source, File target) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        File part = new File(target.getPath() + ".part");
        target.getParentFile().mkdirs();
        long total = source.length();
        long done = 0;
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    md5.update(buffer, 0, len);
                    done += len;
                    if (progress != null) {
                        progress.onProgress(request, done, total);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("Cannot store " + target);
        }
        StringBuilder eTag = new StringBuilder();
        for (byte b : md5.digest()) {
            eTag.append(String.format(Locale.US, "%02X", b));
        }
        return eTag.toString();
    }
}
