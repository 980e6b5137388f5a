/*
 * Builds a single notification whose tap opens MainActivity, posts it under id 1 and cancels
 * notifications by id. createNotification must run before sendNotification so the builder has its
 * text, icon and tap intent.
 */
package com.weltatra.yizhiliao.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.MainActivity;

public class NoticeManager {

	private Context context;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;

	public NoticeManager(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(context);
		// The notification is removed once the user taps it.
		mBuilder.setAutoCancel(true);
	}

	public void createNotification() {

		mBuilder.setContentTitle("一直聊").setContentText("通知")
				.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT))
				.setTicker("通知!").setWhen(System.currentTimeMillis())
				// 通知到来时的优先级
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				// 不是常驻通知
				.setOngoing(false)
				// 使用系统默认震动
				.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
				// 设置小图标
				.setSmallIcon(R.mipmap.ic_launcher);
	}

	private PendingIntent getDefalutIntent(int flags){
		Intent intent = new Intent(context,MainActivity.class);
		intent.putExtra("aa", "flat");
		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each call.
		return PendingIntent.getActivity(context, 1, intent,
				flags);
	}
	public void sendNotification() {
		// A fixed id means each send replaces the previous notification, and calcleId(1) removes
		// it.
		mNotificationManager.notify(1, mBuilder.build());//上面的对象的id：1
	}

	/**
	 * 根据id移除notification
	 * 
	 * @param id
	 */
	@SuppressWarnings("static-access")
	public void calcleId(int id) {
		mNotificationManager.cancel(id);
	}
}
