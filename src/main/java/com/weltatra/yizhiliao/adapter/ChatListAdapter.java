/*
 * Shows one row per chat record in a RecyclerView, with avatar, name, the last message or a
 * picture label, the formatted send time and an unread badge. onBindViewHolder reads the unread
 * count from ChatRecordDao and the peer profile from the SimpleBroadcasterDao cache. On a cache
 * miss it starts a BroadcasterInfoTask that requests the profile by uid, fills the row if it still
 * shows that uid, and saves the profile to the cache so later binds skip the request. Taps on the
 * avatar reach the OnChatClickListener with the chat's uid.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which is then held by
     * reference, so the caller owns its contents.
     */
    private List<ChatRecordModel> records = new ArrayList<ChatRecordModel>();
    private LayoutInflater inflater;
    private ChatActionListener actionListener;
    int avatarSize;

    public interface ChatActionListener {
    }

    public ChatListAdapter(Context context, List<ChatRecordModel> records) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.records = records;
        avatarSize = DensityUtil.dip2px(context, 60);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(inflater.inflate(R.layout.message_fg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ChatViewHolder, so this cast holds for every row.
        final ChatViewHolder viewHolder = (ChatViewHolder) holder;
        final ChatRecordModel record = records.get(position);
        // Avatar and name are reset first because the holder may be recycled from another chat,
        // and the profile below may arrive later or not at all.
        viewHolder.avatar.setImageResource(R.mipmap.point_org);
        viewHolder.name.setText("");
        String content = record.getLastContent();
        // The extra field holds JSON. When it parses and its message type is 2, the row shows the
        // picture label string instead of the stored text. A null extra or a failed parse keeps
        // the last content.
        if (record.getExtra() != null) {
            ExtraEntity extra = GsonUtils.fromJson3(record.getExtra(), ExtraEntity.class);
            if (extra != null) {
                if (extra.getMessageType() == 2) {
                    content = context.getString(R.string.pic);
                }
            }
        }
        viewHolder.content.setText(content);
        viewHolder.time.setText(AppUtils.formatChatTime(context, record.getSendTime()));

        // The count is queried on every bind, so the badge follows the stored unread count. For
        // example, 3 shows "3", while 0 hides the badge and resets its text.
        int count = ChatRecordDao.getInstance().countUnread(record.getUid());
        if (count > 0) {
            viewHolder.unreadLayout.setVisibility(View.VISIBLE);
            viewHolder.unreadCount.setText(count + "");
        } else {
            viewHolder.unreadCount.setText("0");
            viewHolder.unreadLayout.setVisibility(View.GONE);
        }

        //要不要显示发送状态
        viewHolder.sendState.setVisibility(View.GONE);
        viewHolder.avatar.setImageResource(R.mipmap.point_org);
        final String uid = record.getUid();
        // Marks the row's chat, so a late profile reply for an earlier chat leaves it alone.
        viewHolder.name.setTag(uid);
        // A cached profile fills the row at once. An empty portrait keeps the default avatar set
        // above.
        SimpleBroadcaster broadcaster = SimpleBroadcasterDao.getInstance().getByUid(uid);
        if (broadcaster != null) {
            viewHolder.name.setText(broadcaster.getNickname());
            if (!TextUtils.isEmpty(broadcaster.getPortrait()))
                ImageLoader.loadCircleImage(context, broadcaster.getPortrait(),
                        viewHolder.avatar);
        } else {
            // On a cache miss one request is sent per bind. The task gets an empty prompt and the
            // row's views so the reply can fill them.
            BroadcasterInfoTask task = new BroadcasterInfoTask(context, "");
            task.bindViews(viewHolder.avatar, viewHolder.name);
            task.execute(new String[]{ApiUrls.getAccountUrl(uid)});
        }


        // The listener field is read at click time, so a listener set after binding still takes
        // effect. The record is captured per bind.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onChatClick(record.getUid());
                }
            }
        });

    }

    /**
     * Keeps the new list by reference and does not redraw, so the caller must notify the adapter
     * after swapping.
     */
    public void setRecords(List<ChatRecordModel> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setOnChatActionListener(ChatActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Looks up the row's views once when the row is created, so binding needs no further lookups.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView unreadCount;
        private TextView name;
        private TextView content;
        private TextView time;
        private ImageView sendState;
        private LinearLayout chatLayout;
        private FrameLayout unreadLayout;

        public ChatViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatarImg);
            unreadCount = (TextView) itemView.findViewById(R.id.unReadCountTv);
            name = (TextView) itemView.findViewById(R.id.nameTv);
            content = (TextView) itemView.findViewById(R.id.contentTv);
            time = (TextView) itemView.findViewById(R.id.timeTv);
            sendState = (ImageView) itemView.findViewById(R.id.sendStateImg);

            chatLayout = (LinearLayout) itemView.findViewById(R.id.chatLayout);
            unreadLayout = (FrameLayout) itemView.findViewById(R.id.unReadLayout);
        }
    }

    /**
     * Fetches one profile for one row. bindViews must run before execute, because
     * parseServerResult writes to those views.
     */
    class BroadcasterInfoTask extends BaseAsyncTask {
        private ImageView avatarImage;
        private TextView nameText;

        public void bindViews(ImageView avatarImage, TextView nameText) {
            this.avatarImage = avatarImage;
            this.nameText = nameText;
        }

        public BroadcasterInfoTask(Context context, String loadingPrompt) {
            super(context, loadingPrompt);
        }

        @Override
        protected void parseServerResult(String result) {
            try {
                BroadcasterInfoResult bresult = GsonUtils
                        .fromJson3(result, BroadcasterInfoResult.class);
                // A result code of 0 means success. Any other code or a null parse leaves the
                // views unchanged, and so does a row rebound to another chat meanwhile.
                if (bresult != null && bresult.getResult() == 0) {
                    Broadcaster user = bresult.getData();
                    if (nameText.getTag().equals(user.getUid())) {
                        if (!TextUtils.isEmpty(user.getPortrait()))
                            ImageLoader.loadCircleImage(ChatListAdapter.this.context, user.getPortrait(),
                                    avatarImage);
                        nameText.setText(user.getNickname());
                    }

                    // This runs even when the row has moved on to another chat, so the profile is
                    // still cached for the next bind of that uid.
                    SimpleBroadcaster broadcaster = new SimpleBroadcaster();
                    broadcaster.setUid(user.getUid());
                    broadcaster.setNickname(user.getNickname());
                    broadcaster.setPortrait(user.getPortrait());
                    SimpleBroadcasterDao.getInstance().save(broadcaster);
                }
            } catch (Exception e) {
                // An exception from parsing or from missing fields is printed and swallowed, which
                // leaves the row with its defaults.
                e.printStackTrace();
            }
        }

        @Override
        protected int getRequestType() {
            return HTTP_GET;
        }
    }

    public interface OnChatClickListener {
        void onChatClick(String uid);
    }

    /**
     * Stays null until set, and while it is null avatar taps do nothing.
     */
    private OnChatClickListener clickListener;


    public void setOnChatClickListener(OnChatClickListener listener) {
        this.clickListener = listener;
    }
}
