/*
 * Generic single-value answer whose data is a public field; T is fixed only by the TypeToken given
 * when parsing.
 */
package com.weltatra.yizhiliao.result;

/**
 * An answer whose data type is given by the caller's TypeToken.
 */
public class CommonParseModel<T> extends BaseResult {

    public T data;
}
