/*
 * Read-only snapshot of an account's funds: extractable and settled amounts, totals for gifts,
 * video, shares and orders, and a list of monthly totals. With no setters or constructor, its
 * fields can only be filled from outside, for example by a JSON mapper.
 */
package com.weltatra.yizhiliao.entity;

import java.util.List;

public class AccountFund {

    private int extractable;
    private int settled;
    private int gift;
    private int video;
    private int share;
    private int order;
    /**
     * Each Month pairs a total with a date kept as text; the list stays null when nothing filled
     * it.
     */
    private List<Month> month;

    public int getExtractable() {
        return extractable;
    }

    public int getSettled() {
        return settled;
    }

    public int getGift() {
        return gift;
    }

    public int getVideo() {
        return video;
    }

    public int getShare() {
        return share;
    }

    public int getOrder() {
        return order;
    }

    public List<Month> getMonth() {
        return month;
    }

    public static class Month {

        private int total;
        private String date;

        public int getTotal() {
            return total;
        }

        public String getDate() {
            return date;
        }
    }
}
