package com.weltatra.yizhiliao.model;

/**
 * The account data sent to register or log in through another sign-in service.
 */
public class RegisterModel {

    private String id;
    /**
     * The sign-in service, such as "googlepuls".
     */
    private String platform;
    private String token;
    private String nickname;
    private String cover;
    private String birthday;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getBirthday() {
        return birthday;
    }
}
