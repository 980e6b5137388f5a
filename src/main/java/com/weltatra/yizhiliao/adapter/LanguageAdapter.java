/*
 * Lists language labels and marks the chosen one with a check mark and the pink text colour.
 * selectItem rebuilds selectionStates with one single-entry map per label, and getView reads it.
 * selectItem must therefore run before the list is first drawn and again whenever labels changes
 * length.
 */
package com.weltatra.yizhiliao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    private String[] labels;
    private Context context;
    /**
     * Entry i maps key i to whether label i is chosen; no other keys are stored.
     */
    private List<HashMap<Integer, Boolean>> selectionStates;

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    public LanguageAdapter(Context context, String[] labels) {
        super();
        this.context = context;
        this.labels = labels;
    }
    @SuppressLint("UseSparseArrays")
    public void selectItem(int position) {
        selectionStates = new ArrayList<>();
        for(int i = 0;i<labels.length;i++) {
            HashMap<Integer,Boolean> isSelect = new HashMap<>();
            if (position == i) {
                isSelect.put(i,true);
                selectionStates.add(isSelect);
            }else
            {
                isSelect.put(i,false);
                selectionStates.add(isSelect);
            }

        }
    }

    @Override
    public int getCount() {
        if (labels.length != 0) {
            return labels.length;
        }
        return 0;
    }

    public  String getLabel(int position){
        // An empty array yields an empty string instead of an index lookup.
        if (labels.length != 0) {
            return labels[position];
        }
        return "";
    }
    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LanguageViewHolder viewHolder = new LanguageViewHolder();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.language_item, null);
            viewHolder.languageText = (TextView) view.findViewById(R.id.languageTv);
            viewHolder.hookImage = view.findViewById(R.id.hookImg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LanguageViewHolder) view.getTag();
        }

        // Reads entry i with key i, which selectItem always stores, so the Boolean read there is
        // never null.
        if (selectionStates.get(i).get(i)) {
            viewHolder.hookImage.setVisibility(View.VISIBLE);
            viewHolder.languageText.setTextColor(context.getResources().getColor(R.color.main_pink));
        } else {
            viewHolder.hookImage.setVisibility(View.INVISIBLE);
            viewHolder.languageText.setTextColor(context.getResources().getColor(R.color.black));
        }
        viewHolder.languageText.setText(getLabel(i));
        return view;
    }

    public static class LanguageViewHolder {
        public ImageView hookImage;
        public TextView languageText;
    }
}
