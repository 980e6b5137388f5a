/*
 * Reads and writes whole files: text in the app's private storage through the application context,
 * or raw bytes at an external-storage path, and creates directories there. The external-storage
 * methods first check that storage is mounted and otherwise do nothing. Failures are printed and
 * swallowed rather than thrown, so callers learn of errors only through return values where there
 * are any.
 */
package com.weltatra.yizhiliao.util;

import android.os.Environment;

import com.weltatra.yizhiliao.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 判断是否有外部存储设备sdcard
     */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * mode is a Context file mode such as MODE_PRIVATE to replace or MODE_APPEND to add to the
     * file; the text is encoded with the platform default charset.
     */
    public static void writeText(String file, String content, int mode) {
        FileOutputStream out = null;
        try {
            out = MyApplication.getInstance().openFileOutput(file, mode);
            out.write(content.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes again here when the write threw before the close in the try block.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readText(String file) {
        FileInputStream in = null;

        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            in = MyApplication.getInstance().openFileInput(file);

            // Copies in 1 KB chunks until read returns -1; a missing file or any other error
            // yields an empty string rather than null.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            return new String(outStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * 创建文件夹
     */
    public static boolean createDirectory(String sdPathDir) {
        if (isSdCardMounted()) {
            try {
                File file = new File(sdPathDir);
                if (!file.exists()) {
                    // mkdir creates only the last path segment, so a missing parent returns false;
                    // an existing path returns true even if it is a file.
                    return file.mkdir();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void writeBytes(String sdPath, byte[] bytes) {
        System.out.println("sdPath:" + sdPath);
        boolean sDUseful = isSdCardMounted();
        System.out.println("SDUseful:" + sDUseful);
        OutputStream output = null;
        if (sDUseful) {
            try {
                File file = new File(sdPath);
                // An existing file is deleted and a missing one created; either way the stream
                // opened next with append false starts the file empty.
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    file.delete();
                }
                output = new FileOutputStream(file, false);
                try {
                    output.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The close sits outside the mount check so it runs whenever a stream was opened.
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {

        }
        LogUtils.logInfo("writeOk", "ok");
    }
}
