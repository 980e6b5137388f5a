/*
 * Glide bitmap transformation that tints an image with a colour and then blurs it with
 * RenderScript's ScriptIntrinsicBlur. Radii above 25 are handled by shrinking the bitmap by
 * radius/25, blurring at radius 25 and scaling the result back to the source size. transform draws
 * the tinted source into a pooled or new ARGB_8888 bitmap, blurs that bitmap in place and returns
 * it, or returns an upscaled copy when downsampling was applied.
 */
package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.FloatRange;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private Context context;
    private float radius;
    private float downSampling = 1f;
    private int color;

    public BlurTransformation(Context context, @FloatRange(from = 0.0) float radius) {
        this(context, radius, 0);
    }

    public BlurTransformation(Context context, @FloatRange(from = 0.0) float radius, int color) {
        super();
        this.context = context;

        // Example: radius 50 gives downSampling 2 and radius 25, so a 400×300 source is blurred at
        // 200×150 and scaled back to 400×300. Radii up to 25 keep downSampling at 1.
        if (radius > 25) {
            this.downSampling = radius / 25;
            this.radius = 25;
        } else {
            this.radius = radius;
        }
        this.color = color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        boolean noDownSampling = false;
        if (downSampling == 1) {
            noDownSampling = true;
        }
        int scaledWidth = toTransform.getWidth();
        int scaledHeight = toTransform.getHeight();
        if (!noDownSampling) {
            // The casts truncate, so a 401-pixel width at downSampling 2 becomes 200.
            scaledWidth = (int) (scaledWidth / downSampling);
            scaledHeight = (int) (scaledHeight / downSampling);
        }
        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        if (downSampling != 1) {
            // The canvas scale makes drawing the full-size source at (0,0) exactly fill the
            // smaller bitmap.
            canvas.scale(1 / downSampling, 1 / downSampling);
        }

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_ATOP with the default colour 0, which is fully transparent, leaves the pixels
        // unchanged. Any other colour tints only the opaque parts of the image.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(toTransform, 0, 0, paint);

        RenderScript rs = RenderScript.create(context);
        // The blur writes to a separate output allocation and is copied back into the same bitmap.
        // The RenderScript context is created and destroyed on every call.
        Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);
        output.copyTo(bitmap);
        rs.destroy();
        // Without downsampling, the blurred bitmap itself is returned. Otherwise a filtered
        // upscale to the source size is returned, and the small bitmap is recycled rather than
        // returned to the pool.
        if (noDownSampling) {
            return bitmap;
        }
        //用线性插值法的放大
        Bitmap out = Bitmap.createScaledBitmap(bitmap, toTransform.getWidth(), toTransform.getHeight(), true);
        //回收小bitmap
        bitmap.recycle();
        return out;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
