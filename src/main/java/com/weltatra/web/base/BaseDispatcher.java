package com.weltatra.web.base;

import java.util.List;

/**
 * Hooks with empty default implementations; subclasses override the ones they need.
 */
public abstract class BaseDispatcher {

    public void dispatch() {

    }

    public <T> void dispatchObject(T object) {

    }

    public void dispatchString(String json) {

    }

    public <T> void dispatchList(List<T> list) {

    }

    /**
     * Takes any number of arguments; the default ignores them, like every hook here.
     */
    public void dispatchVarargs(Object... objects) {

    }

}
