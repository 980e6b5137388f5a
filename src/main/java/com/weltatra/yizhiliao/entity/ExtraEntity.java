/*
 * Pairs an int message type with an extra string; the one-argument constructor starts extra as ""
 * rather than null.
 */
package com.weltatra.yizhiliao.entity;

public class ExtraEntity {

    private int messageType;
    private String extra;

    public ExtraEntity(int messageType) {
        this.messageType = messageType;
        this.extra = "";
    }

    public ExtraEntity(int messageType, String extra) {
        this.messageType = messageType;
        this.extra = extra;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * Turns each backslash-quote pair back into a plain quote, so a stored {\"k\":1} is returned
     * as {"k":1}; null gives "".
     */
    public String getExtra() {
        if (extra != null) {
            return extra.replace("\\\"", "\"");
        } else {
            return "";
        }
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
