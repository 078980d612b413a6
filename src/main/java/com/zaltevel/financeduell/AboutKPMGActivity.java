/*
 * Shows a static information page. onCreate tints the status bar on KitKat and later, sets up the
 * action bar with an Up button and a custom-font title, loads a bundled HTML asset into a
 * transparent WebView, and sends one analytics screen view. The options menu adds a contact entry
 * that opens the Mobihelp support screen with the current user name attached. Up closes the
 * activity.
 */
package com.zaltevel.financeduell;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.freshdesk.mobihelp.Mobihelp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.app42.UserContext;
import com.zaltevel.financeduell.util.TypefaceSpan;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class AboutKPMGActivity extends ActionBarActivity
{
	private static final String TAG = AboutKPMGActivity.class.getSimpleName();
	
	/**
	 * Item id for the contact entry, which onOptionsItemSelected matches on. It is added with
	 * Menu.NONE as group and order.
	 */
	private static final int MENU_CONTACTUS = 0;
	private Context 	mContext 	= this;

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
		
		// Built in code rather than inflated. It appears as an icon in the action bar when there
		// is room, otherwise in the overflow menu.
		MenuItem itemContactUs = menu.add(Menu.NONE, MENU_CONTACTUS, Menu.NONE, getText(R.string.help_menu_contactus));
		itemContactUs.setIcon(R.drawable.ic_action_mail);	
		MenuItemCompat.setShowAsAction(itemContactUs, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_CONTACTUS:
	        	// Attaches the user name from UserContext to the support session before the
	        	// support screen opens, so the request carries it.
	        	Mobihelp.addCustomData("UserId", UserContext.myUserName);
	        	Mobihelp.showSupport(this);
				return true;
            case android.R.id.home:
                // Up button simply closes this activity
				finish();
                return true;
		}
		
		// Any other id falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_kpmg);
        // Tinting is applied only on API 19 and later; older versions keep the default status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
        {
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setTintColor(getResources().getColor(R.color.statusbar_tint));
        }  
        
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The span covers the whole string (0 to length), so the light font asset applies to the
        // entire title.
        SpannableString s = new SpannableString(getString(R.string.aboutKPMG_ab_title));
        s.setSpan(new TypefaceSpan(this, "fonts/SourceSansPro-Light.ttf"), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // The title must be set on the support action bar; the span is lost if a plain string is
        // passed.
        ActionBar 	actionBar 			= getSupportActionBar();        
        actionBar.setTitle(s);
        
        // Set actionbar style
        actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP   );
        
        WebView mHelpWebview = (WebView) findViewById(R.id.wvHelp);
        // Transparent so the layout background shows through the page instead of the WebView's
        // default white.
        mHelpWebview.setBackgroundColor(Color.TRANSPARENT);
        
        // Load index page
        mHelpWebview.loadUrl("file:///android_asset/about_kpmg.html");
        	
        // Google Analytics reporting
        // get a tracker
        Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
        
        // The screen name is set on the tracker before sending, so this hit and later hits from
        // the same tracker are attributed to it.
        t.setScreenName("AboutKPMG");
        
        // send a screen view
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    
    /**
     * Sets or clears only the translucent-status bit and keeps the other window flags. The
     * attributes must be written back with setAttributes for the change to take effect.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
