/*
 * Generic listener that receives any number of values of one type.
 */
package com.weltatra.yizhiliao.callback;

/**
 * With no arguments, onEvent receives an empty array, not null.
 */
public interface EventCallback<T> {
    void onEvent(T... objects);
}
