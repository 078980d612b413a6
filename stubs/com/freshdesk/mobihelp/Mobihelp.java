// Stand-in for the Mobihelp support desk SDK (com.freshdesk.mobihelp): keeps the custom data pairs
// and shows them in a plain dialog instead of opening the support desk.
package com.freshdesk.mobihelp;

import android.app.AlertDialog;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Mobihelp {

	private static final Map<String, String> sCustomData = new LinkedHashMap<String, String>();

	public static synchronized void addCustomData(String key, String value) {
		sCustomData.put(key, value);
	}

	public static void showSupport(Context context) {
		StringBuilder text = new StringBuilder();
		synchronized (Mobihelp.class) {
			for (Map.Entry<String, String> entry : sCustomData.entrySet()) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(entry.getKey()).append(": ").append(entry.getValue());
			}
		}
		new AlertDialog.Builder(context)
				.setTitle("Support")
				.setMessage(text.toString())
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
