/*
 * Fills a LinearLayout with one clickable TextView per comma-separated tag, replacing whatever
 * views it held before.
 */
package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;

public class TagViewBuilder {
    public static void addTagViews(Context context, LinearLayout tagLayout, String tag, View.OnClickListener listener){

        tagLayout.removeAllViews();

        // split drops trailing empty parts, so "a,b," gives two tags while "a,,b" gives three with
        // an empty middle one; a null or empty tag leaves the layout empty.
        if(!TextUtils.isEmpty(tag)){
            String[] tags = tag.split(",");
            for(String one_tag: tags){
                TextView tagView = new TextView(context);
                // All tags share this one listener, so it must tell them apart by the clicked
                // view.
                tagView.setOnClickListener(listener);
                tagView.setText(one_tag);//设置内容
                tagView.setTextSize(13f);
                tagView.setGravity(Gravity.CENTER_VERTICAL);
                // Padding and margins are raw pixel values, not dp.
                tagView.setPadding(20,4,20,4);

                //添加布局参数
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10,6,10,6);
                tagView.setTextColor(context.getResources().getColor(R.color.black));
                tagView.setBackgroundResource(R.drawable.message_time_shape);

                tagLayout.addView(tagView, layoutParams);
            }
        }
    }
}
