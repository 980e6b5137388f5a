/*
 * Answer whose data is one AccountFund; getData returns null if the answer has none.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.AccountFund;

public class AccountFundResult extends BaseResult {

    private AccountFund data;

    public AccountFund getData() {
        return data;
    }
}
