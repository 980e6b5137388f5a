package io.rong.imlib.model;

/**
 * Stand-in for RongCloud's Conversation; only its type is used.
 */
public class Conversation {
    /**
     * The SDK's enum has more types, GROUP among them.
     */
    public enum ConversationType {
        PRIVATE,
        CHATROOM
    }
}
