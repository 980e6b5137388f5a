/*
 * Mutable holder for eight values, each with a getter and setter and no other logic. Until set,
 * primitives read as false, 0 and 0L, and strings as null.
 */
package com.weltatra.yizhiliao.entity;

public class ApiKeyEntity {

    private String jpushAlias;

    private boolean newCreated;

    private String token;

    /**
     * An int here, while ApiService takes uids as strings, so it has to become text before going
     * into a parameter map, e.g. String.valueOf(uid).
     */
    private int uid;

    private String appkey;

    private long expire;

    private boolean freeGift;

    private String freeGiftMsg;

    public String getJpushAlias() {
        return jpushAlias;
    }

    public void setJpushAlias(String jpushAlias) {
        this.jpushAlias = jpushAlias;
    }

    public boolean isNewCreated() {
        return newCreated;
    }

    public void setNewCreated(boolean newCreated) {
        this.newCreated = newCreated;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public boolean isFreeGift() {
        return freeGift;
    }

    public void setFreeGift(boolean freeGift) {
        this.freeGift = freeGift;
    }

    public String getFreeGiftMsg() {
        return freeGiftMsg;
    }

    public void setFreeGiftMsg(String freeGiftMsg) {
        this.freeGiftMsg = freeGiftMsg;
    }
}
