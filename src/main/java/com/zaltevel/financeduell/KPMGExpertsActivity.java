package com.zaltevel.financeduell;

import android.os.Bundle;

/**
 * Shows the KPMG experts page bundled in the app assets.
 */
public class KPMGExpertsActivity extends PageActivity
{
	public KPMGExpertsActivity() {
		super(R.layout.about_kpmg, R.string.kpmg_experts_ab_title, "KPMGExperts");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadPage("kpmg_experts.html");
	}
}
