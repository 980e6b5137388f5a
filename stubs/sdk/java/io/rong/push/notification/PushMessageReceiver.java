package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

/**
 * Stand-in for RongCloud's PushMessageReceiver: the push service's broadcasts for a notification that arrived
 * (ACTION_MESSAGE_ARRIVED) or was tapped (ACTION_MESSAGE_CLICKED) go to the matching method. The intent carries
 * the PushNotificationMessage under EXTRA_MESSAGE and the PushType's name under EXTRA_PUSH_TYPE (RONG when absent).
 * A method that returns false leaves the push to the SDK's own handling: an arrived push is shown as a notification
 * whose tap sends ACTION_MESSAGE_CLICKED, and a clicked one opens the app's launch screen.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PUSH_TYPE = "pushType";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        String typeName = intent.getStringExtra(EXTRA_PUSH_TYPE);
        PushType type = typeName == null ? PushType.RONG : PushType.valueOf(typeName);
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            if (!onNotificationMessageArrived(context, type, message)) {
                Intent click = new Intent(ACTION_MESSAGE_CLICKED).setPackage(context.getPackageName())
                        .putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_PUSH_TYPE, type.name());
                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                        .setContentText(message.getPushContent())
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getBroadcast(context, 0, click,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .build();
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(message.getTargetId().hashCode(), notification);
            }
        } else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (!onNotificationMessageClicked(context, type, message) && launch != null) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType,
                                                         PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType,
                                                         PushNotificationMessage message);
}
