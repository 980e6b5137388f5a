package com.weltatra.yizhiliao.model;

/**
 * The Google sign-in token, kept under the name Google gives it (id_token).
 */
public class GoogleModel {

    private String id_token;

    public void setId_token(String id_token) {
        this.id_token = id_token;
    }

    public String getToken() {
        return id_token;
    }
}
