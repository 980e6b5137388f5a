/*
 * Shows one page of a shared gift list, eight gifts per page, in a grid, and highlights the gift
 * whose absolute list index equals selectedPosition. getGift and getItemId turn a position within
 * the page into a list index by adding page * pageSize. That lets the same selectedPosition be
 * handed to the adapter of every page, and only the page that holds that gift lights it up.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.Gifts;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {
    private List<Gifts> gifts;
    private LayoutInflater inflater;
    /**
     * Zero-based page number, fixed at construction.
     */
    private int page;
    private int pageSize=8;
    /**
     * Absolute index into gifts, not a position within this page. It starts at 0, so the first
     * gift of the whole list shows as selected until another index is set.
     */
    private int selectedPosition;
    private Context context;
    public GiftGridAdapter(Context context, List<Gifts> gifts, int page) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.gifts = gifts;
        this.page = page;
        this.context = context;
    }

    /**
     * Does not redraw; the new highlight appears on the next getView.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A full page gives 8 and the last page the remainder; e.g. 19 gifts on page 2: 3 * 8 = 24
        // exceeds 19, so the count is 19 - 16 = 3.
        if ((page + 1) * pageSize > gifts.size()) {
            return gifts.size() - (page * pageSize);
        } else {
            return pageSize;
        }
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    public Gifts getGift(int position) {
        return gifts.get(position + page * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + page * pageSize;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GiftGridViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.gitf_item, parent, false);
            holder = new GiftGridViewHolder();
            holder.giftImage = view.findViewById(R.id.giftImg);
            holder.nameText =view.findViewById(R.id.nameTv);
            holder.priceText =view.findViewById(R.id.priceTv);
            holder.itemLayout =view.findViewById(R.id.itembgLayout);
            view.setTag(holder);
        } else {
            holder = (GiftGridViewHolder) view.getTag();
        }
        Gifts gift = getGift(position);
        if (gift != null) {
            if (!TextUtils.isEmpty(gift.getIcon())) {
                Glide.with(context).load(gift.getIcon()).into(holder.giftImage);
            } else {
                // Clearing cancels any pending Glide load on a recycled view before the default
                // gift icon is set, so a late load cannot overwrite it.
                Glide.with(context).clear(holder.giftImage);
                holder.giftImage.setImageResource(R.mipmap.icon_message_gift);
            }
            holder.nameText.setText(gift.getName());
            holder.priceText.setText(gift.getDiamonds()+"");
        }
        // Compares absolute indexes; e.g. position 2 on page 1 has id 10 and is highlighted when
        // selectedPosition is 10.
        if (selectedPosition == getItemId(position)) {
            // 显示已选中效果
            holder.itemLayout.setBackgroundResource(R.drawable.gift_item_click);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.gift_item_normal);
        }
        return view;
    }


    /**
     * Caches the child views and the background layout so recycled cells skip findViewById.
     */
    class GiftGridViewHolder {
        private ImageView giftImage;
        private TextView nameText;
        private TextView priceText;
        private LinearLayout itemLayout;
    }
}
