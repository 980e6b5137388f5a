package com.weltatra.yizhiliao.result;

/**
 * An answer whose data nobody reads.
 */
public class DataResult extends BaseResult {
}
