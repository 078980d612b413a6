/*
 * Sign-in runs as a chain of callbacks. A delayed checkLogin chooses between a stored session and
 * the sign-in form. The buttons start either the App42 create-then-authenticate chain or the
 * Facebook login. Every successful path writes the user into Preferences and the static
 * UserContext, then opens MainActivity and finishes. Between a request and its callback, the
 * pending user is held in mUserName, mPassword and mDisplayName. Only onUserCreated and
 * onUserAuthenticated act; the other service callbacks are empty.
 */
package com.zaltevel.financeduell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.app42.UserContext;
import com.zaltevel.financeduell.app42.Utilities;
import com.zaltevel.financeduell.util.SharedFunctions;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.game.Game;
import com.beltenor.app42.paas.sdk.android.user.User;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows the splash for Constants.SplashDisplayTime, then opens MainActivity for a user who is
 * still signed in (stored App42 credentials or an open Facebook session), or offers the sign-in.
 * An app user's name becomes the App42 user "fd_" plus the name in lower case; a new name is
 * registered, an existing one signs in with its password.
 */
public class SplashScreenActivity extends Activity implements AsyncApp42ServiceApi.App42ServiceListener {
	private final String TAG = "SplashScreenActivity";
	private Context mContext = this;
	private AsyncApp42ServiceApi asyncService;
	private SimpleFacebook mSimpleFacebook;
	private ProgressDialog pdLoading;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed login check
	 * runs there.
	 */
	private Handler mHandler = new Handler();

	// The user being signed in, kept until the service answers.
	private String mUserName;
	private String mPassword;
	private String mDisplayName;

