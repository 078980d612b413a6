/*
 * Keeps the user's push setting, names, password and access token in the default shared
 * preferences behind one shared instance, caching each value in a field. Setters update the field
 * and commit at once. The change listener reloads every field whenever any key changes, so values
 * written elsewhere show up in the getters.
 */
package com.zaltevel.financeduell;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String PREF_KEY_PUSH_NOTIFICATIONS_ENABLED = "push_enabled";
    public static final String PREF_KEY_DISPLAY_NAME = "display_name";
    public static final String PREF_KEY_USER_NAME = "user_name";
    public static final String PREF_KEY_PASSWORD = "password";
    public static final String PREF_KEY_ACCESS_TOKEN = "access_token";


    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static Preferences mInstance;
    private SharedPreferences mPref;
    private Context mContext;

    private boolean mIsPushEnabled;
    private String mDisplayName;
    private String mUserName;
    private String mPassword;
    private String mAccessToken;

    private Preferences(final Context context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
        mPref.registerOnSharedPreferenceChangeListener(this);
        mContext = context;

        reloadPreferences();
    }

    /**
     * Missing keys give push enabled and empty strings.
     */
    public void reloadPreferences() {
        mIsPushEnabled = mPref.getBoolean(PREF_KEY_PUSH_NOTIFICATIONS_ENABLED, true);
        mDisplayName = mPref.getString(PREF_KEY_DISPLAY_NAME, "");
        mUserName = mPref.getString(PREF_KEY_USER_NAME, "");
        mPassword = mPref.getString(PREF_KEY_PASSWORD, "");
        mAccessToken = mPref.getString(PREF_KEY_ACCESS_TOKEN, "");
    }

    /**
     * Only clears the static reference; the next getInstance builds a new object that rereads the
     * stored values.
     */
    public void killInstance() {
        mInstance = null;
    }

    public static Preferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Preferences(context);
        }
        return mInstance;
    }

    public boolean getIsPushNotificationsEnabled() {
        return mIsPushEnabled;
    }

    public void setIsPushNotificationsEnabled(boolean isPushEnabled) {
        mIsPushEnabled = isPushEnabled;
        // commit writes synchronously, and the resulting change callback reloads all fields,
        // including the one just set.
        mPref.edit().putBoolean(PREF_KEY_PUSH_NOTIFICATIONS_ENABLED, mIsPushEnabled).commit();
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
        mPref.edit().putString(PREF_KEY_DISPLAY_NAME, mDisplayName).commit();
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
        mPref.edit().putString(PREF_KEY_USER_NAME, mUserName).commit();
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
        mPref.edit().putString(PREF_KEY_PASSWORD, mPassword).commit();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken){
        mAccessToken = accessToken;
        mPref.edit().putString(PREF_KEY_ACCESS_TOKEN, mAccessToken).commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        reloadPreferences();
    }

}
