/*
 * Answer whose data object uses the key commodities, as CommondyResult does, but holds Subscribe
 * items.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Subscribe;
import java.util.List;

public class SubscribeResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Subscribe> commodities;

        public List<Subscribe> getCommodities() {
            return commodities;
        }
    }
}
