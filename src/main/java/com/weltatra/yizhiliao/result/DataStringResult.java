package com.weltatra.yizhiliao.result;

/**
 * An answer whose data is a String that nobody reads.
 */
public class DataStringResult extends BaseResult {
}
