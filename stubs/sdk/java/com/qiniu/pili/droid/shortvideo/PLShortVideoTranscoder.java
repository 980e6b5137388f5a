package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Qiniu short-video SDK's PLShortVideoTranscoder. There is no encoder: transcode
 * copies the source file to the destination on a worker thread (size, bitrate and reverse are not
 * applied) and reports progress and the outcome to the listener on the main thread. Failure codes
 * are the SDK's: 13 the source has no video (here: is not a readable file), 14 source and
 * destination are the same path; an I/O error while copying gives ERROR_IO.
 */
public class PLShortVideoTranscoder {

    public static final int ERROR_NO_VIDEO_TRACK = 13;
    public static final int ERROR_SRC_DST_SAME_FILE_PATH = 14;
    public static final int ERROR_IO = -1;

    private final String srcFilePath;
    private final String dstFilePath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PLShortVideoTranscoder(Context context, String srcFilePath, String dstFilePath) {
        this.srcFilePath = srcFilePath;
        this.dstFilePath = dstFilePath;
    }

    /** Returns false, after telling the listener, when the transcode cannot start. */
    public boolean transcode(int width, int height, int bitrate, boolean reverse, final PLVideoSaveListener listener) {
        final File src = new File(srcFilePath);
        final File dst = new File(dstFilePath);
        if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            listener.onSaveVideoFailed(ERROR_SRC_DST_SAME_FILE_PATH);
            return false;
        }
        if (!src.isFile() || !src.canRead()) {
            listener.onSaveVideoFailed(ERROR_NO_VIDEO_TRACK);
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(src, dst, listener);
                } catch (IOException e) {
                    dst.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSaveVideoFailed(ERROR_IO);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSaveVideoSuccess(dstFilePath);
                    }
                });
            }
        }, "PLShortVideoTranscoder").start();
        return true;
    }

    private void copy(File src, File dst, final PLVideoSaveListener listener) throws IOException {
        long total = src.length();
        long done = 0;
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[64 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    final float percentage = (float) done / total;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(percentage);
                        }
                    });
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
