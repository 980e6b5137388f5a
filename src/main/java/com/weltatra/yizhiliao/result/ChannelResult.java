/*
 * Answer whose data is an object holding one channel string, read as getData().getChannel();
 * either step may be null.
 */
package com.weltatra.yizhiliao.result;

public class ChannelResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String channel;

        public String getChannel() {
            return channel;
        }
    }
}
