/*
 * Local database row for one chat message, mapped by ORMLite through the annotations: each
 * @DatabaseField becomes a column named after its field. Setters let code build a record before
 * saving it, or change its state afterwards, such as marking it read or recording a failed send.
 * myuid and readState have setters but no getters, and toString lists every column for logging.
 */
package com.weltatra.yizhiliao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One chat message kept on the device. ChatRecordDao queries the columns by these field names
 * and its raw SQL names the table.
 */
@DatabaseTable(tableName = "tb_chatRecord")
public class ChatRecord {

    /**
     * The database generates this key when the row is inserted, and ORMLite writes it back into
     * the object.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The other side of the conversation.
     */
    @DatabaseField
    private String uid;

    /**
     * The account the record belongs to.
     */
    @DatabaseField
    private String myuid;

    @DatabaseField
    private String message;

    /**
     * Milliseconds.
     */
    @DatabaseField
    private long ltime;

    @DatabaseField
    private String extra;

    /**
     * 0: nothing to show, 1: failed, 2: sending.
     */
    @DatabaseField
    private int sendState;

    /**
     * 0: unread, 1: read.
     */
    @DatabaseField
    private int readState;

    /**
     * 1: sent, 0: received, 2: gift.
     */
    @DatabaseField
    private int chatType;

    /**
     * This is the message's own id, kept apart from id, which is only the local row key.
     */
    @DatabaseField
    private String messageID;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows it reads.
     */
    public ChatRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMyuid(String myuid) {
        this.myuid = myuid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getLtime() {
        return ltime;
    }

    public void setLtime(long ltime) {
        this.ltime = ltime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    /**
     * Every column appears in the output, including message text and both user ids, so one call
     * logs the whole row.
     */
    @Override
    public String toString() {
        return "ChatRecord{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", myuid='" + myuid + '\'' +
                ", message='" + message + '\'' +
                ", ltime=" + ltime +
                ", extra='" + extra + '\'' +
                ", sendState=" + sendState +
                ", readState=" + readState +
                ", chatType=" + chatType +
                ", messageID='" + messageID + '\'' +
                '}';
    }
}
