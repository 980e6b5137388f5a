/*
 * Generic answer whose data is a list. Since erasure drops T, the element type exists only in the
 * TypeToken given when parsing.
 */
package com.weltatra.yizhiliao.result;

import java.util.List;

/**
 * An answer whose data is a list of the element type given by the caller's TypeToken.
 */
public class CommonParseArryModel<T> extends BaseResult {

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
