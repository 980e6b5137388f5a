/*
 * Answer whose data is one ApiKeyEntity; getData returns null if the answer has none.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.ApiKeyEntity;

public class ApiKeyResult extends BaseResult {

    private ApiKeyEntity data;

    public ApiKeyEntity getData() {
        return data;
    }
}
