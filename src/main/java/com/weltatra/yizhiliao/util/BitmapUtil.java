package com.weltatra.yizhiliao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * @param filePath 本地图片路径
     */
    public static Bitmap loadBitmap(String filePath) {

        // A null path returns null without touching the file system.
        if (filePath == null)
            return null;

        Bitmap bmp = null;
        FileInputStream fis = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        try {
            fis = new FileInputStream(filePath);
            // Any IOException, such as a missing file, yields null. The stream is closed in the
            // finally block either way.
            bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * 根据图片大小压缩，如果当前图片大小大于限定的大小，循环压缩规定的大小
     *
     * @param bmp      图片
     * @param fileName 保存的文件名
     * @param maxSizeKb 限定的图片大小(KB)
     */
    public static boolean saveBitmap(Bitmap bmp, String fileName, int maxSizeKb) {
        // maxSizeKb is a size limit in KB, not a JPEG quality. Encoding starts at JPEG
        // quality 100 and drops by 6 each pass until the output fits. Example: a limit of 100
        // means at most 102400 bytes, trying quality 100, 94, 88 and so on.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            while (baos.toByteArray().length > maxSizeKb * 1024) {
                // The buffer is cleared so each pass measures only the newest encoding.
                baos.reset();//重置baos即清空 baos
                quality -= 6;
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
