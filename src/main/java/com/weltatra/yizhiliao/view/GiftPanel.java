/*
 * Shows the app-wide gift list as a four-column grid and forwards the position of each tap to one
 * optional listener, through a two-step default chain in the listener interface.
 */
package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.weltatra.yizhiliao.adapter.GiftAdapter;
import com.weltatra.yizhiliao.base.MyApplication;

/**
 * Grid of the gifts in MyApplication.gifts, four to a row. Tapping a gift tells the listener its
 * position in that list.
 */
public class GiftPanel extends GridView {

    private OnGiftSelectedListener onGiftSelectedListener;

    public GiftPanel(Context context) {
        super(context);
        setNumColumns(4);
        // The adapter gets MyApplication.gifts when the panel is built, so grid positions match
        // indices in that list.
        setAdapter(new GiftAdapter(context, MyApplication.gifts));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps are dropped, not queued.
                if (onGiftSelectedListener != null) {
                    onGiftSelectedListener.onGiftSelected(position);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnGiftSelectedListener(OnGiftSelectedListener listener) {
        this.onGiftSelectedListener = listener;
    }

    /**
     * The callers override one of the two methods, each under its own name. The panel calls
     * onGiftSelected, which by default hands the tap to onGiftClick.
     */
    public interface OnGiftSelectedListener {
        /**
         * A listener that overrides this one bypasses onGiftClick entirely.
         */
        default void onGiftSelected(int position) {
            onGiftClick(position);
        }

        /** End of the chain: a listener that overrides neither ignores the tap. */
        default void onGiftClick(int pos) {
        }
    }
}
