/*
 * Answer to creating an order. Its data carries only the new order id, which stays 0 when omitted.
 */
package com.weltatra.yizhiliao.result;

public class VipCreaDateResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * The id of the created order.
         */
        private long oid;

        public long getOid() {
            return oid;
        }
    }
}
