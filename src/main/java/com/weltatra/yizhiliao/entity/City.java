/*
 * One city in a province's list, with its id and name; it is Serializable so it can travel inside
 * Province.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;

public class City implements Serializable {

    private int uid;
    private String name;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
