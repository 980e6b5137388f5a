/*
 * Shows search results as user rows with portrait, nickname and an "ID:" line built from the uid.
 * Message and video taps go through the listener interfaces declared in HomeAdapter, with the
 * user's uid and nickname. The user list is held by reference and replaced through setUsers.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.User;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<User> users = new ArrayList<User>();
    private LayoutInflater inflater;
    private int avatarSize;

    public SearchAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
        this.inflater = LayoutInflater.from(context);
        avatarSize = DensityUtil.dip2px(context, 60);
    }

    /**
     * Does not redraw, so the caller must notify the adapter after swapping lists.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserViewHolder userHolder = (UserViewHolder) holder;
        final User user = users.get(position);
        // Null entries are left unbound.
        if (user != null) {
            // The fallback image clears any avatar a recycled row may still show.
            if (!TextUtils.isEmpty(user.getPortrait())) {
                ImageLoader.loadCircleImage(context, user.getPortrait(), userHolder.avatar);
            } else {
                userHolder.avatar.setImageResource(R.mipmap.point_org);
            }
            userHolder.name.setText(user.getNickname());
            // The uid is appended as-is, so uid 1024 shows "ID:1024".
            userHolder.content.setText("ID:" + user.getUid());

            // Listeners are rebuilt on each bind and read the adapter's fields at click time, so a
            // tap does nothing while no listener is set.
            userHolder.btnMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageListener != null) {
                        messageListener.onMessageClick(user.getUid(), user.getNickname());
                    }
                }
            });

            userHolder.btnVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoListener != null) {
                        videoListener.onVideoClick(user.getUid(), user.getNickname());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView name;
        private TextView content;
        private ImageView btnMsg;
        private ImageView btnVideo;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatarImg);
            name = (TextView) itemView.findViewById(R.id.nameTv);
            content = (TextView) itemView.findViewById(R.id.contentTv);
            btnMsg = (ImageView) itemView.findViewById(R.id.btn_msg);
            btnVideo = (ImageView) itemView.findViewById(R.id.btn_video);
        }
    }

    /**
     * Both stay null until set.
     */
    private HomeAdapter.OnMessageClickListener messageListener;
    private HomeAdapter.OnVideoClickListener videoListener;

    public void setOnMessageClickListener(HomeAdapter.OnMessageClickListener listener) {
        this.messageListener = listener;
    }

    public void setOnVideoClickListener(HomeAdapter.OnVideoClickListener listener) {
        this.videoListener = listener;
    }
}
