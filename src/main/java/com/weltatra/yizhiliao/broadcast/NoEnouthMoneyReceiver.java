/*
 * Calls the NoMoneyListener for every non-null broadcast it receives, without checking the action;
 * with no listener set, or after clearListener, broadcasts are ignored.
 */
package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoEnouthMoneyReceiver extends BroadcastReceiver {
    private NoMoneyListener listener;

    public void setListener(NoMoneyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && listener != null) {
            listener.onNoMoney();
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    public interface NoMoneyListener {
        void onNoMoney();
    }

}
