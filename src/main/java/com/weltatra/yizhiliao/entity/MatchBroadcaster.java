/*
 * A broadcaster offered by random matching, with id, nickname, portrait, call price, and country
 * and province ids.
 */
package com.weltatra.yizhiliao.entity;

public class MatchBroadcaster {

    private int uid;
    private String nickname;
    private String portrait;
    private int charge;
    private int country;
    private int province;
    /**
     * selected has only a getter here, so it holds whatever value was filled in from outside.
     */
    private boolean selected;

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getCharge() {
        return charge;
    }

    public int getCountry() {
        return country;
    }

    public int getProvince() {
        return province;
    }

    public boolean isSelected() {
        return selected;
    }
}
