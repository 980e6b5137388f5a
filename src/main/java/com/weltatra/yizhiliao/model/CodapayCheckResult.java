package com.weltatra.yizhiliao.model;

import com.weltatra.yizhiliao.result.BaseResult;

public class CodapayCheckResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private int deposit;

        public int getDeposit() {
            return deposit;
        }
    }
}
