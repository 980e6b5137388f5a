/*
 * PagerAdapter over a fixed list of views built beforehand: instantiateItem adds the view at a
 * position to the container and returns it as the page key, isViewFromObject compares by identity,
 * and destroyItem removes that same view. A null list gives zero pages.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private Context context;

    public ViewPagerAdapter(List<View> views,Context context) {
        this.views = views;
        this.context=context;
    }
    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps PagerAdapter's default of POSITION_UNCHANGED, so notifyDataSetChanged does not
        // recreate pages already shown.
        return super.getItemPosition(object);
    }

    //PagerAdapter只缓存三张要显示的图片，如果滑动的图片超出了缓存的范围，就会调用这个方法，将图片销毁
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    //当要显示的图片可以进行缓存的时候，会调用这个方法进行显示图片的初始化，我们将要显示的ImageView加入到ViewGroup中，然后作为返回值返回即可
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so this relies on destroyItem having removed it before
        // the pager asks for the same position again.
        container.addView(view);
        return view;
    }
}
