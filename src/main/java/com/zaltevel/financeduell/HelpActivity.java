/*
 * Adds a contact-support action bar item that opens the support screen with the signed-in user's
 * name attached. Title, Up handling and loading the bundled page come from PageActivity.
 */
package com.zaltevel.financeduell;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.freshdesk.mobihelp.Mobihelp;
import com.zaltevel.financeduell.app42.UserContext;

/**
 * Shows the help page bundled in the app assets, with the same contact-support entry as
 * AboutKPMGActivity.
 */
public class HelpActivity extends PageActivity
{
	/**
	 * Item id checked in onOptionsItemSelected; any other id goes to PageActivity, which handles
	 * Up.
	 */
	private static final int MENU_CONTACTUS = 0;

	public HelpActivity() {
		super(R.layout.about_kpmg, R.string.help_ab_title, "Help");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem itemContactUs = menu.add(Menu.NONE, MENU_CONTACTUS, Menu.NONE, getText(R.string.help_menu_contactus));
		itemContactUs.setIcon(R.drawable.ic_action_mail);
		MenuItemCompat.setShowAsAction(itemContactUs, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_CONTACTUS) {
			// The user name is attached before the support screen opens so the request carries it.
			Mobihelp.addCustomData("UserId", UserContext.myUserName);
			Mobihelp.showSupport(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadPage("help.html");
	}
}
