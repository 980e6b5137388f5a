/*
 * An EventCallback whose onEvent accepts any arguments and ignores them.
 */
package com.weltatra.yizhiliao.callback;

public class EmptyCallback implements EventCallback {

    @Override
    public void onEvent(Object... objs) {

    }

}
