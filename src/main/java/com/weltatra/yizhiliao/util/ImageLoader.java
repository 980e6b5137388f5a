/*
 * Loads images into ImageView widgets with Glide, adding a placeholder and error image, round
 * corners, a circle crop or a blur as asked. Most methods pass the URL through
 * ApiUrls.appendImageStyle first; loadImage loads it unchanged, and loadImageWithThumbnail uses
 * both forms. Each call starts an asynchronous Glide request tied to the given context.
 */
package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;

public class ImageLoader {

    /**
     * Uses the default avatar resource as both the placeholder and the error image.
     */
    public static void loadAvatar(Context context, String url, int radius, ImageView imageView) {
        loadAvatar(context, url, radius, imageView, R.mipmap.default_avatar);
    }

    /**
     * radius is in dp; RoundCornersTransformation converts it to pixels.
     */
    public static void loadAvatar(Context context, String url, int radius, ImageView imageView, int default_res){
        Glide.with(context)
                .load(ApiUrls.appendImageStyle(url))
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(default_res)
                        .error(default_res)
                        .transform(new RoundCornersTransformation(context,radius))
                ).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int default_res){
        Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(default_res)
                        .error(default_res)
                ).into(imageView);
    }

    /**
     * The styled URL feeds a thumbnail request shown while the unchanged URL loads in full.
     */
    public static void loadImageWithThumbnail(Context context, String url, ImageView imageView, int default_res){
        com.bumptech.glide.RequestBuilder<Drawable> thumbnailRequest = Glide
                .with(context)
                .load(ApiUrls.appendImageStyle(url));
        Glide.with(context)
                .load(url)
                .thumbnail(thumbnailRequest)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(default_res)
                        .error(default_res)
                ).into(imageView);
    }

    public static void loadCircleImage(Context context, String url, ImageView imageView){
        // Only this method skips the load when context is null; the others pass it straight to
        // Glide.with.
        if(context!=null) {
            Glide.with(context)
                    .load(ApiUrls.appendImageStyle(url))
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).error(R.mipmap.point_org).placeholder(R.mipmap.point_org)).into(imageView);
        }
    }

    /**
     * Uses a 10f blur radius, the same value the resource-id overload uses.
     */
    public static void loadBlurImage(Context context, String url, ImageView imageView) {
        loadBlurImage(context,url,imageView,10f);
    }

    public static void loadBlurImage(Context context, String url, ImageView imageView, float radius){
        Glide.with(context)
                .load(ApiUrls.appendImageStyle(url))
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .transform( new BlurTransformation(context, radius) )
                )
                .into(imageView);
    }
    /**
     * The two overloads differ only by float versus int, so loadBlurImage(ctx, url, view, 10)
     * picks this method and treats 10 as a resource id; pass 10f to set a radius instead.
     */
    public static void loadBlurImage(Context context, String url, ImageView imageView, int default_res){
        Glide.with(context)
                .load(ApiUrls.appendImageStyle(url))
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(default_res)
                        .error(default_res)
                        .transform(new BlurTransformation(context,10f))
                )
                .into(imageView);
    }
}
