/*
 * Drives the splash screen's sign-in through the AppTestBase helpers and checks where each attempt
 * leads: to MainActivity with the user set in UserContext and Preferences, or to a refusal dialog
 * with no user stored. It covers signing in, signing out from the drawer, signing in again with
 * wrong, empty and differently cased input, skipping the form when credentials are stored, and
 * Facebook login.
 */
package com.zaltevel.financeduell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.app42.UserContext;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class SignInTest extends AppTestBase {

    /**
     * Dismisses the dialog at the end. A later call that opens no new dialog would get this one
     * again, find it closed, and fail instead of passing on stale state.
     */
    private void assertRefused(Activity splash, int message) {
        assertNull(shadowOf(splash).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), dialog.getContentView().getText().toString());
        assertEquals("", Preferences.getInstance(app).getUserName());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void registerLogoutAndSignInAgain() throws Exception {
        Activity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llSignIn).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        signIn(splash, "Anna", "secret");
        MainActivity main = next(splash, MainActivity.class);
        // The stored user name is the typed name lowercased with "fd_" in front, while the display
        // name keeps the typed form.
        assertEquals("fd_anna", UserContext.myUserName);
        assertEquals("Anna", UserContext.myDisplayName);
        assertEquals("fd_anna", Preferences.getInstance(app).getUserName());

        // Drawer item 7 signs the user out: the stored user name is empty right after the tap.
        tapDrawer(main, 7);
        assertEquals("", Preferences.getInstance(app).getUserName());
        splash = next(main, SplashScreenActivity.class);
        // The sign-in form is only checked after the splash display time has passed on the main
        // looper.
        ShadowLooper.idleMainLooper(Constants.SplashDisplayTime, TimeUnit.MILLISECONDS);
        settle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llSignIn).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        signIn(splash, "Anna", "wrong");
        assertRefused(splash, R.string.splash_error_wrong_password);
        signIn(splash, "", "secret");
        assertRefused(splash, R.string.splash_error_empty);

        // "anna" reaches the same account "fd_anna" as "Anna", so the typed name is matched
        // without regard to case.
        signIn(splash, "anna", "secret");
        next(splash, MainActivity.class);
        assertEquals("fd_anna", UserContext.myUserName);
    }

    @Test
    public void storedCredentialsSkipTheSignIn() throws Exception {
        signInToMain("Ben", "pw");
        // Clearing the Preferences instance and UserContext here means the automatic sign-in below
        // can only come from stored credentials, not from values left in memory.
        Preferences.getInstance(app).killInstance();
        UserContext.myUserName = "";
        Activity splash = launch();
        next(splash, MainActivity.class);
        assertEquals("fd_ben", UserContext.myUserName);
    }

    @Test
    public void facebookLoginNeedsAnAccount() throws Exception {
        Activity splash = launch();
        splash.findViewById(R.id.btnFbLogin).performClick();
        assertRefused(splash, R.string.splash_error_fb_login);

        // A Facebook login uses the profile id as the user name, without the "fd_" prefix, and the
        // profile name as the display name.
        SimpleFacebook.setAccount(new Profile("100200", "Carla Cruz"), Collections.<Profile>emptyList());
        splash.findViewById(R.id.btnFbLogin).performClick();
        settle();
        next(splash, MainActivity.class);
        assertEquals("100200", UserContext.myUserName);
        assertEquals("Carla Cruz", UserContext.myDisplayName);
    }
}
