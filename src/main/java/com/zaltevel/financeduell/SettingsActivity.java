package com.zaltevel.financeduell;

import android.os.Bundle;
import android.widget.CompoundButton;

/**
 * One switch that turns the push notifications on or off. GCMIntentService reads the stored
 * value for every message.
 */
public class SettingsActivity extends PageActivity
{
	public SettingsActivity() {
		super(R.layout.settings, R.string.settings_ab_title, "Settings");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Preferences prefs = Preferences.getInstance(this);
		CompoundButton swPushNotifications = (CompoundButton) findViewById(R.id.swPushNotifications);
		swPushNotifications.setChecked(prefs.getIsPushNotificationsEnabled());
		swPushNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setIsPushNotificationsEnabled(isChecked);
			}
		});
	}
}
