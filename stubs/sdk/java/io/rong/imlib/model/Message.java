package io.rong.imlib.model;

/**
 * Stand-in for RongCloud's Message: one received message, its conversation type, the conversation's target id
 * (for a private message the other user's id) and its content.
 */
public class Message {
    /**
     * The SDK's Message also has getSenderUserId and a sent time; this one keeps only these three.
     */
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final MessageContent content;

    public Message(Conversation.ConversationType conversationType, String targetId, MessageContent content) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Message{" + conversationType + ", targetId='" + targetId + "', content=" + content + '}';
    }
}
