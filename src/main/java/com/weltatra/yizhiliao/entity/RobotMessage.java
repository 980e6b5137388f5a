/*
 * One scripted chat message: sender id, text and creation time. createdAt is text, so it must be
 * parsed before times are compared or sorted.
 */
package com.weltatra.yizhiliao.entity;

public class RobotMessage {

    private String senderId;
    private String text;
    /**
     * Milliseconds as a numeric string.
     */
    private String createdAt;

    public String getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
