package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Agora's RtcEngine (video calls through the Agora cloud and a native media engine).
 * Engines in one process share a hub of channels that plays the cloud:
 * - joinChannel needs a non-empty token and channel name and an engine that is in no channel; the joiner gets
 *   onJoinChannelSuccess, then it and every engine already in the channel get onUserJoined and
 *   onFirstRemoteVideoDecoded for each other (the size follows the sender's video profile; video is decoded
 *   only between engines with the same encryption secret and mode).
 * - leaveChannel gives the others onUserOffline(uid, USER_OFFLINE_QUIT).
 * - A token is valid for TOKEN_LIFETIME_MS from the join or the last renewToken; an engine still in the channel
 *   with an expired token gets onRequestToken.
 * - dropConnection is a test's own call standing for a lost network: the engine leaves its channel (the others
 *   get onUserOffline) and gets onConnectionLost.
 * - Events are posted to the main looper, never run inside the call.
 * Camera, preview and renderers are plain: renderer views are plain SurfaceViews, and the engine keeps the
 * canvases, preview and camera state it is given. create makes a new engine on each call (a test makes its
 * peer engine that way). The appId is accepted and not used.
 */
public class RtcEngine {

    public static final int VIDEO_PROFILE_120P = 0;
    public static final int VIDEO_PROFILE_180P = 10;
    public static final int VIDEO_PROFILE_240P = 20;
    public static final int VIDEO_PROFILE_360P = 30;
    public static final int VIDEO_PROFILE_480P = 40;
    public static final int VIDEO_PROFILE_720P = 50;

    public static final int USER_OFFLINE_QUIT = 0;

    /** How long a join key lasts: the backend bills and renews calls by the minute. */
    public static final long TOKEN_LIFETIME_MS = 60_000L;

    /** Return codes of this stand-in. */
    public static final int ERR_OK = 0;
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    public static final int ERR_INVALID_TOKEN = -110;

