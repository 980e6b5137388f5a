/*
 * Connects to the RongCloud IM service and turns incoming private messages into local chat
 * records, then tells every registered Android Handler about them. connect stores the application
 * context and installs the static receive listener before connecting. The listener dispatches on
 * the exact content class (text, gift, image or video) and uses buildExtraKey and
 * stripLocalePrefix to derive the record's key and peer id. Gift messages are also saved through
 * MessageFactory and announced with a broadcast. Handlers are added and removed by UI code and
 * receive a what=5 message carrying the original Rong message.
 */
package com.weltatra.yizhiliao.rongcloud;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.rongcloud.ui.message.BaseMsgView;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.VideoMessage;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.MessageFactory;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All state is static, so there is one client, one current user and one handler list per process.
 * setCurrentUser must run before buildExtraKey is called with a non-zero chatType.
 */
public class RongMessageHub {
    public static RongIMClient client;
    public static final String[] locales = {"id-id","id-id","ar-sa","vn-am"};
    public static int status = 1;
    private static UserInfo currentUser;

    private static HashMap<Class<? extends MessageContent>, Class<? extends BaseMsgView>> messageViewMap = new HashMap<>();

    private static ArrayList<Handler> handlers = new ArrayList<>();

    private static Context context;

    /**
     * Shared by every connection, because connect installs this one static instance.
     */
    private static RongIMClient.OnReceiveMessageListener messageListener = new RongIMClient.OnReceiveMessageListener() {
        /**
         * 收到消息的处理。
         *
         * @param message 收到的消息实体。
         * @param left    剩余未拉取消息数目。
         * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
         */
        @Override
        public boolean onReceived(Message message, int left) {
            LogUtils.logInfo("rongmsg","msgtype:0"+message.toString());
            // Chat-room messages are neither recorded nor forwarded to handlers.
            if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                return false;
            } else if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                ChatRecord chatRecord = null;
                // The content class is compared with ==, so only these exact classes match and a
                // subclass of any of them falls through with chatRecord still null.
                if (message.getContent().getClass() == TextMessage.class) {
                    chatRecord = MessageFactory.createChatRecordFromText(
                            ((TextMessage) message.getContent()).getContent(),
                            buildExtraKey(0, message), stripLocalePrefix(message.getTargetId()));
                } else if (message.getContent().getClass() == GiftMessage.class) {
                    GiftMessage giftMessage = (GiftMessage) message.getContent();
                    LogUtils.logInfo("rongmsg","融云礼物消息|"+ giftMessage.getContent());
                    // The recipient text is built from the localized recv_gift_message resource
                    // with the gift's content filled in; this uses the context set in connect, so
                    // connect must have run first.
                    MessageBase messageBase = MessageFactory.createGiftMessage(
                            context.getString(R.string.recv_gift_message, giftMessage.getContent()), giftMessage.getImageUrl(), buildExtraKey(0, message));
                    chatRecord = MessageFactory.saveAndSend(stripLocalePrefix(message.getTargetId()), messageBase, 0, false);
                    // The broadcast fires only when saveAndSend returned a record; its gift id
                    // travels as a String under the "intend_data" extra.
                    if(chatRecord!=null){
                        Intent intent = new Intent();
                        intent.putExtra("intend_data", String.valueOf(giftMessage.getGiftId()));
                        intent.setAction("gift_broadcast");
                        context.sendBroadcast(intent);
                    }
                } else if (message.getContent().getClass() == ImageMessage.class) {
                    chatRecord = MessageFactory.createChatRecordFromImage(
                            ((ImageMessage) message.getContent()).getRemoteUri().toString(),
                            buildExtraKey(0, message), stripLocalePrefix(message.getTargetId()));
                } else if(message.getContent().getClass() == VideoMessage.class){
                    chatRecord = MessageFactory.createChatRecordFromVideo(
                            (VideoMessage) message.getContent(),
                            buildExtraKey(0, message), stripLocalePrefix(message.getTargetId()));
                }
                // Handlers are notified only when one of the four branches above produced a
                // record, so unsupported content types stay silent.
                if (chatRecord != null)
                    RongMessageHub.notifyHandlers(5, message);
                // Private messages also return false after being recorded, so the SDK still
                // applies its default ringtone and notification handling.
                return false;
            }
            return false;
        }
    };

    /**
     * 生成消息的附加键：chatType 为 0 时用对方 id，否则用当前用户 id，后接下划线和消息自带的附加字段。
     *
     * @param chatType 0 表示对方发来的消息
     * @param message 融云消息
     * @return 附加键，不支持的消息类型返回空串
     */
    public static String buildExtraKey(int chatType, Message message) {
        // The prefix is built before the type check, so an unsupported type still needs a valid
        // target id or current user. Example: target "ab-cd42" with a text extra "x" gives "42_x".
        String key = chatType == 0 ? stripLocalePrefix(message.getTargetId()) + "_" : stripLocalePrefix(currentUser.getUserId()) + "_";
        if (message.getContent().getClass() == TextMessage.class) {
            return key + ((TextMessage) message.getContent()).getExtra();
        } else if (message.getContent().getClass() == GiftMessage.class) {
            // Gift and video messages are keyed by their sendTime string; text and image messages
            // use their extra field instead.
            return key + ((GiftMessage) message.getContent()).getSendTime();
        }else if (message.getContent().getClass() == ImageMessage.class) {
            return key + ((ImageMessage) message.getContent()).getExtra();
        }else if (message.getContent().getClass() == VideoMessage.class) {
            return key + ((VideoMessage) message.getContent()).getSendTime();
        }
        return "";
    }

    /**
     * Drops the first five characters of an id that contains a dash and is longer than five
     * characters, so "ab-cd42" becomes "42". Any other id, such as "42" or "ab-cd", yields an
     * empty string.
     */
    public static String stripLocalePrefix(String targetId) {
        if (targetId.contains("-") && targetId.length() > 5) {
            return targetId.substring(5);
        } else {
            return "";
        }
    }

    public static void setCurrentUser(UserInfo currentUser) {
        RongMessageHub.currentUser = currentUser;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        // The context is stored before the listener is installed, because the listener needs it to
        // load strings and send broadcasts.
        context = MyApplication.getInstance();
        RongIMClient.setOnReceiveMessageListener(messageListener);
        // The connection result is kept in the static client field for other code to use.
        client = RongIMClient.connect(token, callback);
    }

    public static void addHandler(Handler handler) {
        // Duplicate registrations are ignored, so each handler gets at most one message per event.
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public static void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    private static void notifyHandlers(int type, Object data) {
        for (Handler handler : handlers) {
            // A fresh Message is obtained for every handler, because a single Message instance
            // cannot be queued on more than one handler.
            android.os.Message message = android.os.Message.obtain();
            message.what = type;
            message.obj = data;
            handler.sendMessage(message);
        }
    }
}
