/*
 * Answer whose data holds two lists, MatchBroadcaster entries and Charges entries, both read
 * through getData().
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Charges;
import com.weltatra.yizhiliao.entity.MatchBroadcaster;
import java.util.List;

public class MatchResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<MatchBroadcaster> broadcasters;
        /**
         * Sent next to the broadcasters in the same data object; null when absent.
         */
        private List<Charges> charges;

        public List<MatchBroadcaster> getBroadcasters() {
            return broadcasters;
        }

        public List<Charges> getCharges() {
            return charges;
        }
    }
}
