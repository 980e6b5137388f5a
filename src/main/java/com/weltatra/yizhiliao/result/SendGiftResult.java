/*
 * Answer to a gift send. Its data holds deposit, uid and time, which are primitives and so stay 0
 * when the answer omits them.
 */
package com.weltatra.yizhiliao.result;

public class SendGiftResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * The sender's balance after the gift.
         */
        private int deposit;
        private int uid;
        private long time;

        public int getDeposit() {
            return deposit;
        }

        public int getUid() {
            return uid;
        }

        public long getTime() {
            return time;
        }
    }
}
