package com.weltatra.yizhiliao.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Keeps the callback only weakly, so queued messages never keep it reachable on their own.
 */
public class WeakHandler<T extends MessageCallback> extends Handler {

    private final WeakReference<T> reference;

    /**
     * Binds to the calling thread's looper, as Handler's no-argument constructor does.
     */
    public WeakHandler(T callback) {
        this.reference = new WeakReference<>(callback);
    }

    public WeakHandler(T callback, Looper looper) {
        super(looper);
        this.reference = new WeakReference<>(callback);
    }

    /**
     * Forwards the message to the callback if it has not been collected yet.
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        // Once the callback has been collected, incoming messages are dropped silently.
        T callback = reference.get();
        if (callback != null) {
            callback.doHandler(msg);
        }
    }
}
