/*
 * Fills a grid with square media tiles sized so that divideCount tiles span the screen width. Each
 * tile shows a photo's URL or a video's cover, a selection overlay when the item is selected, and
 * a video icon for any type other than "photo". With lockable true, locked items get a lock
 * overlay and a blurred cover; with lockable false, lock state is ignored and every cover loads
 * unblurred. setMedia swaps the list and redraws.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.List;

public class MediaAdapter extends BaseAdapter {
    private Context context;
    private List<MediaEntity> media;
    /**
     * Chooses at construction whether lock state is shown.
     */
    private boolean lockable;
    /**
     * 4 dp in pixels, taken from each side of a tile's width.
     */
    private int padding;
    private int width;
    private int height;

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    /**
     * Width is the screen width divided by divideCount less padding on both sides; e.g. 1080 px, 3
     * columns and 12 px padding give 360 - 24 = 336 px, and height is the same. divideCount must
     * be non-zero, since integer division by zero throws.
     */
    public MediaAdapter(Context context, List<MediaEntity> media, boolean lockable, int divideCount) {
        super();
        this.context = context;
        this.lockable = lockable;
        this.media = media;
        padding = DensityUtil.dip2px(context, 4.0F);
        width = (AppUtil.getInstance().screenWidth) / divideCount - padding * 2;
        height = width;
    }

    public void setMedia(List<MediaEntity> media) {
        this.media = media;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return media.size();
    }

    public MediaEntity getMedia(int position) {
        return media.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MediaViewHolder viewHolder = new MediaViewHolder();
        if (view == null) {
            // Size is applied to the container and cover only when a view is inflated; recycled
            // views already carry the same size.
            view = LayoutInflater.from(context).inflate(R.layout.my_media_item, null);
            viewHolder.selectedLayout = (LinearLayout) view.findViewById(R.id.fengmianLayout);
            viewHolder.coverImage = (ImageView) view.findViewById(R.id.imageview);
            viewHolder.lockLayout = (LinearLayout) view.findViewById(R.id.ly_lock);
            viewHolder.videoIcon = (ImageView) view.findViewById(R.id.iconVideo);
            viewHolder.container = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            viewHolder.container.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) viewHolder.coverImage.getLayoutParams();
            coverParams.width = width;
            coverParams.height = height;
            viewHolder.coverImage.setLayoutParams(coverParams);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MediaViewHolder) view.getTag();
        }
        if (lockable) {
            MediaEntity mediaItem = media.get(position);
            String coverUrl;
            // Photos use their own URL as the cover; every other type uses getCover.
            if (mediaItem.getType().equals("photo")) {
                coverUrl = mediaItem.getUrl();
            } else {
                coverUrl = mediaItem.getCover();
            }
            // Locked items show the lock overlay over a blurred cover; unlocked ones hide it and
            // load the cover with no_photo_img passed to ImageLoader.
            if (mediaItem.isLocked()) {
                viewHolder.lockLayout.setVisibility(View.VISIBLE);
                ImageLoader.loadBlurImage(context, coverUrl, viewHolder.coverImage, 20.0F);
            } else {
                viewHolder.lockLayout.setVisibility(View.GONE);
                ImageLoader.loadAvatar(context, coverUrl, 1, viewHolder.coverImage, R.mipmap.no_photo_img);
            }
            if (mediaItem.isSelected()) {
                viewHolder.selectedLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the overlay's space in the tile layout.
                viewHolder.selectedLayout.setVisibility(View.INVISIBLE);
            }
            if ("photo".equals(mediaItem.getType())) {
                viewHolder.videoIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Same cover choice, selection overlay and video icon as the lockable branch, but the
            // cover is never blurred and the lock overlay's visibility is not changed.
            MediaEntity mediaItem = media.get(position);
            String coverUrl;
            if (mediaItem.getType().equals("photo")) {
                coverUrl = mediaItem.getUrl();
            } else {
                coverUrl = mediaItem.getCover();
            }
            ImageLoader.loadAvatar(context, coverUrl, 1, viewHolder.coverImage, R.mipmap.no_photo_img);
            if (mediaItem.isSelected()) {
                viewHolder.selectedLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedLayout.setVisibility(View.INVISIBLE);
            }
            if ("photo".equals(mediaItem.getType())) {
                viewHolder.videoIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
            }

        }

        return view;
    }

    /**
     * Caches the tile's child views so recycled tiles skip findViewById.
     */
    private static class MediaViewHolder {
        private LinearLayout selectedLayout;
        private ImageView coverImage;
        private LinearLayout lockLayout;
        private RelativeLayout container;
        private ImageView videoIcon;
    }
}
