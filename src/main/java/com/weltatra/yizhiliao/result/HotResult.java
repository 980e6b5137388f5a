/*
 * Answer whose data object wraps a list of Broadcaster entries, read as
 * getData().getBroadcasters(). Either level may be null when the answer leaves it out.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Broadcaster;
import java.util.List;

public class HotResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Broadcaster> broadcasters;

        public List<Broadcaster> getBroadcasters() {
            return broadcasters;
        }
    }
}