    /** Channel name to the engines in it. */
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static int nextUid = 1000000000;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinedAt;
    private String token;
    private int width = 360;
    private int height = 640;
    private String encryptionSecret = "";
    private String encryptionMode = "";
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private boolean previewing;
    private boolean frontCamera = true;
    private boolean lastmileTest;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * A new engine is built on every call and nothing is thrown here, unlike Agora's create, which
     * declares a checked Exception that callers have to catch.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public synchronized int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        int w;
        int h;
        switch (profile) {
            case VIDEO_PROFILE_120P: w = 160; h = 120; break;
            case VIDEO_PROFILE_180P: w = 320; h = 180; break;
            case VIDEO_PROFILE_240P: w = 320; h = 240; break;
            case VIDEO_PROFILE_360P: w = 640; h = 360; break;
            case VIDEO_PROFILE_480P: w = 640; h = 480; break;
            case VIDEO_PROFILE_720P: w = 1280; h = 720; break;
            default: return ERR_INVALID_ARGUMENT;
        }
        width = swapWidthAndHeight ? h : w;
        height = swapWidthAndHeight ? w : h;
        return ERR_OK;
    }

    public synchronized int setEncryptionSecret(String secret) {
        encryptionSecret = secret == null ? "" : secret;
        return ERR_OK;
    }

    public synchronized int setEncryptionMode(String mode) {
        encryptionMode = mode == null ? "" : mode;
        return ERR_OK;
    }

    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return ERR_OK;
    }

    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return ERR_OK;
    }

    public synchronized int startPreview() {
        previewing = true;
        return ERR_OK;
    }

    public synchronized int stopPreview() {
        previewing = false;
        return ERR_OK;
    }

    public synchronized int switchCamera() {
        frontCamera = !frontCamera;
        return ERR_OK;
    }

    /**
     * Only a flag is set and no probe runs, so no network-quality report ever follows, unlike
     * Agora, where enabling the last-mile test makes the engine report onLastmileQuality to its
     * handler.
     */
    public synchronized int enableLastmileTest() {
        lastmileTest = true;
        return ERR_OK;
    }

    public synchronized int renewToken(String newToken) {
        if (newToken == null || newToken.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        token = newToken;
        watchToken();
        return ERR_OK;
    }

    /** Reports onRequestToken when the current token, in the current channel, has outlived TOKEN_LIFETIME_MS. */
    private synchronized void watchToken() {
        final String watched = token;
        final String watchedChannel = channel;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (RtcEngine.this) {
                    if (channel == null || !channel.equals(watchedChannel) || !watched.equals(token)) {
                        return;
                    }
                }
                if (handler != null) {
                    handler.onRequestToken();
                }
            }
        }, TOKEN_LIFETIME_MS);
    }

    /** A test's own call: the network drops, so the engine leaves its channel and reports onConnectionLost. */
    public void dropConnection() {
        if (channel == null) {
            return;
        }
        leaveChannel();
        post(handler, new Event() {
            @Override
            public void to(IRtcEngineEventHandler h) {
                h.onConnectionLost();
            }
        });
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (token == null || token.isEmpty()) {
            return ERR_INVALID_TOKEN;
        }
        synchronized (channels) {
            synchronized (this) {
                if (channel != null) {
                    return ERR_JOIN_CHANNEL_REJECTED;
                }
                this.token = token;
                channel = channelName;
                uid = optionalUid != 0 ? optionalUid : nextUid++;
                joinedAt = SystemClock.elapsedRealtime();
                watchToken();
            }
            final int joinedUid = uid;
            post(handler, new Event() {
                @Override
                public void to(IRtcEngineEventHandler h) {
                    h.onJoinChannelSuccess(channelName, joinedUid, 0);
                }
            });
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                channels.put(channelName, members);
            }
            for (RtcEngine other : members) {
                meet(this, other);
                meet(other, this);
            }
            members.add(this);
        }
        return ERR_OK;
    }

    /**
     * The engine that leaves gets no event of its own in this stub, unlike Agora, which reports
     * onLeaveChannel to the leaving engine's handler.
     */
    public int leaveChannel() {
        synchronized (channels) {
            final int leftUid;
            List<RtcEngine> members;
            synchronized (this) {
                if (channel == null) {
                    return ERR_OK;
                }
                members = channels.get(channel);
                members.remove(this);
                if (members.isEmpty()) {
                    channels.remove(channel);
                }
                channel = null;
                leftUid = uid;
            }
            for (RtcEngine other : members) {
                post(other.handler, new Event() {
                    @Override
                    public void to(IRtcEngineEventHandler h) {
                        h.onUserOffline(leftUid, USER_OFFLINE_QUIT);
                    }
                });
            }
        }
        return ERR_OK;
    }

    /** Tells viewer that sender is in the channel and, when viewer can decode it, that its video arrived. */
    private static void meet(final RtcEngine viewer, final RtcEngine sender) {
        final int senderUid = sender.uid;
        final int elapsed = (int) (SystemClock.elapsedRealtime() - viewer.joinedAt);
        final boolean decodable = viewer.encryptionSecret.equals(sender.encryptionSecret)
                && (viewer.encryptionSecret.isEmpty() || viewer.encryptionMode.equals(sender.encryptionMode));
        final int w = sender.width;
        final int h = sender.height;
        post(viewer.handler, new Event() {
            @Override
            public void to(IRtcEngineEventHandler handler) {
                handler.onUserJoined(senderUid, elapsed);
                if (decodable) {
                    handler.onFirstRemoteVideoDecoded(senderUid, w, h, elapsed);
                }
            }
        });
    }

    private interface Event {
        void to(IRtcEngineEventHandler handler);
    }

    /**
     * Every event runs on the main looper in this stub, unlike Agora, which calls the handler on
     * one of its own threads, so a handler that works here without posting UI work to the main
     * thread may not work against the real engine.
     */
    private static void post(final IRtcEngineEventHandler handler, final Event event) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                event.to(handler);
            }
        });
    }
}
