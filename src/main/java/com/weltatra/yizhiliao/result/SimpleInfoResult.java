/*
 * Answer whose data object wraps a list of SimpleBroadcaster entries, read as
 * getData().getBroadcasters(); either level may be null.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import java.util.List;

public class SimpleInfoResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<SimpleBroadcaster> broadcasters;

        public List<SimpleBroadcaster> getBroadcasters() {
            return broadcasters;
        }
    }
}
