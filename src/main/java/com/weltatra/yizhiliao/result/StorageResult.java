/*
 * Answer whose data is one AliyunKey; getData returns null if the answer has none.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.AliyunKey;

public class StorageResult extends BaseResult {

    private AliyunKey data;

    public AliyunKey getData() {
        return data;
    }
}
