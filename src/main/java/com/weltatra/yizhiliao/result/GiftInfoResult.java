/*
 * Answer whose data is one Gifts object; getData returns null if the answer has none.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Gifts;

public class GiftInfoResult extends BaseResult {

    private Gifts data;

    public Gifts getData() {
        return data;
    }
}
