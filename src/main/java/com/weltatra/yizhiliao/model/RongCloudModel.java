package com.weltatra.yizhiliao.model;

/**
 * The messaging token returned when the profile is updated.
 */
public class RongCloudModel {

    private String token;

    public String getToken() {
        return token;
    }
}
