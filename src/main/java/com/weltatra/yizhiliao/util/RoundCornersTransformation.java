/*
 * Glide bitmap transformation that center-crops an image to the target size and draws it inside a
 * rectangle with rounded corners. The corner radius is given in dp and converted to pixels in the
 * constructor.
 */
package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.security.MessageDigest;

public class RoundCornersTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation{

    private static float cornerRadius = 0;

    /**
     * Uses the system display density, so 8 dp at density 2.0 gives a 16 px radius.
     */
    public RoundCornersTransformation(Context context, int dp){
        super();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        cornerRadius = dp * metrics.density;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = com.bumptech.glide.load.resource.bitmap.TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return applyRoundCorners(pool, bitmap);
    }

    private static Bitmap applyRoundCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool,Bitmap source) {
        if (source == null) {
            return null;
        }
        // The output comes from Glide's bitmap pool when possible, in ARGB_8888 so the corners cut
        // off by the round rectangle have an alpha channel.
        Bitmap result = pool.get(source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP never shows, since the rectangle drawn below is exactly the source size.
        paint.setShader(
                new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // 加上抗锯齿
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
