/*
 * Forwards two of the dispatcher's entry points to held callbacks: dispatch() calls primary with
 * no arguments and dispatchString passes its text to secondary. The object, varargs and list
 * dispatches do nothing, and both default callbacks shown have empty onEvent bodies.
 */
package com.weltatra.yizhiliao.callback;

import com.weltatra.web.base.BaseDispatcher;

import java.util.List;

public class CompositeCallback extends BaseDispatcher {
    private EventCallback primary = new EmptyCallback();
    private EventCallback secondary = new NoOpCallback();

    @Override
    public void dispatch() {
        primary.onEvent();
    }

    @Override
    public void dispatchString(String text) {
        secondary.onEvent(text);
    }

    @Override
    public <T> void dispatchObject(T obj) {
    }

    @Override
    public void dispatchVarargs(Object... objs) {
    }

    @Override
    public <T> void dispatchList(List<T> list) {
    }
}
