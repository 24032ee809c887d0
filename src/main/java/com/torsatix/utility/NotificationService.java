/*
 * Background service that turns an incoming intent into a notification that opens a url when
 * tapped. onHandleIntent clears the fields left by the previous intent, reads the url and
 * mp_message extras, and posts only when a url is present; the message falls back to empty text.
 * showNotification wraps an ACTION_VIEW intent for the url in a PendingIntent and posts it under
 * one fixed id, so a new notification replaces the one already shown.
 */
package com.torsatix.utility;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.torsatix.lbapp.R;

public class NotificationService extends IntentService {
	private final int ID_NOTIFICATION = 1451776134;
	private String message = "";
	private String url;

	public NotificationService() {
		super("mp_notification");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		message = "";
		url = null;
		if (intent.getExtras().containsKey("mp_message")) {
			message = intent.getExtras().getString("mp_message");
		}
		if (intent.getExtras().containsKey("url")) {
			url = intent.getExtras().getString("url");
		}
		if (url != null) {
			showNotification(this, message, url);
		}
	}

	public void showNotification(Context mContext, String message,String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PendingIntent pendingIntent = PendingIntent.getActivity(
				mContext.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification mBuilder = new NotificationCompat.Builder(mContext)
				.setAutoCancel(true)
				.setContentTitle("Local Banya")
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pendingIntent).build();

		NotificationManager notificationManager;
		notificationManager = (NotificationManager) mContext
				.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(ID_NOTIFICATION, mBuilder);
	}
}
