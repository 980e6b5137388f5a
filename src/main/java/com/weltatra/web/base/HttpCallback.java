/*
 * Turns the web layer's callback interface into a class with empty defaults, so anonymous
 * subclasses override only the outcome they care about.
 */
package com.weltatra.web.base;

import java.util.Map;

/**
 * The callback the app's requests take. Both methods do nothing unless overridden, so a caller
 * may handle only onSuccess, or neither (fire and forget). ApiClient sets a fresh web handler
 * before every request.
 */
public abstract class HttpCallback implements com.weltatra.web.callback.HttpCallback {

    /**
     * The dispatcher most recently given through setWebHandler; it is replaced on each call.
     */
    protected BaseDispatcher webHandler;

    public void setWebHandler(BaseDispatcher webHandler) {
        this.webHandler = webHandler;
    }

    @Override
    public void onSuccess(String data) {

    }

    @Override
    public void onFailure(Map<String, ?> error) {

    }

}
