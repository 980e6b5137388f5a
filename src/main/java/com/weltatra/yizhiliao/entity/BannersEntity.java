/*
 * One banner of a carousel: the cover image, and the link and target that decide what a tap opens.
 */
package com.weltatra.yizhiliao.entity;

public class BannersEntity {

    private String cover;
    /**
     * "#" means the banner opens nothing.
     */
    private String link;
    /**
     * 0 opens the link in the web page, anything else goes through AppJump.
     */
    private int target;

    public String getCover() {
        return cover;
    }

    /**
     * This is the only setter, so the cover is the one field code can replace once the banner is
     * filled.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return link;
    }

    public int getTarget() {
        return target;
    }
}
