package io.agora.openvcall.model;

/**
 * Stand-in for the AGEventHandler of Agora's OpenVCall sample (glue the app kept in its own code): what a
 * screen hears from the shared WorkerThread's engine, registered through MyEngineEventHandler.
 */
public interface AGEventHandler {
    /** onExtraCallback types: the engine lost its connection; the join key expired. */
    int EVENT_TYPE_ON_CONNECTION_LOST = 14;
    int EVENT_TYPE_ON_REQUEST_TOKEN = 19;

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onExtraCallback(int type, Object... data);

    void onRemoteVideoStateChanged(int state);
}
