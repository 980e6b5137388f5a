/*
 * Middle level of the location tree, between Countries and City: an id, a name and the cities in
 * it. It is Serializable so it can travel inside Countries.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {

    private int uid;
    private String name;
    private List<City> cities;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }
}
