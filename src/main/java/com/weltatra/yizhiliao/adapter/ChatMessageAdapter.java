/*
 * Draws a chat conversation in a RecyclerView, using each record's chat type as the view type: 0
 * inflates a received row and 1 a sent row. Every bind first resets the recycled holder to default
 * visibility, text and listeners, then shapes the row from the record's extra string: empty means
 * a plain text bubble, "tag_chat_msg" a notice line, "tag_chat_robot" (received only) a plain
 * bubble, and anything else is parsed as JSON into ExtraEntity, whose message type selects a gift
 * (8), notice (10), image (2) or video (3) row. Timestamps are hidden when AppUtils.isWithinMinute
 * pairs a record with the one before it. Image, video and resend taps reach the listener set
 * through setListener by position.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; the constructor replaces this initial list, and getItemCount needs it to
     * be non-null.
     */
    private List<ChatRecord> records = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnMessageActionListener listener;

    public ChatMessageAdapter(Context context, List<ChatRecord> records) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.records = records;
    }


    /**
     * Only swaps the list; the caller must trigger a notify method for the rows to redraw.
     */
    public void setRecords(List<ChatRecord> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The chat type is returned unchanged, so it must be 0 or 1, the only view types
        // onCreateViewHolder builds.
        return records.get(position).getChatType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            return new ReceivedViewHolder(inflater.inflate(R.layout.row_received_message, parent, false));
        } else if (viewType == 1) {
            return new SentViewHolder(inflater.inflate(R.layout.row_sent_message, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatRecord msg = records.get(position);
        if (holder instanceof SentViewHolder) {
            SentViewHolder sentHolder = (SentViewHolder) holder;
            // Rows are recycled, so visibility, texts, listeners and any running spinner left by a
            // previous record are cleared before binding.
            resetSent(sentHolder);
            String extra = msg.getExtra();
            // An empty extra goes straight to bindSent for a text bubble, timestamp and send-state
            // indicator.
            if (TextUtils.isEmpty(extra)) {
                bindSent(sentHolder, position);
            } else {
                LogUtils.logError("msgExtra", extra);
                // The notice layout hides the bubble and content row and always shows the
                // formatted time, skipping the within-a-minute check that bindSentTime applies.
                if ("tag_chat_msg".equals(extra)) {
                    sentHolder.messageLayout.setVisibility(View.GONE);
                    sentHolder.msgContextLayout.setVisibility(View.GONE);
                    sentHolder.timestampText.setVisibility(View.VISIBLE);
                    sentHolder.descText.setVisibility(View.VISIBLE);
                    sentHolder.timestampText.setText(AppUtils.formatChatTime(context, msg.getLtime()));
                    sentHolder.descText.setText(msg.getMessage());
                } else {
                    // A non-empty extra other than "tag_chat_msg" shows extraText and typeImage,
                    // then bindSent hides them again and shows typeImage only for a gift.
                    sentHolder.extraText.setVisibility(View.VISIBLE);
                    sentHolder.typeImage.setVisibility(View.VISIBLE);
                    bindSent(sentHolder, position);
                }
            }


        } else if (holder instanceof ReceivedViewHolder) {
            ReceivedViewHolder received = (ReceivedViewHolder) holder;
            resetReceived(received);
            String extra = msg.getExtra();
            // Plain received text: the time rule applies and the content row is shown with the
            // picture hidden.
            if (TextUtils.isEmpty(extra)) {
                bindReceivedTime(received, position);
                received.msgContextLayout.setVisibility(View.VISIBLE);
                received.contentText.setText(msg.getMessage());
                received.picImage.setVisibility(View.GONE);
            } else if (extra.equals("tag_chat_robot")) {
                bindReceivedTime(received, position);
                received.contentText.setText(msg.getMessage());
            } else {
                String msgExtra = msg.getExtra();
                // Reached only for a non-empty extra other than "tag_chat_robot"; "tag_chat_msg"
                // becomes a notice line as on the sent side.
                if ("tag_chat_msg".equals(msgExtra)) {
                    bindReceivedText(received, position);
                } else {
                    // Any other extra is read as ExtraEntity JSON; when that yields null, the row
                    // stays the plain text bubble set up below.
                    ExtraEntity entity = GsonUtils.fromJson3(msgExtra, ExtraEntity.class);


                    // Defaults for every message type are set before the switch, which only
                    // overrides them, so types without a case keep a text bubble.
                    bindReceivedTime(received, position);
                    received.contentText.setText(msg.getMessage());
                    received.picImage.setVisibility(View.GONE);
                    received.videoIcon.setVisibility(View.GONE);
                    if (entity != null) {
                        int msgtype = entity.getMessageType();
                        switch (msgtype) {
                            // A type-10 notice still follows the within-a-minute timestamp rule,
                            // unlike the "tag_chat_msg" notice, which always shows the time.
                            case 10:
                                received.descText.setVisibility(View.VISIBLE);
                                received.descText.setText(msg.getMessage());
                                received.msgContextLayout.setVisibility(View.GONE);
                                break;
                            // Gift: the bundled gift icon shows first, and any non-empty extra
                            // other than "gift" is loaded with Glide as the image source in its
                            // place.
                            case 8:

                                received.typeImage.setVisibility(View.VISIBLE);

                                received.typeImage.setImageResource(R.mipmap.icon_message_gift);

                                if (!TextUtils.isEmpty(entity.getExtra()) && !entity.getExtra().equals("gift")) {
                                    Glide.with(context).load(entity.getExtra()).into(received.typeImage);
                                }
                                break;
                            // Image: the message text itself is the image source, and picImage
                            // takes the place of the bubble.
                            case 2:
                                received.picImage.setVisibility(View.VISIBLE);
                                received.messageLayout.setVisibility(View.GONE);
                                ImageLoader.loadAvatar(context, msg.getMessage()
                                        , 4, received.picImage, R.mipmap.no_photo_img);
                                // The tap reports the position captured at bind time; the listener
                                // field is read at tap time, so a listener set later still
                                // receives it.
                                received.picImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (listener != null) {
                                            listener.onImageClick(position);
                                        }
                                    }
                                });
                                break;
                            // Video: the entity's own extra holds a nested JSON object that is
                            // parsed into MediaEntity for the cover image.
                            case 3:
                                received.picImage.setVisibility(View.VISIBLE);
                                received.messageLayout.setVisibility(View.GONE);
                                received.videoIcon.setVisibility(View.VISIBLE);

                                LogUtils.logError("entity 接收", entity.getExtra());
                                MediaEntity media = GsonUtils.fromJson3(entity.getExtra(), MediaEntity.class);

                                // The cover loads only when the media entity parses.
                                if (media != null) {
                                    ImageLoader.loadAvatar(context, media.getCover()
                                            , 4, received.picImage, R.mipmap.no_photo_img);
                                }
                                received.picImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (listener != null) {
                                            listener.onVideoClick(position);
                                        }
                                    }
                                });

                                break;
                        }
                    }
                }


            }
        }
    }


    /**
     * Puts a recycled received holder back to defaults: extra views, picture and video icon
     * hidden, timestamp, content row and bubble shown, texts and the bubble click listener cleared.
     */
    private void resetReceived(ReceivedViewHolder holder) {
        holder.typeImage.setVisibility(View.GONE);
        holder.extraText.setVisibility(View.GONE);
        holder.descText.setVisibility(View.GONE);
        holder.picImage.setVisibility(View.GONE);
        holder.videoIcon.setVisibility(View.GONE);
        holder.msgContextLayout.setVisibility(View.VISIBLE);


        holder.timestampText.setVisibility(View.VISIBLE);

        holder.messageLayout.setVisibility(View.VISIBLE);
        holder.messageLayout.setOnClickListener(null);
        holder.timestampText.setText("");
        holder.contentText.setText("");
    }


    /**
     * Position 0 always gets a formatted time and keeps the visibility set by the reset; later
     * rows hide the time when isWithinMinute pairs their ltime with the previous record's,
     * whichever side that record is on.
     */
    private void bindReceivedTime(ReceivedViewHolder holder, int position) {
        ChatRecord msg = records.get(position);
        if (position != 0) {
            ChatRecord lastMsg = records.get(position - 1);
            if (AppUtils.isWithinMinute(msg.getLtime(), lastMsg.getLtime())) {
                holder.timestampText.setVisibility(View.GONE);
            } else {
                holder.timestampText.setVisibility(View.VISIBLE);
                holder.timestampText.setText(AppUtils.formatChatTime(context, msg.getLtime()));
            }
        } else {
            holder.timestampText.setText(AppUtils.formatChatTime(context, msg.getLtime()));
        }
    }


    /**
     * Notice layout for received rows: bubble and content row hidden, the description holding the
     * message, and a timestamp that is always shown.
     */
    private void bindReceivedText(ReceivedViewHolder holder, int position) {
        ChatRecord msg = records.get(position);
        holder.messageLayout.setVisibility(View.GONE);
        holder.timestampText.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.msgContextLayout.setVisibility(View.GONE);
        holder.timestampText.setText(AppUtils.formatChatTime(context, msg.getLtime()));
        holder.descText.setText(msg.getMessage());
    }

    /**
     * Restores a recycled sent row: bubble, content row, timestamp and send indicator shown;
     * description, extra text and type icon hidden; texts and the indicator's click listener
     * cleared.
     */
    private void resetSent(SentViewHolder holder) {
        holder.msgContextLayout.setVisibility(View.VISIBLE);
        holder.messageLayout.setVisibility(View.VISIBLE);
        holder.timestampText.setVisibility(View.VISIBLE);
        holder.sendStateImage.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.GONE);
        holder.extraText.setVisibility(View.GONE);
        holder.typeImage.setVisibility(View.GONE);
        holder.contentText.setText("");
        holder.timestampText.setText("");
        holder.sendStateImage.setOnClickListener(null);
        // clearAnimation does not stop the send-state spinner, so it is cancelled here.
        if (holder.spinAnimator != null) {
            holder.spinAnimator.cancel();
            holder.spinAnimator = null;
            holder.sendStateImage.setRotation(0f);
        }
    }

    /**
     * Builds a sent bubble: hides picture, video icon, type icon and extra text, parses the extra
     * as ExtraEntity to pick a gift, notice, image or video layout, then applies the time rule and
     * the send-state indicator, in that order.
     */
    private void bindSent(SentViewHolder holder, int position) {
        ChatRecord msg = records.get(position);
        holder.picImage.setVisibility(View.GONE);
        holder.videoIcon.setVisibility(View.GONE);
        holder.typeImage.setVisibility(View.GONE);
        holder.extraText.setVisibility(View.GONE);
        // A null entity skips the switch and leaves a plain text bubble with the message as its
        // content.
        ExtraEntity entity = GsonUtils.fromJson3(msg.getExtra(), ExtraEntity.class);
        holder.picImage.setVisibility(View.GONE);
        holder.messageLayout.setVisibility(View.VISIBLE);
        holder.contentText.setText(msg.getMessage());
        if (entity != null) {
            int msgtype = entity.getMessageType();
            switch (msgtype) {
                // Gift: unlike the received side, only a null extra is excluded, so an empty
                // string is also passed to Glide.
                case 8:

                    holder.typeImage.setVisibility(View.VISIBLE);

                    holder.extraText.setVisibility(View.GONE);
                    holder.typeImage.setImageResource(R.mipmap.icon_message_gift);

                    if (entity.getExtra() != null && !entity.getExtra().equals("gift")) {
                        Glide.with(context).load(entity.getExtra()).into(holder.typeImage);
                    }
                    break;

                // Notice: the description replaces the content row, while the timestamp rule from
                // bindSentTime still applies.
                case 10:
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.descText.setText(msg.getMessage());
                    holder.msgContextLayout.setVisibility(View.GONE);
                    break;
                // Image: the message is the image source and is loaded only when non-null; the
                // picture replaces the bubble.
                case 2:
                    holder.picImage.setVisibility(View.VISIBLE);
                    holder.messageLayout.setVisibility(View.GONE);
                    LogUtils.logError("img", msg.getMessageID());
                    LogUtils.logError("img", msg.toString() + msg.getMessageID());
                    if (msg.getMessage() != null) {
                        ImageLoader.loadAvatar(context, msg.getMessage()
                                , 4, holder.picImage, R.mipmap.no_photo_img);
                    }
                    holder.picImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onImageClick(position);
                            }
                        }
                    });
                    break;
                // Video: the cover comes from the MediaEntity parsed out of the entity's extra and
                // loads only when both the message and that parse are non-null.
                case 3:
                    holder.picImage.setVisibility(View.VISIBLE);
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    LogUtils.logError("video发送 ", entity.getExtra());

                    MediaEntity media = GsonUtils.fromJson3(entity.getExtra(), MediaEntity.class);

                    if (msg.getMessage() != null && media != null) {
                        ImageLoader.loadAvatar(context, media.getCover()
                                , 4, holder.picImage, R.mipmap.no_photo_img);
                    }
                    holder.picImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onVideoClick(position);
                            }
                        }
                    });

                    break;
            }
        }

        bindSentTime(holder, position);
        // Send state 0 hides the indicator, 1 shows the error icon and makes it a resend button, 2
        // shows the progress icon spinning; any other value leaves the indicator visible as
        // resetSent set it.
        if (msg.getSendState() == 0) {
            holder.sendStateImage.setOnClickListener(null);
            holder.sendStateImage.clearAnimation();
            holder.sendStateImage.setVisibility(View.GONE);
        } else if (msg.getSendState() == 1) {
            holder.sendStateImage.setVisibility(View.VISIBLE);
            holder.sendStateImage.clearAnimation();
            holder.sendStateImage.setBackgroundResource(R.mipmap.icon_send_error);
            holder.sendStateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResendClick(position);
                    }
                }
            });
        } else if (msg.getSendState() == 2) {
            holder.sendStateImage.setVisibility(View.VISIBLE);
            holder.sendStateImage.setBackgroundResource(R.mipmap.send_ing);
            // The animator is kept on the holder so resetSent can cancel it when the row is
            // rebound; otherwise the endless spin would carry over to another record.
            holder.spinAnimator = startSpin(holder.sendStateImage);
            holder.sendStateImage.setOnClickListener(null);
        }
    }

    /**
     * Same rule as bindReceivedTime: position 0 always gets a time, and later rows hide it when
     * isWithinMinute matches the previous record.
     */
    private void bindSentTime(SentViewHolder holder, int position) {
        ChatRecord msg = records.get(position);
        if (position != 0) {
            ChatRecord lastMsg = records.get(position - 1);
            if (AppUtils.isWithinMinute(msg.getLtime(), lastMsg.getLtime())) {
                holder.timestampText.setVisibility(View.GONE);
            } else {
                holder.timestampText.setVisibility(View.VISIBLE);
                holder.timestampText.setText(AppUtils.formatChatTime(context, msg.getLtime()));
            }
        } else {
            holder.timestampText.setText(AppUtils.formatChatTime(context, msg.getLtime()));
        }
    }

    /**
     * Rotates the view from 0 to 360 degrees every 500 ms, repeating until cancelled; the returned
     * animator is the only handle for stopping it.
     */
    private com.nineoldandroids.animation.ObjectAnimator startSpin(View view) {
        com.nineoldandroids.animation.ObjectAnimator rotationAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0F, 360.0F});
        rotationAnimation.setRepeatCount(Animation.INFINITE);
        rotationAnimation.setDuration(500);
        rotationAnimation.start();
        return rotationAnimation;
    }

    public void setListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up each view of a received row once, so binds avoid repeated findViewById calls.
     */
    public static class ReceivedViewHolder extends RecyclerView.ViewHolder {
        private TextView timestampText;
        private TextView contentText;
        private LinearLayout messageLayout;
        private TextView descText;
        private ImageView typeImage;
        private TextView extraText;
        private ImageView picImage;
        private LinearLayout msgContextLayout;
        private ImageView videoIcon;

        public ReceivedViewHolder(View itemView) {
            super(itemView);
            timestampText = (TextView) itemView.findViewById(R.id.timestamp);
            contentText = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            descText = (TextView) itemView.findViewById(R.id.descTv);
            msgContextLayout = (LinearLayout) itemView.findViewById(R.id.ly_msg_context);
            messageLayout = (LinearLayout) itemView.findViewById(R.id.messageLayout);
            typeImage = (ImageView) itemView.findViewById(R.id.typeImg);
            extraText = (TextView) itemView.findViewById(R.id.tv_extraTv);
            picImage = (ImageView) itemView.findViewById(R.id.img_pic);
            videoIcon = (ImageView) itemView.findViewById(R.id.iconVideo);
        }


    }

    /**
     * The sent row adds the send-state indicator and the animator that spins it.
     */
    public static class SentViewHolder extends RecyclerView.ViewHolder {
        private TextView timestampText;
        private TextView contentText;
        private ImageView sendStateImage;
        private LinearLayout messageLayout;
        private TextView descText;
        private ImageView typeImage;
        private TextView extraText;
        private ImageView picImage;
        private LinearLayout msgContextLayout;
        private ImageView videoIcon;
        /**
         * Non-null only while a spin started by bindSent has not yet been cancelled by resetSent.
         */
        private com.nineoldandroids.animation.ObjectAnimator spinAnimator;

        public SentViewHolder(View view) {
            super(view);
            timestampText = (TextView) view.findViewById(R.id.timestamp);
            contentText = (TextView) view.findViewById(R.id.tv_chatcontent);
            sendStateImage = (ImageView) view.findViewById(R.id.sendStateImg);
            descText = (TextView) view.findViewById(R.id.descTv);
            messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
            msgContextLayout = (LinearLayout) view.findViewById(R.id.ly_msg_context);
            typeImage = (ImageView) view.findViewById(R.id.typeImg);
            extraText = (TextView) view.findViewById(R.id.tv_extraTv);
            picImage = (ImageView) view.findViewById(R.id.img_pic);
            videoIcon = (ImageView) view.findViewById(R.id.iconVideo);
        }
    }


    /**
     * Receives taps with the adapter position that was current when the row was bound.
     */
    public interface OnMessageActionListener {
        void onImageClick(int pos);

        void onVideoClick(int pos);

        void onResendClick(int pos);
    }


}
