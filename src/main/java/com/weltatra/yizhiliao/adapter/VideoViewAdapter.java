/*
 * RecyclerView adapter where each page shows one SurfaceView at full screen size. Each list
 * element maps user ids to surfaces, and only the entry for the uid given at construction is used.
 * Binding detaches that surface from any earlier parent and adds it at index 0 of the page's
 * container, sized to the screen width and height.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.util.AppUtil;

import io.agora.openvcall.ui.VideoViewAdapterUtil;

import java.util.HashMap;
import java.util.List;

public class VideoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Every map must hold an entry for uid, or onBindViewHolder throws NullPointerException when
     * it calls setZOrderOnTop.
     */
    private List<HashMap<Integer, SurfaceView>> surfaceViews;
    private Context context;
    private int uid;
    private int viewWidth;
    private int viewHeight;

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;

        public VideoViewHolder(View view) {
            super(view);
            container = (FrameLayout) view.findViewById(R.id.video_view_container);
        }
    }

    public VideoViewAdapter(Context context, List<HashMap<Integer, SurfaceView>> surfaceViews, int uid) {
        this.context = context;
        this.surfaceViews = surfaceViews;
        inflater = LayoutInflater.from(context);
        this.uid = uid;
        viewWidth= AppUtil.getInstance().screenWidth;
        viewHeight= AppUtil.getInstance().screenHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewAdapter.VideoViewHolder(inflater.inflate(R.layout.video_view_container,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SurfaceView surfaceView=surfaceViews.get(position).get(uid);
        // Both z-order flags are cleared so the surface is drawn behind the window's normal views
        // rather than over them.
        surfaceView.setZOrderOnTop(false);
        surfaceView.setZOrderMediaOverlay(false);
        // A holder rebound to another page still holds that page's surface, so it is removed first.
        // stripView runs before addView, which throws IllegalStateException for a view that already
        // has a parent.
        ((VideoViewAdapter.VideoViewHolder)holder).container.removeAllViews();
        VideoViewAdapterUtil.stripView(surfaceView);
        ((VideoViewAdapter.VideoViewHolder)holder).container.addView(surfaceView,0,new FrameLayout.LayoutParams(viewWidth,viewHeight));
    }

    @Override
    public int getItemCount() {
        // One page per map in the list.
        return surfaceViews.size();
    }

}
