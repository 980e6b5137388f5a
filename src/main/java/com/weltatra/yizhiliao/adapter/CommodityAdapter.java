/*
 * Fills a list with purchasable items, each row showing the item's name, a price with a currency
 * prefix, an icon loaded through Glide and an optional bonus or first-purchase tag. Price text
 * depends on the "serverCountry" int read from PrefsManager on every getView: 2 gives a "$."
 * prefix, any other value "Rp.". Items flagged by isVipForFirstTopUp show the tag image and bonus
 * only while setFirstTopUpCount has left the count at zero or below. The tag is turned 90 degrees
 * when MyApplication reports a right-to-left language, a flag read once in the constructor.
 */
package com.weltatra.yizhiliao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Commodities;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommodityAdapter extends BaseAdapter {

    private List<Commodities> commodities = new ArrayList<>();
    private Context context;
    private int iconSizePx;
    /**
     * Starts at 0, so first-purchase tags show until setFirstTopUpCount supplies a positive count;
     * rows redraw only after notifyDataSetChanged.
     */
    private long firstTopUpCount;
    /**
     * Read once at construction, so a later language change needs a new adapter.
     */
    private boolean rtlLanguage;


    public CommodityAdapter(Context context, List<Commodities> commodities) {
        this.context = context;
        this.commodities = commodities;
        iconSizePx = DensityUtil.dip2px(context, 20.0f);
        rtlLanguage = MyApplication.getInstance().isRtlLanguage();

    }

    public void setFirstTopUpCount(long firstTopUpCount) {
        this.firstTopUpCount = firstTopUpCount;
    }

    @Override
    public int getCount() {
        return commodities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCommodity(position);
    }

    public Commodities getCommodity(int position) {
        return commodities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        private ImageView goodsImage;
        private TextView descText;
        private TextView diamondText, priceText;
        private LinearLayout contentLayout;
        private ImageView firstTagImage;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.account_item, null);
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.goodsImg);
            holder.diamondText = (TextView) convertView.findViewById(R.id.diamondTv);
            holder.priceText = (TextView) convertView.findViewById(R.id.priveTv);
            holder.descText = (TextView) convertView.findViewById(R.id.descTv);
            holder.firstTagImage = (ImageView) convertView.findViewById(R.id.firstTv);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored in its tag when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        final Commodities commodity = commodities.get(position);
        String diamondCount = commodity.getName();
        String.format(context.getResources().getString(R.string.my_count2), diamondCount);
        int priceCount = commodity.getPrice();
        String priceTag;
        // Read for every row, so a changed preference takes effect on the next redraw.
        int serverCountry = PrefsManager.getInstance().getInt("serverCountry");



        String price;
        // priceCount is in hundredths: 1500 shows "15"; 1550 shows "15.5" when serverCountry is 2, else
        // "15.50". DecimalFormat follows the default locale, so the separator may not be a dot.
        if(priceCount%100==0){
            price=String.valueOf(priceCount/100);
        }else {
            float pri=priceCount/100f;
            if(serverCountry == 2){
                // Float.toString drops trailing zeros, so 1505 gives "15.05" and 1550 gives
                // "15.5".
                price=String.valueOf(pri);
            }else {
                price=new DecimalFormat("0.00").format(pri);
            }
        }

        holder.diamondText.setText(diamondCount);
        if (serverCountry == 2) {
            priceTag = "$.";
        } else {
            priceTag = "Rp.";
        }
        // diamondCount is reused as scratch text: with serverCountry 0 and a price of 1500 the
        // label becomes "Rp.15".
        diamondCount = priceTag + price;
        holder.priceText.setText(diamondCount);
        Glide.with(context).load(commodity.getIcon()).into(holder.goodsImage);
        if (commodity.isVipForFirstTopUp()) {
            // Once the count is positive, only the description is hidden.
            if (firstTopUpCount > 0) {
                holder.descText.setVisibility(View.INVISIBLE);
            } else {
                holder.firstTagImage.setVisibility(View.VISIBLE);
                // Countries 0 and 1 share the same tag image and 2 uses the "_ar" variant; other
                // values keep the existing background.
                if (serverCountry == 0) {
                    holder.firstTagImage.setBackgroundResource(R.mipmap.first_youhui_right_ind);
                } else if (serverCountry == 1) {
                    holder.firstTagImage.setBackgroundResource(R.mipmap.first_youhui_right_ind);
                } else if (serverCountry == 2) {
                    holder.firstTagImage.setBackgroundResource(R.mipmap.first_youhui_right_ar);
                }
                if (rtlLanguage) {
                    rotateView(holder.firstTagImage);
                }
                holder.descText.setVisibility(View.VISIBLE);
                // A positive bonus is formatted into give_diamond as a string and colored zong;
                // otherwise the description is made INVISIBLE and keeps its space.
                if (commodity.getBonus() > 0) {
                    diamondCount = String.format(context.getString(R.string.give_diamond), commodity.getBonus() + "");
                    holder.descText.setText(diamondCount);
                    holder.descText.setTextColor(context.getResources().getColor(R.color.zong));
                } else {
                    holder.descText.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Other items hide the tag but keep the description visible, with empty text when the
            // bonus is not positive.
            holder.firstTagImage.setVisibility(View.INVISIBLE);
            holder.descText.setVisibility(View.VISIBLE);
            diamondCount = commodity.getBonus() > 0 ?
                    String.format(context.getString(R.string.give_diamond), commodity.getBonus() + "") : "";
            holder.descText.setText(diamondCount);
            holder.descText.setTextColor(context.getResources().getColor(R.color.zong));
        }

        return convertView;
    }

    /**
     * Rotates through nineoldandroids' ViewHelper rather than calling View.setRotation directly.
     */
    private void rotateView(View view) {
        com.nineoldandroids.view.ViewHelper.setRotation(view, 90.0F);
    }
}
