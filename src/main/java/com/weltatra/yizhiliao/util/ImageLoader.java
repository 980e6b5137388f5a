package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.weltatra.yizhiliao.R;

/**
 * Most loaders pass the URL through ApiUrls.appendImageStyle first.
 */
public class ImageLoader {

    public static void loadAvatar(Context context, String url, int radius, ImageView imageView) {
        // Falls back to R.mipmap.default_avatar.
        loadAvatar(context, url, radius, imageView, R.mipmap.default_avatar);
    }

    public static void loadAvatar(Context context, String url, int radius, ImageView imageView, int default_res){
        // default_res goes to both option calls; radius is in dp and converted by
        // RoundCornersTransformation.
        c_2.b(context)
                .a(ApiUrls.appendImageStyle(url))
                .a(new com.bumptech.glide.f.e()
                        .a(default_res)
                        .b(default_res)
                        .b(new RoundCornersTransformation(context,radius))
                ).a(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int default_res){
        // Uses the URL unchanged, without appendImageStyle.
        c_2.b(context)
                .a(url)
                .a(new com.bumptech.glide.f.e()
                        .a(default_res)
                        .b(default_res)
                ).a(imageView);
    }

    public static void loadImageWithThumbnail(Context context, String url, ImageView imageView, int default_res){
        // Request for the styled URL, handed to the main request for the unchanged URL below.
        com.bumptech.glide.i<Drawable> thumbnailRequest = c_2
                .b(context)
                .a(ApiUrls.appendImageStyle(url));
        c_2.b(context)
                .a(url)
                .a(thumbnailRequest)
                .a(new com.bumptech.glide.f.e()
                        .a(default_res)
                        .b(default_res)
                ).a(imageView);
    }

    public static void loadCircleImage(Context context, String url, ImageView imageView){
        // With a null context nothing is loaded and the view keeps its current image.
        if(context!=null) {
            c_2.b(context)
                    .a(ApiUrls.appendImageStyle(url))
                    .a(com.bumptech.glide.f.e.a(new com.bumptech.glide.c.d.a.i()).b(R.mipmap.point_org).a(R.mipmap.point_org)).a(imageView);
        }
    }

    public static void loadRoundImage(Context context, String url, ImageView imageView) {
        // Default radius is 10f.
        loadRoundImage(context,url,imageView,10f);
    }

    public static void loadRoundImage(Context context, String url, ImageView imageView, float radius){
        // radius goes to BlurTransformation; this overload sets no default image.
        c_2.b(context)
                .a(ApiUrls.appendImageStyle(url))
                .a(new com.bumptech.glide.f.e()
                        .b( new BlurTransformation(context, radius) )
                )
                .a(imageView);
    }
    public static void loadRoundImage(Context context, String url, ImageView imageView, int default_res){
        // Fixed radius of 10f.
        c_2.b(context)
                .a(ApiUrls.appendImageStyle(url))
                .a(new com.bumptech.glide.f.e()
                        .a(default_res)
                        .b(default_res)
                        .b(new BlurTransformation(context,10f))
                )
                .a(imageView);
    }
}
