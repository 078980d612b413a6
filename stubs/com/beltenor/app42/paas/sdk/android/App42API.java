// Stand-in for the App42 client SDK's entry point (App42 cloud game backend). It keeps the app
// context and keys, and builds the stand-in's services, which work on data kept on this device.
package com.beltenor.app42.paas.sdk.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltenor.app42.paas.sdk.android.game.ScoreBoardService;
import com.beltenor.app42.paas.sdk.android.push.PushNotificationService;
import com.beltenor.app42.paas.sdk.android.storage.StorageService;
import com.beltenor.app42.paas.sdk.android.user.UserService;

public class App42API {

	public static Context appContext;
	static String apiKey;
	static String secretKey;

	public static void initialize(Context context, String apiKey, String secretKey) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		App42API.apiKey = apiKey;
		App42API.secretKey = secretKey;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Cancels the repeating alarm that starts App42DataSyncService, if one is set. */
	public static void cancelAlarm() {
		PendingIntent pending = PendingIntent.getService(appContext, 0, new Intent(appContext, App42DataSyncService.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pending != null) {
			((AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
			pending.cancel();
		}
	}

	public static UserService buildUserService() {
		return new UserService();
	}

	public static StorageService buildStorageService() {
		return new StorageService();
	}

	public static ScoreBoardService buildScoreBoardService() {
		return new ScoreBoardService();
	}

	public static PushNotificationService buildPushNotificationService() {
		return new PushNotificationService();
	}
}
