/*
 * values is an Object, so any value type can be stored, and readers must cast it back.
 */
package com.weltatra.yizhiliao.entity;

/**
 * One key and value of a JSON request body.
 */
public class Params {

    private String key;
    private Object values;

    public Params(String key, Object values) {
        this.key = key;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public Object getValues() {
        return values;
    }
}
