package com.zaltevel.financeduell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltevel.financeduell.app42.Constants;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host would: the launcher activity named in the manifest, then the splash time.
 * Not a test (surefire's default pattern skips it); run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String launcher = launch.getComponent().getClassName();
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch)
                .setup().get();
        ShadowLooper.idleMainLooper(Constants.SplashDisplayTime, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        View signIn = activity.findViewById(R.id.llSignIn);
        System.out.println("Launcher activity: " + launcher);
        System.out.println("Showing: " + (next != null ? next.getComponent().getClassName() : launcher));
        System.out.println("Sign-in form visible: " + (next == null && signIn != null && signIn.getVisibility() == View.VISIBLE));
    }
}
