package com.weltatra.yizhiliao.model.circlelibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.weltatra.yizhiliao.entity.BannersEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager that loops: with more than one banner, a copy of the last banner sits before the
 * first and a copy of the first after the last, and settling on a copy jumps to the banner it
 * copies, so swiping goes round. Each page shows the banner's cover image; tapping it calls the
 * content listener with the banner's index in the list. One dot per banner is drawn in the
 * indicators group, the current one opaque. Register it as the pager's adapter and as its page
 * change listener.
 */
public class LoopViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private final Context context;
    private final ViewPager viewPager;
    private final ViewGroup indicators;
    /** Size the cover images are loaded at; 0 loads them at the page's size. */
    private final int imageWidth;
    private final int imageHeight;
    private final List<BannersEntity> banners = new ArrayList<>();
    private LinearLayout dotRow;
    private onContentClickListener contentClickListener;

    public LoopViewPagerAdapter(Context context, ViewPager viewPager, ViewGroup indicators) {
        this(context, viewPager, indicators, 0, 0);
    }

    public LoopViewPagerAdapter(Context context, ViewPager viewPager, ViewGroup indicators, int imageWidth,
                                int imageHeight) {
        this.context = context;
        this.viewPager = viewPager;
        this.indicators = indicators;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /** Replaces the banners, keeping the current banner when it is still in the list. */
    public void setList(List<BannersEntity> list) {
        int current = getRealPosition(viewPager.getCurrentItem());
        banners.clear();
        banners.addAll(list);
        notifyDataSetChanged();
        buildDots();
        if (current >= banners.size()) {
            current = 0;
        }
        viewPager.setCurrentItem(banners.size() > 1 ? current + 1 : current, false);
        selectDot(current);
    }

    public void setOnContentClickListener(onContentClickListener listener) {
        this.contentClickListener = listener;
    }

    /** Index in the list of the banner shown at pager position. */
    private int getRealPosition(int position) {
        int size = banners.size();
        if (size <= 1) {
            return position;
        }
        return (position - 1 + size) % size;
    }

    @Override
    public int getCount() {
        return banners.size() > 1 ? banners.size() + 2 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt after setList, so a new list shows at once. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int realPosition = getRealPosition(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions options = new RequestOptions().centerCrop();
        if (imageWidth > 0 && imageHeight > 0) {
            options = options.override(imageWidth, imageHeight);
        }
        Glide.with(context).load(banners.get(realPosition).getCover()).apply(options).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    contentClickListener.onClick(v, realPosition);
                }
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void buildDots() {
        indicators.removeAllViews();
        dotRow = new LinearLayout(context);
        dotRow.setOrientation(LinearLayout.HORIZONTAL);
        if (banners.size() > 1) {
            float density = context.getResources().getDisplayMetrics().density;
            int size = (int) (6 * density);
            int margin = (int) (3 * density);
            for (int i = 0; i < banners.size(); i++) {
                View dot = new View(context);
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(0xFFFFFFFF);
                dot.setBackground(shape);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                dotRow.addView(dot, lp);
            }
        }
        indicators.addView(dotRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void selectDot(int realPosition) {
        for (int i = 0; i < dotRow.getChildCount(); i++) {
            dotRow.getChildAt(i).setAlpha(i == realPosition ? 1f : 0.4f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The dots change only when a page is selected.
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(getRealPosition(position));
    }

    /** Once the pager settles on a copy, it jumps without animation to the banner copied. */
    @Override
    public void onPageScrollStateChanged(int state) {
        int size = banners.size();
        if (state != ViewPager.SCROLL_STATE_IDLE || size <= 1) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            viewPager.setCurrentItem(size, false);
        } else if (position == size + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    public interface onContentClickListener {
        void onClick(View v, int position);
    }
}
