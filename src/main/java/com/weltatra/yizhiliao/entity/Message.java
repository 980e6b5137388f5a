/*
 * The constructor fixes the body, and there is no setter, so a different body needs a new Message.
 */
package com.weltatra.yizhiliao.entity;

/**
 * Envelope of a signalling message: {"message": {...}}.
 */
public class Message {

    private MessageBase message;

    public Message(MessageBase message) {
        this.message = message;
    }

    public MessageBase getMessage() {
        return message;
    }
}
