/*
 * Target on which WeakHandler calls doHandler for each message, while the target is still
 * reachable.
 */
package com.weltatra.yizhiliao.handler;

import android.os.Message;

public interface MessageCallback {

    void doHandler(Message msg);
}
