/*
 * One leaderboard row: the user's id, nickname and portrait, and the rank position.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;

/**
 * Serializable because it travels inside Broadcaster's leaderboardArr.
 */
public class LeaderboardArr implements Serializable {

    private int userId;
    private String nickname;
    private String portrait;
    /**
     * The rank as sent; nothing here sorts rows by it.
     */
    private int ranking;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getRanking() {
        return ranking;
    }
}
