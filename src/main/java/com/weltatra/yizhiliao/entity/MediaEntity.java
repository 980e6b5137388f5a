/*
 * One photo or video in a user's gallery: its URLs, lock and payment flags, diamond price, and
 * selection state for picker screens. Unlike most entities here, it has a setter for nearly every
 * field, so screens can build placeholder or local entries and change flags in place.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;

/**
 * Serializable because it travels inside Broadcaster's photos, videos and presents.
 */
public class MediaEntity implements Serializable {

    /**
     * Media id; -1000 marks the "add" placeholder cell of the grid.
     */
    private int uid;
    /**
     * userId identifies the owner and is separate from the media id; it has no setter, so an entry
     * built locally keeps 0.
     */
    private int userId;
    private String url;
    private String cover;
    /**
     * "photo" or "video".
     */
    private String type;
    /**
     * locked and pay are separate flags, and nothing here links either one to the other or to
     * diamonds.
     */
    private boolean locked;
    private boolean pay;
    private int diamonds;
    /**
     * Selection state of the picker screens only.
     */
    private boolean selected;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
