/*
 * One ended video call: channel id, duration and end time, all settable.
 */
package com.weltatra.yizhiliao.entity;

public class VideoCallRecordEntity {

    private int channelId;
    /**
     * In milliseconds.
     */
    private int duration;
    /**
     * endedAt is a long while duration is an int; in milliseconds, an int holds at most
     * 2,147,483,647, about 24.8 days.
     */
    private long endedAt;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }
}
