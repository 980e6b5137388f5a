/*
 * One gift option or sent gift: id, name, icon, diamond cost, an attached message and a quantity.
 * There are no setters, so values are only filled in from outside.
 */
package com.weltatra.yizhiliao.entity;

public class Gifts {

    /**
     * -1 marks a red packet rather than a catalogue gift.
     */
    private int uid;
    private String name;
    private String icon;
    private int diamonds;
    private String message;
    private int quantity;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public String getMessage() {
        return message;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Every field is included, so one call logs a whole gift.
     */
    @Override
    public String toString() {
        return "Gifts{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", diamonds=" + diamonds +
                ", message='" + message + '\'' +
                ", quantity=" + quantity +
                '}';
    }
}
