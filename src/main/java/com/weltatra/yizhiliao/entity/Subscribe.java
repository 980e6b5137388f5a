/*
 * One subscription offer: numeric SKU, price, discount, level, value and icon, all read-only.
 */
package com.weltatra.yizhiliao.entity;

public class Subscribe {

    /**
     * The subscription SKU as a number.
     */
    private int cid;
    /**
     * In hundredths of the currency unit.
     */
    private int price;
    /**
     * discount is a double, unlike the other numbers, and no scale is given here.
     */
    private double discount;
    private int level;
    private int value;
    private String icon;

    public int getCid() {
        return cid;
    }

    public int getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public int getLevel() {
        return level;
    }

    public int getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }
}
