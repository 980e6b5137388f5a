/*
 * One purchasable top-up item: store id, name, price, bonus amount, icon, and whether buying it as
 * the first top-up grants VIP. Every field is read-only.
 */
package com.weltatra.yizhiliao.entity;

public class Commodities {

    /**
     * The store product id (the Google Play SKU).
     */
    private String uid;
    private String name;
    /**
     * In hundredths of the currency unit.
     */
    private int price;
    private int bonus;
    private String icon;
    private boolean vipForFirstTopUp;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getBonus() {
        return bonus;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isVipForFirstTopUp() {
        return vipForFirstTopUp;
    }
}
