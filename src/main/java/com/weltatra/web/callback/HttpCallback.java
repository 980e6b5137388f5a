/*
 * Receives a request's raw body on success or an error map on failure.
 */
package com.weltatra.web.callback;

import java.util.Map;

public interface HttpCallback {

    void onSuccess(String data);

    void onFailure(Map<String,?> error);

}
