/*
 * Holds the newest chat message shown for one conversation in the home list: message id, its text,
 * an extra tag, the other party's id, send time and unread count, with plain getters and setters
 * and a debug toString.
 */
package com.weltatra.yizhiliao.model;

/**
 * 首页列表中最新一条聊天记录相关信息
 */
public class ChatRecordModel {
    private String msgid;//消息ID
    private String lastContent;//最后聊天内容
    private String extra;//图片消息 角标 视频 语音 礼物
    /**
     * Unlike the other fields this one is public, so it can be read or written without the
     * accessors.
     */
    public String uid;//对方id
    /**
     * Boxed Long, so it stays null until setSendTime runs, and getSendTime then returns null.
     */
    private Long sendTime;//聊天时间
    private int unreadNum;//未读消息数

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    @Override
    public String toString() {
        return "ChatRecordModel{" +
                "msgid='" + msgid + '\'' +
                ", lastContent='" + lastContent + '\'' +
                ", extra='" + extra + '\'' +
                ", uid='" + uid + '\'' +
                ", sendTime=" + sendTime +
                ", unreadNum=" + unreadNum +
                '}';
    }
}
