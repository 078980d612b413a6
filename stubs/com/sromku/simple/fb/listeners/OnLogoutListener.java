// Stand-in for SimpleFacebook's listener (com.sromku.simple.fb) of a logout.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
	void onLogout();
}
