package com.zaltevel.financeduell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.freshdesk.mobihelp.Mobihelp;
import com.sromku.simple.fb.SimpleFacebook;
import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.app42.UserContext;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app from its launcher as a user would and waits for the App42 stand-in's background work.
 * Robolectric makes a new application per test but keeps static fields, so the app's process-wide
 * state is reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void resetProcessState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).killInstance();
        SimpleFacebook.setAccount(null, null);
        UserContext.myUserName = UserContext.myDisplayName = UserContext.myPassword = UserContext.myPicUrl = "";
        GCMIntentService.isFromNotification = false;
        Field data = Mobihelp.class.getDeclaredField("sCustomData");
        data.setAccessible(true);
        ((Map<?, ?>) data.get(null)).clear();
    }

    /** The one background thread the App42 service runs its calls on. */
    protected ExecutorService serviceExecutor() throws Exception {
        Field executor = AsyncApp42ServiceApi.class.getDeclaredField("mExecutor");
        executor.setAccessible(true);
        return (ExecutorService) executor.get(AsyncApp42ServiceApi.instance(app));
    }

    /** Lets the service's background work and the callbacks it posts (and the calls they make) finish. */
    protected void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            serviceExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the manifest's launcher activity and lets the splash time pass. */
    protected Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(Constants.SplashDisplayTime, TimeUnit.MILLISECONDS);
        settle();
        return splash;
    }

    /** Types a name and a password into the splash's sign-in form and taps sign-in. */
    protected void signIn(Activity splash, String name, String password) throws Exception {
        ((EditText) splash.findViewById(R.id.etUserName)).setText(name);
        ((EditText) splash.findViewById(R.id.etPassword)).setText(password);
        splash.findViewById(R.id.btnSignIn).performClick();
        settle();
    }

    /** Starts the activity the given one opened last, as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Launches the app, signs in (or registers) the given app user and shows the main screen. */
    protected MainActivity signInToMain(String name, String password) throws Exception {
        Activity splash = launch();
        signIn(splash, name, password);
        return next(splash, MainActivity.class);
    }

    /** Logs out through the drawer and signs in (or registers) another app user. */
    protected MainActivity switchUser(MainActivity main, String name) throws Exception {
        tapDrawer(main, 7);
        Activity splash = next(main, SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(Constants.SplashDisplayTime, TimeUnit.MILLISECONDS);
        settle();
        signIn(splash, name, "pw");
        return next(splash, MainActivity.class);
    }

    /** Taps an entry of MainActivity's navigation drawer. */
    protected void tapDrawer(MainActivity main, int position) throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, 0);
        settle();
    }
}
