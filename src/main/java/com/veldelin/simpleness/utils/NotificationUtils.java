/*
 * Posts the customer-service notification. getNotificationManager fetches the system
 * NotificationManager. sendNotification builds a notification with the app name, an unread count,
 * a tap intent and a dismiss intent, then posts it.
 */
package com.veldelin.simpleness.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.customerservice.CustomerService;

public class NotificationUtils {
	
	public static NotificationManager getNotificationManager(Context context){
		return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}
	
	public static void sendNotification(Context context,PendingIntent pendingIntent,int count,PendingIntent intent){
		NotificationManager mNotificationManager = getNotificationManager(context);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// The body text depends on CustomerService's org id: a value above zero selects the
		// message for the school side, anything else the message for the asking side.
		mBuilder.setContentTitle(context.getResources().getString(R.string.app_name)+"-在线客服")
		.setContentText(CustomerService.getInstance().getOrgId()>0?"您的网校有新的咨询消息，快去回复吧~":"您咨询的网校有新消息，快去查看吧~")
		.setNumber(count)
		.setSmallIcon(R.drawable.notification_small_icon)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.messagecenter_custom_default))
		.setAutoCancel(false)
		.setShowWhen(true)
		.setContentIntent(pendingIntent).setDeleteIntent(intent).setDefaults(Notification.DEFAULT_ALL);
		// setFullScreenIntent is only called on API 21 and above.
		if (Build.VERSION.SDK_INT>=21) {
			mBuilder.setFullScreenIntent(null, true);
		}
		// The fixed id 1 means each call replaces the previous notification instead of adding
		// another.
		mNotificationManager.notify(1, mBuilder.build());
		
	}

}
