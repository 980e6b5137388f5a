/*
 * Lists payment options as icon-and-label rows. The constructor chooses the option set once from
 * the order type, and getView pairs icons and labels by position.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;

public class PaySelectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Default icons, matched by index with the paySelect string array. getView reads
     * icons[position], so that array must have no more than five entries.
     */
    private int[] icons = new int[]{
            R.mipmap.icon_codapay,
            R.mipmap.icon_google,
            R.mipmap.icon_kefu,
            R.mipmap.icon_kefu,
            R.mipmap.icon_unipin};

    private String[] labels;

    public static class ViewHolder {
        private ImageView icon;
        private TextView label;
    }

    public PaySelectAdapter(Context context, int orderType) {
        this.context = context;
        labels = context.getResources().getStringArray(R.array.paySelect);
        // Order type 2 offers two fixed options and type 3 offers one. Any other type keeps the
        // resource labels and the default icons.
        if (orderType == 2) {
            icons = new int[]{
                    R.mipmap.icon_google,
                    R.mipmap.icon_paypal
            };
            labels = new String[]{"Google Play Purchase", "PayPal Purchase"};
        } else if (orderType == 3) {
            icons = new int[]{
                    R.mipmap.icon_google,
            };
            labels = new String[]{"Google Play Purchase"};
        }


    }

    @Override
    public int getCount() {
        // The row count follows labels, so icons must be at least as long for every position to
        // have an icon.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    public String getLabel(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_select_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iconImg);
            holder.label = (TextView) convertView.findViewById(R.id.iconTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(icons[position]);
        holder.label.setText(labels[position]);
        return convertView;
    }
}
