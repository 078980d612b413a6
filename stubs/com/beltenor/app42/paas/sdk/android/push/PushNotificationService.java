// Stand-in for the App42 client SDK's push service together with the push server behind it. Each
// user's device token is kept on this device in App42LocalStore (table devices); this device's own
// token is a stable id in the SharedPreferences file DEVICE_FILE. A message for a user whose
// device is this one is delivered as the push server would, by starting the app's push service
// with the RECEIVE intent carrying the text under "message"; other users get nothing here.
package com.beltenor.app42.paas.sdk.android.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.beltenor.app42.paas.sdk.android.App42API;
import com.beltenor.app42.paas.sdk.android.App42Log;
import com.beltenor.app42.paas.sdk.android.App42LocalStore;

import java.util.UUID;

public class PushNotificationService {

	public static final String DEVICE_FILE = "App42Device";
	public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

	/** This device's token, made once and kept. */
	public String getDeviceToken() {
		SharedPreferences prefs = App42API.appContext.getSharedPreferences(DEVICE_FILE, Context.MODE_PRIVATE);
		synchronized (PushNotificationService.class) {
			String token = prefs.getString("token", null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				prefs.edit().putString("token", token).commit();
			}
			return token;
		}
	}

	public void storeDeviceToken(String userName, String deviceToken) {
		App42LocalStore.requireNotBlank(userName, "userName");
		App42LocalStore.requireNotBlank(deviceToken, "deviceToken");
		ContentValues values = new ContentValues();
		values.put("user", userName);
		values.put("token", deviceToken);
		App42LocalStore.db().insertWithOnConflict("devices", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void sendPushMessageToUser(String userName, String message) {
		String token = null;
		Cursor c = App42LocalStore.db().rawQuery("SELECT token FROM devices WHERE user = ?", new String[] { userName });
		try {
			if (c.moveToFirst()) {
				token = c.getString(0);
			}
		} finally {
			c.close();
		}
		if (!getDeviceToken().equals(token)) {
			App42Log.debug("No device of " + userName + " on this device, push not delivered");
			return;
		}
		final Context context = App42API.appContext;
		final Intent intent = new Intent(RECEIVE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startService(intent);
			}
		});
	}
}
