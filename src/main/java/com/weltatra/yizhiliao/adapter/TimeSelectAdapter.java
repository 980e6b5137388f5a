/*
 * Lists time strings and colours the selected row pink and every other row grey. setSelected moves
 * the selection and redraws the list.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectAdapter extends BaseAdapter {
    private Context context;
    private List<String> items = new ArrayList<String>();
    /**
     * -1 means nothing is selected, since no position equals it.
     */
    private int selected = -1;

    public TimeSelectAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private TextView timeText;
        private LinearLayout timeLayout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    public String getItemText(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_time_item, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeTv);
            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.timeLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.timeText.setText(items.get(position));
        // The colour is reset on every bind, so a recycled view never keeps another row's
        // highlight.
        if (selected == position) {
            holder.timeText.setTextColor(context.getResources().getColor(R.color.main_pink));
        } else {
            holder.timeText.setTextColor(context.getResources().getColor(R.color.grey));
        }
        return convertView;
    }
}
