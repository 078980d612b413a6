/*
 * Signs in as Anna through AppTestBase and exercises the screens reached from MainActivity's
 * drawer: the web pages, the contact menu, the question form, screen tracking and the banner
 * choice. The open helper takes a drawer position and an activity class from Object tables, taps
 * the entry and builds the activity that the tap started. supportText reads the alert that the
 * support library shows, which is how user ids and question texts are checked.
 */
package com.zaltevel.financeduell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.beltenor.app42.paas.sdk.android.storage.StorageService;
import com.freshdesk.mobihelp.Mobihelp;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.FinanceDuellApplication.TrackerName;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.util.TypefaceSpan;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerPagesTest extends AppTestBase {

    private static String supportText() {
        // Requires the newest alert to still be showing, so a stale one from an earlier tap fails,
        // then dismisses it before returning its message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    private AppCompatActivity open(MainActivity main, Object position, Object type) throws Exception {
        // Position and type arrive as Object because they come from Object[] rows; a malformed row
        // fails at these casts.
        tapDrawer(main, (Integer) position);
        return (AppCompatActivity) next(main, ((Class<?>) type).asSubclass(android.app.Activity.class));
    }

    @Test
    public void drawerPagesShowTheirOwnAssetWithTitleAndUpCloses() throws Exception {
        MainActivity main = signInToMain("Anna", "pw");
        // Each row holds the drawer position, the page activity, its asset file name and its title
        // string resource.
        Object[][] pages = {
                {0, HelpActivity.class, "help.html", R.string.help_ab_title},
                {3, KPMGExpertsActivity.class, "kpmg_experts.html", R.string.kpmg_experts_ab_title},
                {4, AboutKPMGActivity.class, "about_kpmg.html", R.string.aboutKPMG_ab_title},
                {6, ImpressumActivity.class, "impressum.html", R.string.impressum_ab_title}};
        for (Object[] p : pages) {
            AppCompatActivity page = open(main, p[0], p[1]);
            WebView web = (WebView) page.findViewById(R.id.wvHelp);
            // The page loads its HTML from the APK assets, and that asset must exist and be
            // non-empty.
            assertEquals("file:///android_asset/" + p[2], shadowOf(web).getLastLoadedUrl());
            assertTrue(app.getAssets().open((String) p[2]).available() > 0);
            CharSequence title = page.getSupportActionBar().getTitle();
            assertEquals(app.getString((Integer) p[3]), title.toString());
            // The title keeps the string's text but must carry exactly one TypefaceSpan for the
            // custom action bar font.
            assertEquals(1, ((Spanned) title).getSpans(0, title.length(), TypefaceSpan.class).length);
            // Tapping Up (android.R.id.home) must finish the page.
            shadowOf(page).clickMenuItem(android.R.id.home);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void contactUsOnAboutAndHelpSendsTheUserId() throws Exception {
        MainActivity main = signInToMain("Anna", "pw");
        Field data = Mobihelp.class.getDeclaredField("sCustomData");
        data.setAccessible(true);
        // The custom data is cleared before each page, so the user id that is seen comes from this
        // page's tap and not from the previous one.
        for (Object[] p : new Object[][] {{4, AboutKPMGActivity.class}, {0, HelpActivity.class}}) {
            ((Map<?, ?>) data.get(null)).clear();
            AppCompatActivity page = open(main, p[0], p[1]);
            Menu menu = new RoboMenu(page);
            page.onCreateOptionsMenu(menu);
            // Item 0 is the contact entry; the alert must show the user id, which is fd_ followed
            // by the lower-cased name.
            assertTrue(page.onOptionsItemSelected(menu.findItem(0)));
            assertEquals("UserId: fd_anna", supportText());
        }
    }

    @Test
    public void submittedQuestionReachesSupportAndEmptyIsRefused() throws Exception {
        MainActivity main = signInToMain("Anna", "pw");
        AppCompatActivity page = open(main, 5, SubmitQuestionActivity.class);
        // Remembered so the test can prove that the blank submission opened no new alert.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) page.findViewById(R.id.etQuestion)).setText("   ");
        // Text made only of whitespace counts as empty: a toast appears and no alert opens.
        page.findViewById(R.id.btnSubmitQuestion).performClick();
        assertEquals(app.getString(R.string.submit_question_error_empty), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Fields and texts pair up by index; the sent message must contain the user id and each
        // text after a colon and a space.
        int[] fields = {R.id.etQuestion, R.id.etAnswerA, R.id.etAnswerB, R.id.etAnswerC, R.id.etAnswerD};
        String[] texts = {"Was ist ein Skonto?", "Preisnachlass", "Zins", "Steuer", "Gebuehr"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) page.findViewById(fields[i])).setText(texts[i]);
        }
        page.findViewById(R.id.btnSubmitQuestion).performClick();
        String shown = supportText();
        assertTrue(shown, shown.contains("UserId: fd_anna"));
        for (String text : texts) {
            assertTrue(shown, shown.contains(": " + text));
        }
    }

    @Test
    public void oneTrackerIsKeptAndGetsTheOpenedScreen() throws Exception {
        MainActivity main = signInToMain("Anna", "pw");
        // The tracker comes from the application, so both activities must get the very same
        // instance.
        FinanceDuellApplication application = (FinanceDuellApplication) main.getApplication();
        Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
        // &cd is the screen name field: MainActivity sets it to Main, and opening the experts page
        // overwrites it on the same tracker.
        assertEquals("Main", tracker.get("&cd"));
        AppCompatActivity page = open(main, 3, KPMGExpertsActivity.class);
        assertSame(tracker, ((FinanceDuellApplication) page.getApplication()).getTracker(TrackerName.APP_TRACKER));
        assertEquals("KPMGExperts", tracker.get("&cd"));
    }

    /**
     * A null winner leaves winnerId out and marks the game running; any other winner, an empty
     * string included, marks it over, and player1 holds turn 1.
     */
    private static void storeGame(String player1, String player2, String winner) throws Exception {
        new StorageService().insertJSONDocument(Constants.DOC_NAME, Constants.COLLECTION_NAME,
                new JSONObject().put("player1", player1).put("player2", player2).putOpt("winnerId", winner)
                        .put("gameState", winner == null ? Constants.GameStateRunning : Constants.GameStateOver)
                        .put(player1, new JSONObject().put("playerName", player1).put("turn", 1).put("myScore", 0))
                        .put(player2, new JSONObject().put("playerName", player2).put("turn", 0).put("myScore", 0)));
    }

    /** The banner units shown; the stats' unit replaces the default one. */
    private static String[] bannerUnits(MainActivity main) {
        // Collects the ad unit id of each banner in the container, in display order.
        LinearLayout container = (LinearLayout) main.findViewById(R.id.ll_container);
        String[] units = new String[container.getChildCount()];
        for (int i = 0; i < units.length; i++) {
            units[i] = ((AdView) container.getChildAt(i)).getAdUnitId();
        }
        return units;
    }

    /** One won and three lost duels pick the "Loser" unit; a draw, a surrendered or running game count for neither. */
    @Test
    public void mainAddsTheBannerForTheWonLostRate() throws Exception {
        // The games are stored after launch but before sign-in, so they are on the server when
        // MainActivity loads the signed-in user's stats.
        Activity splash = launch();
        storeGame("fd_anna", "fd_ben", "fd_anna");
        for (int i = 0; i < 3; i++) {
            storeGame("fd_carla", "fd_anna", "fd_carla");
        }
        storeGame("fd_anna", "fd_dora", "");
        storeGame("fd_dora", "fd_anna", null);
        // Shared prefix of the banner unit ids; only the appended digit tells the units apart.
        String unit = "ca-app-pub-0000000000000000/000000000";
        signIn(splash, "Anna", "pw");
        MainActivity main = next(splash, MainActivity.class);
        // Anna ends with one win and three losses, which selects the unit ending in 2; Dora has
        // only the draw and the running game and gets the one ending in 1.
        assertArrayEquals(new String[] { unit + "2" }, bannerUnits(main));
        assertArrayEquals(new String[] { unit + "1" }, bannerUnits(switchUser(main, "Dora")));
    }
}
