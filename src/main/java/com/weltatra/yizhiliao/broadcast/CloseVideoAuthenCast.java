/*
 * Forwards a broadcast whose action is "close" to the CloseListener given to the constructor;
 * other actions are ignored, and after clearListener a "close" broadcast does nothing.
 */
package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloseVideoAuthenCast extends BroadcastReceiver {

    private CloseListener listener;
    public CloseVideoAuthenCast(CloseListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("close")){
            if (listener!=null){
                listener.onClose();
            }
        }
    }

    public void clearListener(){
        if (listener!=null){
            listener=null;
        }
    }

    public interface CloseListener{
        public void onClose();
    }
}
