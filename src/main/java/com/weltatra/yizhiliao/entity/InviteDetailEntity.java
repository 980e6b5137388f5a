/*
 * One entry of the invite log: the invited user's nickname and portrait, which event happened, and
 * that event's value, score and time.
 */
package com.weltatra.yizhiliao.entity;

public class InviteDetailEntity {

    private String nickname;
    private String portrait;
    /**
     * 0: the invited user registered; anything else: the invited user charged.
     */
    private int categoryId;
    /**
     * value and score have no unit given here; categoryId says which event they belong to.
     */
    private int value;
    private int score;
    /**
     * Time of the log entry in milliseconds.
     */
    private long createdAt;

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getValue() {
        return value;
    }

    public int getScore() {
        return score;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
