/*
 * Binds a list of gifts into list or grid rows, each showing an icon, a name and a diamond price.
 * getView reuses recycled views through a holder stored in the view's tag. The list is held by
 * reference, so later changes to it show only after a notify call.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.Gifts;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are bound straight from gifts, the list handed to the constructor.
 */
public class GiftAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<Gifts> gifts=new ArrayList<>();

    /**
     * Delegates to getGift, so an index outside the list throws from List.get.
     */
    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    public GiftAdapter(Context context,List<Gifts> gifts){
        super();
        this.context=context;
        this.gifts=gifts;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    public Gifts getGift(int i) {
        return gifts.get(i);
    }

    /**
     * Every row reports id 0, so the ids do not tell gifts apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh holder is built on every call but used only when a view must be inflated; for a
        // recycled view the tagged holder replaces it.
        GiftViewHolder giftViewHolder=new GiftViewHolder();
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.gitf_item,null);
            giftViewHolder.giftImage=view.findViewById(R.id.giftImg);
            giftViewHolder.nameText=view.findViewById(R.id.nameTv);
            giftViewHolder.priceText=view.findViewById(R.id.priceTv);
            view.setTag(giftViewHolder);
        }else{
            giftViewHolder=(GiftViewHolder) view.getTag();
        }
        Gifts gift=gifts.get(i);
        if(gift!=null){
            // The icon is loaded through Glide only when a URL is present.
            if(!TextUtils.isEmpty(gift.getIcon())){
                Glide.with(context).load(gift.getIcon()).into(giftViewHolder.giftImage);
            }
            giftViewHolder.nameText.setText(gift.getName());
            // The diamond count is turned into text by concatenating an empty string.
            giftViewHolder.priceText.setText(gift.getDiamonds()+"");
        }
        return view;
    }

    /**
     * Caches the three child views so recycled rows skip findViewById.
     */
    public static class GiftViewHolder{
        private ImageView giftImage;
        private TextView nameText;
        private TextView priceText;

    }
}