	/**
	 * Held in a field so onDestroy can cancel this same instance.
	 */
	private final Runnable mCheckLogin = new Runnable() {
		@Override
		public void run() {
			checkLogin();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		asyncService = AsyncApp42ServiceApi.instance(mContext);
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signInAppUser();
			}
		});
		Button btnFbLogin = (Button) findViewById(R.id.btnFbLogin);
		btnFbLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loginWithFacebook();
			}
		});

		Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Splash");
		t.send(new HitBuilders.AppViewBuilder().build());

		// The splash stays visible for this delay before any login decision is made.
		mHandler.postDelayed(mCheckLogin, Constants.SplashDisplayTime);
	}

	@Override
	protected void onDestroy() {
		// Keeps checkLogin from running, and possibly starting MainActivity, after the splash has
		// been left early.
		mHandler.removeCallbacks(mCheckLogin);
		super.onDestroy();
	}

	private void checkLogin() {
		// Stored App42 credentials win over a Facebook session; with neither, the sign-in form
		// appears.
		if (Utilities.isAuthenticatedApp42(mContext)) {
			Preferences prefs = Preferences.getInstance(mContext);
			UserContext.myUserName = prefs.getUserName();
			UserContext.myPassword = prefs.getPassword();
			UserContext.myDisplayName = prefs.getDisplayName();
			openMainActivity();
		} else if (Utilities.isAuthenticated(mContext, mSimpleFacebook)) {
			// false marks a restored session, so no login event is sent again.
			loadFacebookProfile(false);
		} else {
			findViewById(R.id.llSignIn).setVisibility(View.VISIBLE);
		}
	}

	private void signInAppUser() {
		// The name is trimmed, the password is not.
		String name = ((EditText) findViewById(R.id.etUserName)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();
		if (name.length() == 0 || password.length() == 0) {
			showError(R.string.splash_error_empty);
			return;
		}

		// Locale.US keeps the lower-casing independent of the device language; for example " Anna
		// " trims to Anna, becomes fd_anna, and Anna stays the display name.
		mUserName = "fd_" + name.toLowerCase(Locale.US);
		mPassword = password;
		mDisplayName = name;

		pdLoading = ProgressDialog.show(mContext, "", getString(R.string.loading));
		// A taken name ends in onUserCreated(null), and then the user is signed in instead.
		asyncService.createUser(mUserName, mPassword, mUserName + "@financeduell.invalid", this);
	}

	@Override
	public void onUserCreated(User user) {
		// A null user, whether from a taken name or any other failed create, falls through to
		// authenticate with the same credentials.
		if (user != null) {
			Log.i(TAG, "Registered " + mUserName);
			sendEvent(Constants.actRegisterAppUser);
			onSignedIn();
		} else {
			asyncService.authenticateUser(mUserName, mPassword, this);
		}
	}

	@Override
	public void onUserAuthenticated(App42Response response) {
		// A null response means authentication failed for any reason, and it is reported as a
		// wrong password.
		if (response != null) {
			onSignedIn();
		} else {
			dismissProgress();
			showError(R.string.splash_error_wrong_password);
		}
	}

	private void onSignedIn() {
		// Storing the credentials lets the next launch skip the form through checkLogin.
		dismissProgress();
		Preferences prefs = Preferences.getInstance(mContext);
		prefs.setUserName(mUserName);
		prefs.setPassword(mPassword);
		prefs.setDisplayName(mDisplayName);
		UserContext.myUserName = mUserName;
		UserContext.myPassword = mPassword;
		UserContext.myDisplayName = mDisplayName;
		openMainActivity();
	}

	private void loginWithFacebook() {
		mSimpleFacebook.login(new OnLoginListener() {
			@Override
			public void onLogin() {
				// true marks a fresh login, so the login event is sent once for it.
				loadFacebookProfile(true);
			}

			@Override
			public void onFail(String reason) {
				Log.e(TAG, "Facebook login failed: " + reason);
				showError(R.string.splash_error_fb_login);
			}
		});
	}

	/**
	 * The Facebook id is the App42 user name, the Facebook name the display name.
	 */
	private void loadFacebookProfile(final boolean isNewLogin) {
		mSimpleFacebook.getProfile(new OnProfileListener() {
			@Override
			public void onComplete(Profile profile) {
				// Facebook users get no stored password, and UserContext holds an empty one.
				Preferences prefs = Preferences.getInstance(mContext);
				prefs.setUserName(profile.getId());
				prefs.setDisplayName(profile.getName());
				UserContext.myUserName = profile.getId();
				UserContext.myPassword = "";
				UserContext.myDisplayName = profile.getName();
				if (isNewLogin) {
					sendEvent(Constants.actLoginWithFB);
				}
				openMainActivity();
			}

			@Override
			public void onFail(String reason) {
				Log.e(TAG, "Loading the Facebook profile failed: " + reason);
				// The form is shown here too, because this path can start from checkLogin while
				// the form is still hidden.
				findViewById(R.id.llSignIn).setVisibility(View.VISIBLE);
				showError(R.string.splash_error_fb_login);
			}
		});
	}

	private void openMainActivity() {
		startActivity(new Intent(mContext, MainActivity.class));
		// finish takes the splash off the back stack so Back does not return to it.
		finish();
	}

	private void sendEvent(String action) {
		Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory(Constants.catSplash).setAction(action).build());
	}

	private void showError(int messageId) {
		SharedFunctions.showDialog(mContext, getString(R.string.error), getString(messageId), getString(R.string.ok));
	}

	private void dismissProgress() {
		// pdLoading stays null until the first app sign-in starts.
		if (pdLoading != null && pdLoading.isShowing()) {
			pdLoading.dismiss();
		}
	}

	@Override
	public void onGetUserGamesList(ArrayList<JSONObject> gamesList) {}

	@Override
	public void onCreateGame(JSONObject createdGameObject) {}

	@Override
	public void onUpdateGame(JSONObject updatedGameObject) {}

	@Override
	public void onCheckForRandomPlayerResult(boolean oppFound, String opponentUid, String opponentUserName) {}

	@Override
	public void onGetUserStats(double wonLostRate) {}

	@Override
	public void onGetLeaderboardList(ArrayList<Game.Score> leaderboardList) {}

	@Override
	public void onGetLeaderboardFriendsList(ArrayList<Game.Score> leaderboardFriendsList) {}
}
