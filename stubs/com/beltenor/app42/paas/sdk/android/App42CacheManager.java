// Stand-in for the App42 client SDK's offline request cache. Cached requests live in the
// SharedPreferences file CACHE_FILE of App42API.appContext: key -> the request as a JSON string
// (targetUrl, bodyMessage, headerParams, signParams, methodType, secretKey), which
// App42DataSyncService sends once the network is back.
package com.beltenor.app42.paas.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class App42CacheManager {

	public static final String CACHE_FILE = "App42OfflineCache";

	private static SharedPreferences prefs() {
		return App42API.appContext.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
	}

	public static HashMap<String, String> getPersistanceCache() {
		HashMap<String, String> cache = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
			if (entry.getValue() instanceof String) {
				cache.put(entry.getKey(), (String) entry.getValue());
			}
		}
		return cache;
	}

	public static void removePersistance(String key) {
		prefs().edit().remove(key).commit();
	}
}
