/*
 * Robolectric tests for game-turn push messages: a round finished by one user reaches the opponent
 * as a push, which GCMIntentService turns into a notification and a dialog on the open
 * MainActivity, and a switched-off setting leaves only a broadcast. Pushes are read back as
 * service starts recorded on the shadow application, keeping only this app's package, and then run
 * through a GCMIntentService built by Robolectric. The opponent's move is written straight to
 * App42 storage so the reload after the push has new data to show.
 */
package com.zaltevel.financeduell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.beltenor.app42.paas.sdk.android.App42API;
import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;
import com.zaltevel.financeduell.app42.Constants;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class PushTest extends AppTestBase {

    /** Runs GCMIntentService with the intent the push stand-in started, as the system would. */
    private String deliverPush() {
        // Checks the intent resolves to GCMIntentService before running it, so a push routed
        // elsewhere fails here; the returned text is compared with the notification.
        Intent push = nextOwnService();
        assertEquals(GCMIntentService.class.getName(), app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        return push.getStringExtra("message");
    }

    /** The next service start for this app (the ads library binds services of other apps). */
    private Intent nextOwnService() {
        Intent i;
        do {
            // Skips starts for other packages and gives null once none are left.
            i = shadowOf(app).getNextStartedService();
        } while (i != null && !app.getPackageName().equals(i.getPackage()));
        return i;
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void firstRoundPushesYourTurnToTheOpponent() throws Exception {
        // Ben signs in here (his device is registered) and waits for a random opponent: Anna.
        MainActivity mainB = signInToMain("Ben", "pw");
        mainB.findViewById(R.id.ivNewGameRandom).performClick();
        settle();
        MainActivity main = switchUser(mainB, "Anna");
        View noGames = main.findViewById(R.id.tvNoRunningGames);
        assertEquals(View.VISIBLE, noGames.getVisibility());

        main.findViewById(R.id.ivNewGameRandom).performClick();
        settle();
        GameActivity game = next(main, GameActivity.class);
        SelectCategoryDialog categories = next(game, SelectCategoryDialog.class);
        // Picks the first category and hands the dialog's result back to GameActivity, which
        // Robolectric does not do on its own.
        categories.getListView().performItemClick(null, 0, 0);
        shadowOf(game).receiveResult(categories.getIntent(), shadowOf(categories).getResultCode(),
                shadowOf(categories).getResultIntent());
        for (int i = 0; i < 3; i++) {
            game.findViewById(R.id.btnAnswerA).performClick();
            // Two seconds of main-looper time after each answer let delayed steps run before the
            // next click.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        settle();
        RoundOverviewActivity overview = next(game, RoundOverviewActivity.class);
        TextView score = (TextView) overview.findViewById(R.id.tvTitle);
        assertTrue(score.getText().toString().endsWith(" - 0"));
        // Ben's move on the server, which the overview only shows once it reloads.
        JSONObject g = new JSONObject(overview.getIntent().getStringExtra("intentGameobj"));
        // docId is removed before the update, so the stored body does not carry it.
        String docId = (String) g.remove("docId");
        g.getJSONObject("fd_ben").put("myScore", 2);
        App42API.buildStorageService().updateDocumentByDocId(Constants.DOC_NAME, Constants.COLLECTION_NAME, docId, g);

        // The push to Ben names Anna as the player who moved and yields one notification that
        // opens the splash screen.
        String message = deliverPush();
        assertEquals(app.getString(R.string.game_push_message_its_your_turn, "Anna"), message);
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals(message, shadowOf(n).getContentText());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        settle();
        boolean mainShows = false;
        // Counts only a showing MaterialDialog whose context is this MainActivity and whose text
        // is the push message.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            mainShows |= d instanceof MaterialDialog && ((MaterialDialog) d).getBuilder().getContext() == main && d.isShowing()
                    && message.equals(((MaterialDialog) d).getContentView().getText().toString());
        }
        assertTrue(mainShows);
        // After the push the open screens reload: the game list is no longer empty and the
        // overview shows Ben's 2.
        assertEquals(View.GONE, noGames.getVisibility());
        assertTrue(score.getText().toString().endsWith(" - 2"));

        // A push to an unknown user starts no service for this app.
        AsyncApp42ServiceApi.instance(app).pushMessage("hi", "fd_nobody");
        settle();
        assertNull(nextOwnService());
    }

    @Test
    public void switchedOffNoNotificationButBroadcast() throws Exception {
        MainActivity main = signInToMain("Ben", "pw");
        // Drawer entry 1 opens the settings; the switch starts on, and clicking it stores false
        // under the push preference key.
        tapDrawer(main, 1);
        CompoundButton push = (CompoundButton) next(main, SettingsActivity.class).findViewById(R.id.swPushNotifications);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(Preferences.PREF_KEY_PUSH_NOTIFICATIONS_ENABLED, true));
        // Reopening settings shows the stored off state.
        tapDrawer(main, 1);
        assertFalse(((CompoundButton) next(main, SettingsActivity.class).findViewById(R.id.swPushNotifications)).isChecked());

        AsyncApp42ServiceApi.instance(app).pushMessage("Hallo", "fd_ben");
        settle();
        // With pushes off no notification is posted, but the message still goes out as a
        // DisplayMessageAction broadcast.
        deliverPush();
        assertTrue(notifications().isEmpty());
        Intent shown = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Constants.DisplayMessageAction, shown.getAction());
        assertEquals("Hallo", shown.getStringExtra(Constants.NotificationMessage));
    }
}
