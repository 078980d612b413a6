// Stand-in for the App42 client SDK's logger: writes to android.util.Log.
package com.beltenor.app42.paas.sdk.android;

import android.util.Log;

public class App42Log {

	private static final String TAG = "App42";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
