/*
 * Top of the location tree: a country with its id, name and provinces, and each province holds its
 * cities. The whole tree is Serializable, so passing a country passes every level below it.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because the location screens pass it in an Intent.
 */
public class Countries implements Serializable {

    private int uid;
    private String name;
    private List<Province> provinces;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public List<Province> getProvinces() {
        return provinces;
    }
}
