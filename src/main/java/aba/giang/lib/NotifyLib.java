/*
 * Keeps one reusable notification that opens HomeActivity when tapped. init must run before show,
 * because init builds the shared builder that show fills with the message and posts under a fixed
 * id; cancelStatusBarNotification removes that same notification.
 */
package aba.giang.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zennora.onoffwifi.HomeActivity;
import com.zennora.onoffwifi.R;

public class NotifyLib {

	private static NotifyLib instance;
	private NotificationCompat.Builder builder;

	/**
	 * A single constant id means each show replaces the previous notification instead of stacking
	 * a new one.
	 */
	private final int id = 1001;

	public synchronized static NotifyLib getInstance() {
		if (instance == null) {
			instance = new NotifyLib();
		}
		return instance;

	}

	private NotifyLib() {

	}

	public void init(Context context) {
		Intent resultIntent = new Intent(context, HomeActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls, updating
		// it rather than creating another.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder = new NotificationCompat.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_notify_small)
				.setContentIntent(resultPendingIntent);
	}

	public void show(Context context, String message) {
		Notification notification = builder.setContentText(message).setWhen(System.currentTimeMillis())
				.setTicker(message).build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}

	public void cancel() {

	}

	public void cancelStatusBarNotification(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}
}
