/*
 * Signalling message body. The constructor sets id, content and time; type, image, event, extend
 * and request are optional and set afterwards. Of the constructor values, only content can change
 * later.
 */
package com.weltatra.yizhiliao.entity;

/**
 * The body of a signalling message, carried inside Message.
 */
public class MessageBase {

    /**
     * There is no setter, so an id stays with its object for its whole lifetime.
     */
    private String messageID;
    private String content;
    /**
     * Milliseconds.
     */
    private long time;
    /**
     * type stays 0 unless setType is called, so an unset type reads the same as type 0.
     */
    private int type;
    private String image;
    /**
     * "video" or "gift".
     */
    private String event;
    /**
     * extend and request are free text, with no format given here.
     */
    private String extend;
    private String request;

    public MessageBase(String messageID, String content, long time) {
        this.messageID = messageID;
        this.content = content;
        this.time = time;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
