/*
 * One price option a broadcaster can charge for a call, with its id, price text and display name.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;

/**
 * Serializable because it travels inside Broadcaster's charges.
 */
public class Charges implements Serializable {

    /**
     * SelfChildInfoFragment compares this with the account's chosen charge id to find the option's
     * name.
     */
    private int uid;
    /**
     * The price as text; Broadcaster parses it as an int.
     */
    private String value;
    private String name;

    public int getUid() {
        return uid;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
