/*
 * An EventCallback implementation that returns at once from onEvent, whatever arguments arrive.
 */
package com.weltatra.yizhiliao.callback;

public class NoOpCallback implements EventCallback {
    @Override
    public void onEvent(Object... objs) {
    }
}
