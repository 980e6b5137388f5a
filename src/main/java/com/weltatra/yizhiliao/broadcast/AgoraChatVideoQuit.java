/*
 * Reacts to the Agora network-error broadcast by telling the server the saved video channel has
 * ended. It reads "channel" from preferences, builds {"channel": ...} with buildParamsJson, and
 * POSTs it to videoEndUrl through ChannelQuitTask.
 */
package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraChatVideoQuit extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.miumiu.yizhiliao.agora.net.error".equals(intent.getAction())) {
            String channel = PrefsManager.getInstance().getString("channel");
            List<Params> params = new ArrayList<>();
            params.add(new Params("channel", channel));
            ChannelQuitTask task = new ChannelQuitTask(context, buildParamsJson(params));
            task.execute(ApiUrls.videoEndUrl);
        }
    }

    /**
     * A later entry with the same key replaces an earlier one; if put throws, the entries added so
     * far are still returned.
     */
    public String buildParamsJson(List<Params> paramList) {
        JSONObject params = new JSONObject();
        try {
            for (Params p : paramList) {
                params.put(p.getKey(), p.getValues());
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Shows no progress dialog since showConnectDialog stays false; the reply is ignored here,
     * though BaseAsyncTask still acts on result codes 2 and 24.
     */
    class ChannelQuitTask extends BaseAsyncTask {
        public ChannelQuitTask(Context context, String param) {
            super(context, param);
        }

        @Override
        protected int getRequestType() {
            return HTTP_POST;
        }

        @Override
        protected void parseServerResult(String result) {

        }
    }

}
