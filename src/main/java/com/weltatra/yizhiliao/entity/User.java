/*
 * Minimal user summary with id, nickname, portrait and balance, all read-only.
 */
package com.weltatra.yizhiliao.entity;

public class User {

    private int uid;
    private String nickname;
    private String portrait;
    /**
     * balance is an int, with no unit given here.
     */
    private int balance;

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getBalance() {
        return balance;
    }
}
