package io.agora.openvcall.model;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the MyEngineEventHandler of Agora's OpenVCall sample: the registry of AGEventHandlers
 * (BaseActivity.event()). The WorkerThread's engine reports to mRtcEventHandler, which passes each event on to
 * every registered handler; the token and connection events go out as onExtraCallback with the type numbers
 * the call screens handle (19 renews the key, 14 ends the call).
 */
public class MyEngineEventHandler {

    private final CopyOnWriteArrayList<AGEventHandler> mEventHandlerList = new CopyOnWriteArrayList<>();

    public void addEventHandler(AGEventHandler handler) {
        mEventHandlerList.addIfAbsent(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        mEventHandlerList.remove(handler);
    }

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onRequestToken() {
            for (AGEventHandler handler : mEventHandlerList) {
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_REQUEST_TOKEN);
            }
        }

        @Override
        public void onConnectionLost() {
            for (AGEventHandler handler : mEventHandlerList) {
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_CONNECTION_LOST);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : mEventHandlerList) {
                handler.onUserOffline(uid, reason);
            }
        }
    };
}
