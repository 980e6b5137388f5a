/*
 * Server answer when a call or chat ends: BaseResult's status plus a data block of video and gift
 * figures.
 */
package com.weltatra.yizhiliao.entity;

import com.weltatra.yizhiliao.result.BaseResult;

/**
 * Answer to ending a call or chat.
 */
public class JoinEndModel extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * getData returns null when the answer carried no data object.
     */
    public static class Data {

        private int video;
        private int gift;

        public int getVideo() {
            return video;
        }

        public int getGift() {
            return gift;
        }
    }
}
