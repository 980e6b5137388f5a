/*
 * Fills a two-column grid of photo and video tiles, each sized from the screen width and reused
 * through the ViewHolder stored in the view's tag. bindEntity draws a placeholder tile for entries
 * whose uid is -1000. For other entries it loads the photo or the video cover, blurring it behind
 * a lock overlay when the current account may not see a locked, unpaid video. Taps on real tiles
 * report the position and the source value given to the constructor.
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

public class MediaGridAdapter extends BaseAdapter {
    private Context context;
    private List<MediaEntity> entities;
    private LayoutInflater inflater;
    private int spacing; // 图片之间的间隔
    /**
     * Static, so each construction overwrites the size used by all instances.
     */
    private static int columnWidth;
    private static int itemHeight;
    private ImageView placeholder;

    private int source;

    private OnMediaClickListener clickListener;

    public MediaGridAdapter(Context context, List<MediaEntity> entities, int source) {
        this.context = context;
        this.entities = entities;
        this.inflater = LayoutInflater.from(context);
        spacing = DensityUtil.dip2px(context, 4);
        // Half the screen width less two spacings. With a 1080 px screen and 12 px spacing this is
        // 540 - 24 = 516 px, and tiles are square.
        columnWidth = AppUtil.getInstance().screenWidth / 2
                - spacing * 2;
        itemHeight = columnWidth;
        this.source = source;

        placeholder = new ImageView(context);
        placeholder.buildDrawingCache(true);
    }

    public static class ViewHolder {
        private LinearLayout coverLayout;
        private ImageView coverImage;
        private ImageView videoIcon;
        private RelativeLayout containerLayout;
        private TextView likeCountText;
        private ImageView unlockImage;
        private LinearLayout lockLayout;


    }

    public MediaEntity getMediaEntity(int position) {
        return entities.get(position);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return getMediaEntity(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This holder is only filled when a view is inflated; a reused view swaps in its tagged
        // holder instead.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.media_item, null);
            holder.coverLayout = (LinearLayout) convertView.findViewById(R.id.fengmianLayout);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.imageview);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.iconVideo);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
            holder.likeCountText = (TextView) convertView.findViewById(R.id.likeCountTv);
            holder.unlockImage = (ImageView) convertView.findViewById(R.id.img_unlock);
            holder.lockLayout = (LinearLayout) convertView.findViewById(R.id.ly_lock);
            holder.coverImage.setDrawingCacheEnabled(true);
            // Applied once per inflated view. The container must sit in a LinearLayout for the
            // cast to hold.
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) holder.containerLayout
                    .getLayoutParams();
            ll.height = itemHeight;
            ll.width = columnWidth;
            ll.gravity = Gravity.CENTER_HORIZONTAL;
            holder.containerLayout.setLayoutParams(ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindEntity(position, holder);
        return convertView;
    }

    private void bindEntity(final int position, ViewHolder holder) {

        final MediaEntity entity = getMediaEntity(position);

        // For a placeholder entry, type "photo" gets the empty-photo image and any other type the
        // empty-video image. The like count and video icon are hidden, and no click listener is
        // set.
        if (entity.getUid() == -1000) {
            //无图、无视频

            holder.coverLayout.setVisibility(View.INVISIBLE);

            if ("photo".equals(entity.getType())) {
                holder.coverImage.setImageResource(R.mipmap.no_photo_img);
            } else {
                holder.coverImage.setImageResource(R.mipmap.novideo_img);
            }
            holder.likeCountText.setVisibility(View.INVISIBLE);
            holder.videoIcon.setVisibility(View.INVISIBLE);

        } else {

            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onMediaClick(position, source);
                    }
                }
            });
            String url = "";
            // Photos show their own URL and videos their cover. Both comparisons call getType
            // directly, so the type must not be null.
            if (entity.getType().equals("photo")) {
                url = entity.getUrl();
            } else {
                url = entity.getCover();
            }

            if (!TextUtils.isEmpty(url)) {
                // Blurred only when all of these hold: the entry is a video, it is locked, it is
                // not paid, and the account is invalid (isValid 0) or below level 2. A valid level
                // 2 account sees a locked cover sharp.
                if (entity.getType().equals("video") && entity.isLocked() && !entity.isPay() &&
                        (MyApplication.getAccount().getIsValid() == 0
                                || MyApplication.getAccount().getLevel() < 2)) {
                    ImageLoader.loadBlurImage(context, url, holder.coverImage, 20f);
                    holder.lockLayout.setVisibility(View.VISIBLE);
                } else {
                    ImageLoader.loadAvatar(context, url, 1,
                            holder.coverImage, R.mipmap.no_photo_img);
                    holder.lockLayout.setVisibility(View.GONE);
                }

                // The unlock badge marks paid entries, whether or not they are locked.
                if (entity.isPay()) {
                    holder.unlockImage.setVisibility(View.VISIBLE);
                } else {
                    holder.unlockImage.setVisibility(View.GONE);
                }
            }

            // Both types leave the cover layout hidden. The video icon shows for any type other
            // than "photo".
            holder.coverLayout.setVisibility(View.INVISIBLE);
            if ("photo".equals(entity.getType())) {
                holder.videoIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.VISIBLE);
            }
        }


    }

    public interface OnMediaClickListener {
        void onMediaClick(int position, int source);
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * With the listener cleared, later taps do nothing, because each tile's handler checks for
     * null.
     */
    public void clearClickListener() {
        if (clickListener != null) {
            clickListener = null;
        }
    }
}
