// Stand-in for SimpleFacebook's listener (com.sromku.simple.fb) of a login.
package com.sromku.simple.fb.listeners;

public interface OnLoginListener {
	void onLogin();
	void onFail(String reason);
}
