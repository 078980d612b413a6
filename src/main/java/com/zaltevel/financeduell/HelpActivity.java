package com.zaltevel.financeduell;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.freshdesk.mobihelp.Mobihelp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.app42.UserContext;
import com.zaltevel.financeduell.util.TypefaceSpan;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Shows the help page bundled in the app assets, with the same contact-support entry as
 * AboutKPMGActivity.
 */
public class HelpActivity extends ActionBarActivity
{
	private static final int MENU_CONTACTUS = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem itemContactUs = menu.add(Menu.NONE, MENU_CONTACTUS, Menu.NONE, getText(R.string.help_menu_contactus));
		itemContactUs.setIcon(R.drawable.ic_action_mail);
		MenuItemCompat.setShowAsAction(itemContactUs, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_CONTACTUS:
				Mobihelp.addCustomData("UserId", UserContext.myUserName);
				Mobihelp.showSupport(this);
				return true;
			case android.R.id.home:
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

		SpannableString s = new SpannableString(getString(R.string.help_ab_title));
		s.setSpan(new TypefaceSpan(this, "fonts/SourceSansPro-Light.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(s);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);

		WebView mHelpWebview = (WebView) findViewById(R.id.wvHelp);
		mHelpWebview.setBackgroundColor(Color.TRANSPARENT);
		mHelpWebview.loadUrl("file:///android_asset/help.html");

		// Google Analytics reporting
		Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Help");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
