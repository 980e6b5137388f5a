/*
 * Answer whose data is one JoinKey; getData returns null if the answer has none.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.result.data.JoinKey;

public class JoinKeyResult extends BaseResult {

    private JoinKey data;

    public JoinKey getData() {
        return data;
    }
}
