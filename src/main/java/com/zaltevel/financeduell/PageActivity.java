/*
 * Subclasses pass a layout, a title and an analytics screen name to the constructor. onCreate uses
 * them to set the content view, tint the status bar on KitKat and later, and set the action bar
 * title in a light typeface with Up enabled. It also records one screen view. Subclasses that show
 * a bundled page call loadPage after super.onCreate, because the WebView can only be found once
 * the layout is set.
 */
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
 * The drawer's simple screens in AboutKPMGActivity's pattern: tinted status bar, the title in the
 * light font, Up closes, one screen view sent.
 */
public abstract class PageActivity extends ActionBarActivity
{
	/**
	 * Fixed at construction by each subclass and read in onCreate.
	 */
	private final int mLayout;
	private final int mTitle;
	private final String mScreenName;

	protected PageActivity(int layout, int title, String screenName) {
		mLayout = layout;
		mTitle = title;
		mScreenName = screenName;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home arrives here because DISPLAY_HOME_AS_UP is set in onCreate.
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
		setContentView(mLayout);
		// The tint manager is used only on KitKat and above; older versions keep the default
		// status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.statusbar_tint));
		}

		SpannableString s = new SpannableString(getString(mTitle));
		s.setSpan(new TypefaceSpan(this, "fonts/SourceSansPro-Light.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(s);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);

		// Google Analytics reporting
		Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
		t.setScreenName(mScreenName);
		// Every creation of the activity, recreation included, sends one screen view under
		// mScreenName.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/** Shows a page bundled in the app assets in the layout's WebView. */
	protected void loadPage(String page) {
		WebView webView = (WebView) findViewById(R.id.wvHelp);
		// Transparent so the layout's own background shows behind the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl("file:///android_asset/" + page);
	}
}
