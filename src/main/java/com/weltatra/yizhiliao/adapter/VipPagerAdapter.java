/*
 * Gives a ViewPager one page per subscription. Each page loads the subscription's icon, with a
 * default image as the placeholder.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.Subscribe;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.List;

public class VipPagerAdapter extends PagerAdapter {
    private Context context;
    private List<Subscribe> subscribes;
    /**
     * Holds the image of the page created most recently. loadIcon writes to this field, so it must
     * be assigned just before loadIcon runs.
     */
    ImageView vipImage;

    public VipPagerAdapter(List<Subscribe> subscribes, Context context) {
        this.subscribes = subscribes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return subscribes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check matches
        // each page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_vip, container, false);

        vipImage = (ImageView) itemView.findViewById(R.id.img_hg);

        Subscribe subscribe = subscribes.get(position);

        loadIcon(subscribe.getIcon());

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // Removes the page that instantiateItem added to the container.
        container.removeView((View) object);
    }

    private void loadIcon(String icon) {
        ImageLoader.loadImage(context, icon, vipImage, R.mipmap.hg11);
    }
}
