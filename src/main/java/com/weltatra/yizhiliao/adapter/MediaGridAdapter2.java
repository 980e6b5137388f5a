/*
 * Grid adapter for media items: each cell is a square sized from a third of the screen width,
 * showing a photo's URL or a video's cover. Placeholder entries take no clicks. A locked, unpaid
 * video is blurred behind a lock overlay unless the account is valid with level 2 or more. Paid
 * items show an unlock badge and selected items a select icon. Taps on real items go to an
 * OnMediaClickListener with the position.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.List;

public class MediaGridAdapter2 extends BaseAdapter {
    private Context context;
    private List<MediaEntity> entities;
    /**
     * Four dp converted to pixels, subtracted twice from a third of the screen width for each
     * cell.
     */
    private int padding;
    private OnMediaClickListener clickListener;
    /**
     * Static, so every instance shares the size computed by the most recent constructor. Example:
     * a 1080 px screen with an 8 px padding gives 1080 / 3 - 16 = 344 px square cells.
     */
    private static int itemWidth;
    private static int itemHeight;
    private ImageView cacheView;

    public MediaGridAdapter2(Context context, List<MediaEntity> entities) {
        this.context = context;
        this.entities = entities;
        padding = DensityUtil.dip2px(context, 4);
        itemWidth = AppUtil.getInstance().screenWidth / 3 - padding * 2;
        itemHeight = itemWidth;

        cacheView = new ImageView(context);
        cacheView.buildDrawingCache(true);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public MediaEntity getEntity(int position) {
        return entities.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MediaViewHolder mediaViewHolder = new MediaViewHolder();
        // Only new rows are inflated and sized; a recycled row keeps its size and takes its holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_video_item, null);
            mediaViewHolder.imageView = convertView.findViewById(R.id.imageview);
            mediaViewHolder.videoIcon = convertView.findViewById(R.id.iconVideo);
            mediaViewHolder.container = convertView.findViewById(R.id.relativeLayout);
            mediaViewHolder.likeCount = convertView.findViewById(R.id.likeCountTv);
            mediaViewHolder.unlockImg = convertView.findViewById(R.id.img_unlock);
            mediaViewHolder.lockLayout=convertView.findViewById(R.id.ly_lock);
            mediaViewHolder.imageView.setDrawingCacheEnabled(true);
            // The cast needs the container's parent in select_video_item to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mediaViewHolder.container.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            mediaViewHolder.container.setLayoutParams(layoutParams);
            convertView.setTag(mediaViewHolder);
        } else {
            mediaViewHolder = (MediaViewHolder) convertView.getTag();
        }
        bindView(position, mediaViewHolder);
        return convertView;
    }

    public static class MediaViewHolder {
        private ImageView imageView;
        private ImageView videoIcon;
        private RelativeLayout container;
        private TextView likeCount;
        private ImageView unlockImg;
        private LinearLayout lockLayout;
    }

    private void bindView(final int position, MediaViewHolder mediaViewHolder) {
        MediaEntity mediaEntity = entities.get(position);
        // uid -1000 marks a placeholder entry. It shows a "no photo" or "no video" image, hides
        // both icons and has its click listener cleared.
        if(mediaEntity.getUid()==-1000){
            // Clearing the listener stops a recycled row that earlier showed a real item from
            // reporting clicks for the placeholder.
            mediaViewHolder.container.setOnClickListener(null);
            if("photo".equals(mediaEntity.getType())){
                mediaViewHolder.imageView.setImageResource(R.mipmap.no_photo_img);
            }else{
                mediaViewHolder.imageView.setImageResource(R.mipmap.novideo_img);
            }
            // INVISIBLE keeps the space of the like count and icon so placeholder cells line up
            // with real ones.
            mediaViewHolder.likeCount.setVisibility(View.INVISIBLE);
            mediaViewHolder.videoIcon.setVisibility(View.INVISIBLE);
        }else {
            // A new listener is set on every bind so the click reports this bind's position, not
            // that of the item the row showed before.
            mediaViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onMediaClick(position);
                    }
                }
            });
            // Photos use their URL and every other type its cover; getType must not be null, since
            // equals is called on it.
            String imgUrl=null;
            if(mediaEntity.getType().equals("photo")){
                imgUrl=mediaEntity.getUrl();
            }else {
                imgUrl=mediaEntity.getCover();
            }
            // With an empty or null URL, none of the image, lock overlay or unlock badge is set in
            // this bind.
            if(!TextUtils.isEmpty(imgUrl)){
                //私密视频
                if(mediaEntity.getType().equals("video")&&mediaEntity.isLocked()&&!mediaEntity.isPay()){
                    // Example: a valid account at level 1 fails the check, so the cover is blurred
                    // with radius 20 and the lock shown. getAccount must not be null here.
                    boolean isAuth=MyApplication.getAccount().getIsValid()!=0&&MyApplication.getAccount().getLevel()>=2;
                    if(!isAuth) {
                        ImageLoader.loadBlurImage(context,imgUrl,mediaViewHolder.imageView,20);
                        mediaViewHolder.lockLayout.setVisibility(View.VISIBLE);
                    }else{
                        ImageLoader.loadAvatar(context, imgUrl, 1, mediaViewHolder.imageView, R.mipmap.no_photo_img);
                        mediaViewHolder.lockLayout.setVisibility(View.GONE);
                    }
                }else {
                    ImageLoader.loadAvatar(context, imgUrl, 1, mediaViewHolder.imageView, R.mipmap.no_photo_img);
                    mediaViewHolder.lockLayout.setVisibility(View.GONE);
                }
                // The unlock badge follows isPay alone, whatever the media type.
                if(mediaEntity.isPay()){
                    mediaViewHolder.unlockImg.setVisibility(View.VISIBLE);
                }else{
                    mediaViewHolder.unlockImg.setVisibility(View.GONE);
                }
            }
            // The select icon image is set, then shown only for selected items.
            mediaViewHolder.videoIcon.setVisibility(View.VISIBLE);
            mediaViewHolder.videoIcon.setImageResource(R.mipmap.icon_select);
            if (mediaEntity.isSelected()) {
                mediaViewHolder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                mediaViewHolder.videoIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setClickListener(OnMediaClickListener onMediaClickListener) {
        this.clickListener = onMediaClickListener;
    }

    public void clearClickListener() {
        if (clickListener != null) {
            this.clickListener = null;
        }
    }

    public interface OnMediaClickListener {
        void onMediaClick(int position);
    }
}
