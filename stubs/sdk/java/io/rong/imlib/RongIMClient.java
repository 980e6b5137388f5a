package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for RongCloud's RongIMClient (IM cloud). Every client in the process shares one hub that plays the
 * cloud.
 * Token format (this stand-in's own): "rong-" followed by the user id, e.g. "rong-id-id1001" connects user
 * "id-id1001". connect hands that user id (a String) to ConnectCallback.onSuccess; a null or empty token gives
 * onError(PARAMETER_ERROR), any other token onTokenIncorrect.
 * A connected client's sendMessage hands a message to the hub: it reaches the receive listener as a Message
 * whose target id is the sender's user id. Messages to a user who is not connected wait and are received when
 * that user connects, with left counting those still to come. The listener is process-wide, like the SDK's
 * one client per process; a test plays the peer with a second connect and its sendMessage. A custom message
 * type reaches the listener as the SDK decodes it, rebuilt from its encoded bytes.
 * Callbacks are posted to the main looper, never run inside the call.
 */
public class RongIMClient {

    private static final String TOKEN_PREFIX = "rong-";

    public enum ErrorCode {
        PARAMETER_ERROR
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static abstract class ConnectCallback {
        /**
         * userId is the connected user's id, a String.
         */
        public abstract void onSuccess(Object userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    /** Connected user id to its client, and the messages waiting for users who are not connected. */
    private static final Map<String, RongIMClient> connected = new HashMap<>();
    private static final Map<String, List<Message>> waiting = new HashMap<>();
    private static volatile OnReceiveMessageListener receiveListener;

    private final String userId;

    private RongIMClient(String userId) {
        this.userId = userId;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = token != null && token.startsWith(TOKEN_PREFIX)
                && token.length() > TOKEN_PREFIX.length()
                ? new RongIMClient(token.substring(TOKEN_PREFIX.length())) : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    callback.onError(ErrorCode.PARAMETER_ERROR);
                    return;
                }
                if (client == null) {
                    callback.onTokenIncorrect();
                    return;
                }
                List<Message> queued;
                synchronized (connected) {
                    connected.put(client.userId, client);
                    queued = waiting.remove(client.userId);
                }
                callback.onSuccess(client.userId);
                if (queued != null) {
                    for (int i = 0; i < queued.size(); i++) {
                        receive(queued.get(i), queued.size() - 1 - i);
                    }
                }
            }
        });
        return client;
    }

    /**
     * Sends content from this client's user to the user targetId.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        final Message message = new Message(type, userId, content);
        synchronized (connected) {
            if (!connected.containsKey(targetId)) {
                List<Message> queue = waiting.get(targetId);
                if (queue == null) {
                    queue = new ArrayList<>();
                    waiting.put(targetId, queue);
                }
                queue.add(message);
                return message;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                receive(message, 0);
            }
        });
        return message;
    }

    private static void receive(Message message, int left) {
        OnReceiveMessageListener listener = receiveListener;
        if (listener != null) {
            listener.onReceived(new Message(message.getConversationType(), message.getTargetId(),
                    decode(message.getContent())), left);
        }
    }

    /**
     * As the SDK decodes a received message: a custom type (one with a MessageTag) is rebuilt from its encoded
     * bytes through its public byte[] constructor; the built-in types pass as they are.
     */
    private static MessageContent decode(MessageContent content) {
        // Built-in types reach the listener as the very object the sender passed, not as a copy
        // decoded from the wire as the SDK delivers them, so changes made to it after sending show
        // on both sides.
        if (!content.getClass().isAnnotationPresent(MessageTag.class)) {
            return content;
        }
        try {
            return content.getClass().getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(content.getClass().getName() + " has no public byte[] constructor", e);
        }
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
