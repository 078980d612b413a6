// Stand-in for the SimpleFacebook library (com.sromku.simple.fb), a Facebook sign-in wrapper.
// There is no Facebook here: the account (profile and friends) is whatever a test or a run set
// with setAccount; without one nobody can log in. The session is process-wide and starts closed.
package com.sromku.simple.fb;

import android.app.Activity;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacebook {

	private static final SimpleFacebook INSTANCE = new SimpleFacebook();
	private static Profile sAccount;
	private static List<Profile> sFriends = new ArrayList<Profile>();
	private static boolean sSessionOpen;

	public static SimpleFacebook getInstance(Activity activity) {
		return INSTANCE;
	}

	public static SimpleFacebook getInstance() {
		return INSTANCE;
	}

	/** Sets the account that login opens a session for; null removes it and closes the session. */
	public static void setAccount(Profile me, List<Profile> friends) {
		sAccount = me;
		sFriends = friends == null ? new ArrayList<Profile>() : new ArrayList<Profile>(friends);
		if (me == null) {
			sSessionOpen = false;
		}
	}

	public boolean isLogin() {
		return sSessionOpen && sAccount != null;
	}

	public void login(OnLoginListener listener) {
		sSessionOpen = sAccount != null;
		if (isLogin()) {
			listener.onLogin();
		} else {
			listener.onFail("No Facebook account on this device");
		}
	}

	public void logout(OnLogoutListener listener) {
		sSessionOpen = false;
		listener.onLogout();
	}

	public void getProfile(OnProfileListener listener) {
		if (isLogin()) {
			listener.onComplete(sAccount);
		} else {
			listener.onFail("Not logged in");
		}
	}

	public void getFriends(OnFriendsListener listener) {
		if (isLogin()) {
			listener.onComplete(new ArrayList<Profile>(sFriends));
		} else {
			listener.onFail("Not logged in");
		}
	}
}
