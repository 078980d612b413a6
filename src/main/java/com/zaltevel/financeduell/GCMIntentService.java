package com.zaltevel.financeduell;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zaltevel.financeduell.app42.Constants;

/**
 * Receives push messages. Each one is posted as a notification, unless push notifications are
 * switched off in the settings, and is broadcast to the open screens as DisplayMessageAction.
 */
public class GCMIntentService extends IntentService {
	private static final String TAG = "GCMIntentService";
	private static final int NOTIFICATION_ID = 1;

	// Set by the screens that open a game; read by GameActivity and RoundOverviewActivity.
	public static boolean isFromNotification = false;
	public static String notificationMessage;

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent.getStringExtra("message");
		Log.i(TAG, "Received message: " + message);
		notificationMessage = message;

		if (Preferences.getInstance(this).getIsPushNotificationsEnabled()) {
			generateNotification(message);
		}

		Intent displayIntent = new Intent(Constants.DisplayMessageAction);
		displayIntent.putExtra(Constants.NotificationMessage, message);
		sendBroadcast(displayIntent);
	}

	private void generateNotification(String message) {
		Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
