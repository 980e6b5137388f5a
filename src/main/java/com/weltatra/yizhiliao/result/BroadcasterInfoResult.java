/*
 * Answer whose data is one Broadcaster; getData returns null if the answer has none.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Broadcaster;

public class BroadcasterInfoResult extends BaseResult {

    private Broadcaster data;

    public Broadcaster getData() {
        return data;
    }
}
