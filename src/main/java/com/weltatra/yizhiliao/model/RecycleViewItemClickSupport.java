package com.weltatra.yizhiliao.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Item click and long-click listeners for a RecyclerView, which has none of its own. addTo gives
 * the one instance kept for a RecyclerView, so listeners set through separate addTo calls all
 * stay; removeFrom detaches it. The listeners get the row's adapter position.
 */
public class RecycleViewItemClickSupport {

    private static final Map<RecyclerView, RecycleViewItemClickSupport> attached = new WeakHashMap<>();

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
                return onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
            }
            return false;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    if (onItemClickListener != null) {
                        view.setOnClickListener(clickListener);
                    }
                    if (onItemLongClickListener != null) {
                        view.setOnLongClickListener(longClickListener);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // Rows keep their listeners while off screen; they are set again on attach.
                }
            };

    private RecycleViewItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static RecycleViewItemClickSupport addTo(RecyclerView view) {
        RecycleViewItemClickSupport support = attached.get(view);
        if (support == null) {
            support = new RecycleViewItemClickSupport(view);
            attached.put(view, support);
        }
        return support;
    }

    public static void removeFrom(RecyclerView view) {
        RecycleViewItemClickSupport support = attached.remove(view);
        if (support != null) {
            view.removeOnChildAttachStateChangeListener(support.attachListener);
        }
    }

    /** Rows already on screen get the listener now, later rows when they are attached. */
    public RecycleViewItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(clickListener);
        }
        return this;
    }

    public RecycleViewItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnLongClickListener(longClickListener);
        }
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }
}
