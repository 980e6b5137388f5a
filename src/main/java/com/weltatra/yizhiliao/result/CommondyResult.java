/*
 * Answer whose data object wraps the commodities list, read as getData().getCommodities(). A
 * missing data object or list stays null.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Commodities;
import java.util.List;

public class CommondyResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Commodities> commodities;

        public List<Commodities> getCommodities() {
            return commodities;
        }
    }
}
