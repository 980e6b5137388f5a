/*
 * Cached name and portrait of a user, stored with ORMLite. No table name is given, so ORMLite
 * derives one from the class name.
 */
package com.weltatra.yizhiliao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Name and portrait of a user, kept on the device so chat lists can show them without a request.
 * Rows are looked up by uid; id is the local row key.
 */
@DatabaseTable
public class SimpleBroadcaster {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * uid is text here, although other entities carry user ids as int, so a lookup must pass the
     * id as a string.
     */
    @DatabaseField
    private String uid;

    @DatabaseField
    private String nickname;

    @DatabaseField
    private String portrait;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public SimpleBroadcaster() {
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
