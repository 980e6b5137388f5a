package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Agora signalling SDK's AgoraAPIOnlySignal (a cloud service reached through a native library).
 * Every client in the process shares one hub that plays the cloud:
 * - login2 puts an account online (account and token must be non-empty); a second login of the same account
 *   logs the older client out with ECODE_LOGOUT_KICKED. logout takes it offline.
 * - messageInstantSend and the channelInvite* calls reach the callbacks of the client the named account is
 *   logged in on. To an account that is not online (or from a client that is not) the sender gets
 *   onMessageSendError / onInviteFailed instead.
 * - Callbacks are posted to the main looper, never run inside the call, so a callback set right after login2
 *   still gets the result (as after the SDK's network round trip). Run them by idling the main looper.
 * getInstance gives the app's client; a test makes a peer client with the public constructor.
 * The appId, deviceId and retry arguments are accepted and not used.
 */
public class AgoraAPIOnlySignal {

    /** Error codes of this stand-in. */
    public static final int ECODE_LOGOUT_BY_USER = 101;
    public static final int ECODE_LOGOUT_KICKED = 102;
    public static final int ECODE_LOGIN_INVALID = 201;
    public static final int ECODE_NOT_LOGGED_IN = 301;
    public static final int ECODE_PEER_OFFLINE = 302;

    /** Account to the client it is logged in on. */
    private static final Map<String, AgoraAPIOnlySignal> online = new HashMap<>();
    private static int nextUid = 1;
    private static int nextFd = 1;
    private static AgoraAPIOnlySignal instance;

    private volatile String account;
    private volatile int uid;
    private volatile NativeAgoraAPI.CallBack callback;

    public AgoraAPIOnlySignal(Context context, String appId) {
    }

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new AgoraAPIOnlySignal(context, appId);
        }
        return instance;
    }

    public void callbackSet(NativeAgoraAPI.CallBack callback) {
        this.callback = callback;
    }

    public void login2(String appId, final String account, final String token, final int uid, String deviceId,
                       int retrySec, int retryCount) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // Only emptiness is checked here, unlike the Agora signalling SDK, where the
                // server verifies the token against the account and appId and can reject one that
                // is well formed.
                if (account == null || account.isEmpty() || token == null || token.isEmpty()) {
                    cb().onLoginFailed(ECODE_LOGIN_INVALID);
                    return;
                }
                AgoraAPIOnlySignal old;
                int fd;
                synchronized (online) {
                    if (AgoraAPIOnlySignal.this.account != null) {
                        online.remove(AgoraAPIOnlySignal.this.account);
                    }
                    old = online.put(account, AgoraAPIOnlySignal.this);
                    AgoraAPIOnlySignal.this.account = account;
                    AgoraAPIOnlySignal.this.uid = uid != 0 ? uid : nextUid++;
                    fd = nextFd++;
                }
                if (old != null && old != AgoraAPIOnlySignal.this) {
                    old.account = null;
                    old.cb().onLogout(ECODE_LOGOUT_KICKED);
                }
                cb().onLoginSuccess(AgoraAPIOnlySignal.this.uid, fd);
            }
        });
    }

    public void logout() {
        deliver(new Runnable() {
            @Override
            public void run() {
                synchronized (online) {
                    if (account == null) {
                        return;
                    }
                    online.remove(account);
                    account = null;
                }
                cb().onLogout(ECODE_LOGOUT_BY_USER);
            }
        });
    }

    /** 1 while logged in, 0 otherwise. */
    public int isOnline() {
        return account != null ? 1 : 0;
    }

    public void messageInstantSend(final String peer, int peerUid, final String msg, final String msgID) {
        deliver(new Runnable() {
            @Override
            public void run() {
                AgoraAPIOnlySignal target = lookup(peer);
                if (account == null || target == null) {
                    cb().onMessageSendError(msgID, account == null ? ECODE_NOT_LOGGED_IN : ECODE_PEER_OFFLINE);
                    return;
                }
                target.cb().onMessageInstantReceive(account, uid, msg);
                cb().onMessageSendSuccess(msgID);
            }
        });
    }

    public void channelInviteUser(String channelID, String peer, int peerUid) {
        channelInviteUser2(channelID, peer, "");
    }

    public void channelInviteUser2(final String channelID, final String peer, final String extra) {
        deliver(new Runnable() {
            @Override
            public void run() {
                AgoraAPIOnlySignal target = reach(channelID, peer, extra);
                if (target != null) {
                    target.cb().onInviteReceived(channelID, account, uid, extra);
                    cb().onInviteReceivedByPeer(channelID, peer, target.uid);
                }
            }
        });
    }

    public void channelInviteAccept(final String channelID, final String peer, int peerUid, final String extra) {
        deliver(new Runnable() {
            @Override
            public void run() {
                AgoraAPIOnlySignal target = reach(channelID, peer, extra);
                if (target != null) {
                    target.cb().onInviteAcceptedByPeer(channelID, account, uid, extra);
                }
            }
        });
    }

    public void channelInviteRefuse(final String channelID, final String peer, int peerUid, final String extra) {
        deliver(new Runnable() {
            @Override
            public void run() {
                AgoraAPIOnlySignal target = reach(channelID, peer, extra);
                if (target != null) {
                    target.cb().onInviteRefusedByPeer(channelID, account, uid, extra);
                }
            }
        });
    }

    public void channelInviteEnd(final String channelID, final String peer, int peerUid) {
        deliver(new Runnable() {
            @Override
            public void run() {
                AgoraAPIOnlySignal target = reach(channelID, peer, "");
                if (target != null) {
                    target.cb().onInviteEndByPeer(channelID, account, uid, "");
                    cb().onInviteEndByMyself(channelID, peer, target.uid);
                }
            }
        });
    }

    /** The peer's client when both sides are online; otherwise reports onInviteFailed and gives null. */
    private AgoraAPIOnlySignal reach(String channelID, String peer, String extra) {
        AgoraAPIOnlySignal target = lookup(peer);
        if (account == null || target == null) {
            cb().onInviteFailed(channelID, peer, 0, account == null ? ECODE_NOT_LOGGED_IN : ECODE_PEER_OFFLINE, extra);
            return null;
        }
        return target;
    }

    private static AgoraAPIOnlySignal lookup(String account) {
        synchronized (online) {
            return online.get(account);
        }
    }

    private NativeAgoraAPI.CallBack cb() {
        NativeAgoraAPI.CallBack c = callback;
        return c != null ? c : new NativeAgoraAPI.CallBack();
    }

    private static void deliver(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
