package com.zaltevel.financeduell;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.util.TypefaceSpan;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Shows the KPMG experts page bundled in the app assets.
 */
public class KPMGExpertsActivity extends ActionBarActivity
{
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up button simply closes this activity
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_kpmg);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.statusbar_tint));
		}

		SpannableString s = new SpannableString(getString(R.string.kpmg_experts_ab_title));
		s.setSpan(new TypefaceSpan(this, "fonts/SourceSansPro-Light.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(s);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);

		WebView mWebview = (WebView) findViewById(R.id.wvHelp);
		mWebview.setBackgroundColor(Color.TRANSPARENT);
		mWebview.loadUrl("file:///android_asset/kpmg_experts.html");

		// Google Analytics reporting
		Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
		t.setScreenName("KPMGExperts");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
