package com.weltatra.yizhiliao.callback;

/**
 * Ignores every event, so a holder can call onEvent without a null check.
 */
public class EmptyCallback implements com.weltatra.yizhiliao.callback.Callback2 {

    @Override
    public void onEvent(Object... objs) {

    }

}
