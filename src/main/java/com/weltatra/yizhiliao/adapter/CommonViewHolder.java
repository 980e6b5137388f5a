/*
 * View holder for list adapters: get inflates a new row and stores the holder as the row's tag
 * when convertView is null, otherwise it returns the tag of the recycled row. findView caches
 * looked-up children by id in a SparseArray, and the setters go through it.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder {
    private int viewType;
    private View convertView;

    private final SparseArray<View> views;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        this.viewType = viewType;
        views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // setTag
        convertView.setTag(this);
    }

    /**
     * A recycled convertView must be a row created here, since its tag is cast to
     * CommonViewHolder; layoutId and viewType are ignored for it, so callers with several layouts
     * must pass rows of the matching layout.
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                       int viewType) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, viewType);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * 通过viewId获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A missing id yields null on every call, and the setters below then throw
        // NullPointerException.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so requesting the wrong view type throws ClassCastException at
        // the caller's assignment.
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, CharSequence charSequence) {
        TextView tv = findView(viewId);
        tv.setText(charSequence);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int imageId) {
        ((ImageView) findView(viewId)).setImageResource(imageId);
        return this;
    }

    public void setGone(int viewId) {
        findView(viewId).setVisibility(View.GONE);
    }

    public void setVisible(int viewId) {
        findView(viewId).setVisibility(View.VISIBLE);
    }

    public void setTextColor(int viewId, int color) {
        ((TextView) findView(viewId)).setTextColor(color);
    }
}
