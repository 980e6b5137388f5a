/*
 * Receives RongCloud push notifications, logging each one when it arrives and returning false from
 * both callbacks so the SDK keeps its default handling.
 */
package com.weltatra.yizhiliao.rongcloud;

import android.content.Context;

import com.weltatra.yizhiliao.util.LogUtils;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class TalkeeNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        LogUtils.logInfo("收到推送","收到推送");

        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // Taps on notifications are not handled here; returning false leaves them to the SDK.
        return false;
    }
}
