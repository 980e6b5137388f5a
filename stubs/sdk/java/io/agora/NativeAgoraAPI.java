package io.agora;

/**
 * Stand-in for the Agora signalling SDK's NativeAgoraAPI (native library). Only its callback class is used:
 * AgoraAPIOnlySignal.callbackSet takes a CallBack, and every event the stand-in produces calls one of these
 * methods. The defaults ignore the event; a client overrides what it listens to.
 */
public class NativeAgoraAPI {

    public static class CallBack {
        public void onLoginSuccess(int uid, int fd) {}
        public void onLog(String txt) {}
        public void onInviteReceivedByPeer(String channelID, String account, int uid) {}
        public void onInviteReceived(String channelID, String account, int uid, String extra) {}
        public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {}
        public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {}
        public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {}
        public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {}
        public void onInviteEndByMyself(String channelID, String account, int uid) {}
        public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra) {}
        public void onMessageSendError(String messageID, int ecode) {}
        public void onMessageSendSuccess(String messageID) {}
        public void onMessageInstantReceive(String account, int uid, String msg) {}
        public void onError(String name, int ecode, String desc) {}
        public void onUserAttrResult(String account, String name, String value) {}
        public void onUserAttrAllResult(String account, String value) {}
        public void onQueryUserStatusResult(String name, String status) {}
        public void onMessageAppReceived(String msg) {}
        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {}
        public void onChannelAttrUpdated(String channelID, String name, String value, String type) {}
        public void onMsg(String from, String t, String msg) {}
        public void onChannelUserJoined(String account, int uid) {}
        public void onChannelUserLeaved(String account, int uid) {}
        public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {}
        public void onChannelJoinFailed(String channelID, int ecode) {}
        public void onChannelLeaved(String channelID, int ecode) {}
        public void onChannelUserList(String[] accounts, int[] uids) {}
        public void onLogout(int ecode) {}
        public void onLoginFailed(int ecode) {}
        public void onReconnecting(int nretry) {}
        public void onReconnected(int fd) {}
    }
}
