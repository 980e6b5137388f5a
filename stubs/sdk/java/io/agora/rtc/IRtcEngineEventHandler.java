package io.agora.rtc;

/**
 * Stand-in for Agora's IRtcEngineEventHandler: the events an RtcEngine stand-in reports. The defaults ignore
 * the event; a handler overrides what it listens to.
 */
public abstract class IRtcEngineEventHandler {

    /** One speaker's entry in an audio volume report. */
    public static class AudioVolumeInfo {
        public int uid;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    /** The token the engine joined or renewed with has expired: the app is to renew it. */
    public void onRequestToken() {
    }

    /** The engine lost its connection to the channel and left it. */
    public void onConnectionLost() {
    }
}
