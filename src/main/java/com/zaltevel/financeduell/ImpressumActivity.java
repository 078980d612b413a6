package com.zaltevel.financeduell;

import android.os.Bundle;

/**
 * Shows the privacy and imprint page bundled in the app assets.
 */
public class ImpressumActivity extends PageActivity
{
	public ImpressumActivity() {
		super(R.layout.about_kpmg, R.string.impressum_ab_title, "Impressum");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadPage("impressum.html");
	}
}
