/*
 * Static helpers for sign-in state, the cache directory and connectivity. The App42 check reads
 * the stored user name and password from Preferences, and removeLocalCredentials blanks those and
 * two more stored values, so the check then returns false.
 */
package com.zaltevel.financeduell.app42;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zaltevel.financeduell.Preferences;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.File;

public class Utilities {

	/** True while a Facebook session is open. */
	public static boolean isAuthenticated(Context c, SimpleFacebook fb) {
		return fb != null && fb.isLogin();
	}

	/** True when an App42 user name and password are stored. */
	public static boolean isAuthenticatedApp42(Context c) {
		Preferences prefs = Preferences.getInstance(c);
		// TextUtils.isEmpty treats null and an empty string alike, so an unset value and a blanked
		// one both fail the check.
		return !TextUtils.isEmpty(prefs.getUserName()) && !TextUtils.isEmpty(prefs.getPassword());
	}

	public static void removeLocalCredentials(Context c) {
		Preferences prefs = Preferences.getInstance(c);
		prefs.setUserName("");
		prefs.setPassword("");
		prefs.setDisplayName("");
		prefs.setAccessToken("");
	}

	/** Deletes everything in the app's cache directory. */
	public static void clearCache(Context c) {
		File[] files = c.getCacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
	}

	private static void delete(File f) {
		// listFiles returns null for a plain file, so only directories recurse, and their children
		// go first because File.delete cannot remove a directory that is not empty.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	public static boolean haveNetworkConnection(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
