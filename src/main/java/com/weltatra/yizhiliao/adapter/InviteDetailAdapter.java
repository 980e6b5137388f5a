/*
 * Lists invite events in a RecyclerView with one row per InviteDetailEntity, showing an avatar,
 * nickname, a description line, a score and the formatted creation time. The description text and
 * its colour depend on the entry's category. setInviteDetails swaps the list by reference without
 * notifying, so a notify call must follow for the change to show.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.InviteDetailEntity;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InviteDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<InviteDetailEntity> inviteDetails = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private int avatarSize;

    public InviteDetailAdapter(Context context, List<InviteDetailEntity> inviteDetails) {
        this.context = context;
        this.inviteDetails = inviteDetails;
        inflater = LayoutInflater.from(context);
        avatarSize = DensityUtil.dip2px(context, 60.0F);
    }

    public void setInviteDetails(List<InviteDetailEntity> inviteDetails) {
        this.inviteDetails = inviteDetails;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row layout exists, so viewType is ignored.
        return new InviteViewHolder(inflater.inflate(R.layout.invite_detal_item, parent, false));
    }

    /**
     * The annotation marks the method as needing API 23 for lint checks; it adds no check at run
     * time.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InviteViewHolder viewHolder = (InviteViewHolder) holder;
        InviteDetailEntity inviteDetailEntity = inviteDetails.get(position);
        // A null entry is skipped and its row is left as it was.
        if (inviteDetailEntity != null) {
            // A present portrait is drawn as a circle; otherwise the point_org mipmap is loaded,
            // which also replaces any image left on a recycled row.
            if(!TextUtils.isEmpty(inviteDetailEntity.getPortrait())) {
                ImageLoader.loadCircleImage(context, inviteDetailEntity.getPortrait(), viewHolder.avatarImage);
            }else{
                Glide.with(context)
                        .load(R.mipmap.point_org)
                        .into(viewHolder.avatarImage);
            }
            // Category 0 fills the invite_registered format with the nickname in black2. Any other
            // category fills invite_charged with the nickname and the value as text, in pink3.
            if (inviteDetailEntity.getCategoryId() == 0) {
                String registered = String.format(context.getString(R.string.invite_registered), inviteDetailEntity.getNickname());
                viewHolder.contentText.setText(registered);
                viewHolder.contentText.setTextColor(context.getResources().getColor(R.color.black2));
            } else {
                String forInvited = String.format(context.getString(R.string.invite_charged), inviteDetailEntity.getNickname(), inviteDetailEntity.getValue() + "");
                viewHolder.contentText.setText(forInvited);
                viewHolder.contentText.setTextColor(context.getResources().getColor(R.color.pink3));
            }
            viewHolder.nameText.setText(inviteDetailEntity.getNickname());
            viewHolder.candyCountText.setText(inviteDetailEntity.getScore() + "");
            // createdAt is rendered by AppUtils.formatTime with a full date and time pattern.
            viewHolder.timeText.setText(AppUtils.formatTime("yyyy-MM-dd HH:mm:ss", inviteDetailEntity.getCreatedAt()));
        }
    }

    @Override
    public int getItemCount() {
        return inviteDetails.size();
    }

    /**
     * Looks up the five child views once when the row is created.
     */
    public static class InviteViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage;
        private TextView nameText;
        private TextView contentText;
        private TextView timeText;
        private TextView candyCountText;

        public InviteViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatarImg);
            nameText = (TextView) itemView.findViewById(R.id.nameTv);
            contentText = (TextView) itemView.findViewById(R.id.contentTv);
            timeText = (TextView) itemView.findViewById(R.id.timeTv);
            candyCountText = (TextView) itemView.findViewById(R.id.CandyCountTv);
        }
    }
}
