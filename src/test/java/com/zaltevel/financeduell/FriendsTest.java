/*
 * Robolectric tests that drive the friend screens from MainActivity: searching for and adding app
 * users, listing Facebook friends from an account set on SimpleFacebook, and reading the two
 * leaderboard lists. Each test signs users in through the base class helpers, opens a screen with
 * its MainActivity button or drawer entry, and checks rows, visibility and toasts after settle()
 * has been called. Rows are read by building each adapter view directly, so a list still yields
 * rows while it is hidden. Games started from a list are checked by parsing the JSON extra that
 * was passed to GameActivity.
 */
package com.zaltevel.financeduell;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App friends, user search, Facebook friends and the leaderboard tabs. */
public class FriendsTest extends AppTestBase {

    /**
     * Opens the app-user friend list with the new-game button and returns the instance
     * MainActivity started, so later steps act on that activity.
     */
    private AppFriendListActivity appFriends(MainActivity main) throws Exception {
        main.findViewById(R.id.ivNewGameAppUser).performClick();
        return next(main, AppFriendListActivity.class);
    }

    /** Opens the search action view and types the text. */
    private ListView search(AppFriendListActivity a, String text) throws Exception {
        // The action view is expanded before its text is set, and settle() runs before the list is
        // read so the results for the new text are in.
        MenuItemCompat.expandActionView(a.menuSearch);
        ((EditText) MenuItemCompat.getActionView(a.menuSearch)).setText(text);
        settle();
        return (ListView) a.findViewById(R.id.search_result_list);
    }

    private void tap(ListView list, int pos) throws Exception {
        // Clicks with a null view and id 0, so the item listener has only the position to go on.
        list.performItemClick(null, pos, 0);
        settle();
    }

    /** The shown name (and score, where the row has one) of each row. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter check sits in the loop condition, so a list that never got an adapter, as
        // after a two-letter search, yields an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView score = (TextView) row.findViewById(R.id.score);
            // Rows without a score view give just the name, e.g. "bert"; leaderboard rows give
            // name and score, e.g. "Carl 7".
            out.add(((TextView) row.findViewById(R.id.friend_name)).getText() + (score == null ? "" : " " + score.getText()));
        }
        return out;
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The new game that the activity started GameActivity with. */
    private static JSONObject startedGame(Activity a) throws Exception {
        // Consumes the next started intent, so each call expects one more start; the game travels
        // as a JSON string under intentGameobj.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return new JSONObject(intent.getStringExtra("intentGameobj"));
    }

    @Test
    public void appFriendIsFoundAddedAndPlayed() throws Exception {
        // Bert registers first so Anna, the user under test, has someone to find; in the started
        // game both appear lowercased with an fd_ prefix.
        MainActivity main = switchUser(signInToMain("Bert", "pw"), "Anna");
        AppFriendListActivity a = appFriends(main);
        assertEquals(View.VISIBLE, shown(a, R.id.tvNoFriendsYet));

        ListView found = search(a, "ber");
        assertEquals(asList("bert"), rows(found));
        tap(found, 0);
        assertEquals(a.getString(R.string.appfriends_msg_added_friend), ShadowToast.getTextOfLatestToast());
        ListView friends = (ListView) a.findViewById(R.id.friend_list);
        assertEquals(View.VISIBLE, friends.getVisibility());
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.GONE, shown(a, R.id.tvNoFriendsYet));
        assertEquals(asList("bert"), rows(friends));

        // Tapping a friend starts a game with the signed-in user as player1, the friend as
        // player2, and the friend's details under the friend's id.
        tap(friends, 0);
        JSONObject game = startedGame(a);
        assertEquals("fd_anna", game.getString("player1"));
        assertEquals("fd_bert", game.getString("player2"));
        assertEquals("bert", game.getJSONObject("fd_bert").getString("playerName"));
    }

    @Test
    public void leavingTheFriendListWhileItLoadsClosesItsDialog() throws Exception {
        MainActivity main = signInToMain("Anna", "pw");
        // The waiting task is queued on the service executor before the click, so the list's load
        // cannot finish and its loading dialog stays up while the activity is closed.
        CountDownLatch hold = new CountDownLatch(1);
        serviceExecutor().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        main.findViewById(R.id.ivNewGameAppUser).performClick();
        // Built by hand from the started intent so the test holds the controller and can drive
        // pause, stop and destroy itself.
        ActivityController<AppFriendListActivity> list = Robolectric.buildActivity(AppFriendListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(list.get()).clickMenuItem(android.R.id.home);
        list.pause().stop().destroy();
        // The dialog must be gone once destroy returns, although the load it waited for never
        // finished.
        assertFalse(loading.isShowing());
        // The latch is released only after the checks, and settle() then lets the queued load run
        // after the activity is gone.
        hold.countDown();
        settle();
    }

    @Test
    public void searchNeedsThreeLettersMatchesNamePrefixAndAddsOnce() throws Exception {
        MainActivity main = switchUser(signInToMain("Joanna", "pw"), "Anna");
        AppFriendListActivity a = appFriends(main);
        // Two letters give no adapter and no no-results label, unlike a three-letter search that
        // matches nothing.
        ListView found = search(a, "an");
        assertEquals(null, found.getAdapter());
        assertEquals(View.GONE, shown(a, R.id.tvNoSearchResults));

        // Matching ignores case and is by prefix: "ANN" finds anna, while "nna", inside both
        // names, finds nothing.
        assertEquals(asList("anna"), rows(search(a, "ANN")));
        search(a, "nna");
        assertEquals(View.VISIBLE, shown(a, R.id.tvNoSearchResults));
        assertEquals(View.GONE, found.getVisibility());

        tap(search(a, "Joa"), 0);
        assertEquals(a.getString(R.string.appfriends_msg_added_friend), ShadowToast.getTextOfLatestToast());
        // Adding the same user again shows a different toast and still leaves one row.
        tap(search(a, "joa"), 0);
        assertEquals(a.getString(R.string.appfriends_msg_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("joanna"), rows((ListView) a.findViewById(R.id.friend_list)));
    }

    private FbFriendListActivity fbFriends(MainActivity main) throws Exception {
        main.findViewById(R.id.ivNewGameFb).performClick();
        return next(main, FbFriendListActivity.class);
    }

    private MainActivity facebookLogin() throws Exception {
        // Logs in with the Facebook button on the splash screen; the tests set the SimpleFacebook
        // account before calling this.
        Activity splash = launch();
        splash.findViewById(R.id.btnFbLogin).performClick();
        settle();
        return next(splash, MainActivity.class);
    }

    @Test
    public void facebookFriendIsPlayed() throws Exception {
        // Facebook ids become player ids in the game as they are, without the fd_ prefix.
        SimpleFacebook.setAccount(new Profile("100200", "Carla Cruz"),
                asList(new Profile("300400", "Dora Diaz"), new Profile("500600", "Emil Ek")));
        FbFriendListActivity fb = fbFriends(facebookLogin());
        ListView list = (ListView) fb.findViewById(R.id.fb_friend_list);
        assertEquals(asList("Dora Diaz", "Emil Ek"), rows(list));
        assertEquals(View.GONE, shown(fb, R.id.tvNoFbFriends));

        // Position 1 is the second friend, Emil Ek, so his id becomes player2.
        tap(list, 1);
        JSONObject game = startedGame(fb);
        assertEquals("100200", game.getString("player1"));
        assertEquals("500600", game.getString("player2"));
        assertEquals("Emil Ek", game.getJSONObject("500600").getString("playerName"));
    }

    @Test
    public void facebookFriendListSaysWhyItIsEmpty() throws Exception {
        // With a Facebook session but no friends the label gives the no-friends text; after
        // switching to an app user it gives the no-session text.
        SimpleFacebook.setAccount(new Profile("100200", "Carla Cruz"), Collections.<Profile>emptyList());
        MainActivity main = facebookLogin();
        TextView label = (TextView) fbFriends(main).findViewById(R.id.tvNoFbFriends);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(app.getString(R.string.fb_friend_list_no_friends), label.getText().toString());

        label = (TextView) fbFriends(switchUser(main, "Anna")).findViewById(R.id.tvNoFbFriends);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(app.getString(R.string.fb_friend_list_no_session), label.getText().toString());
    }

    private LeaderboardActivity leaderboard(MainActivity main) throws Exception {
        tapDrawer(main, 2);
        return next(main, LeaderboardActivity.class);
    }

    /** Stores a score as GameActivity.endGame does at the end of a game. */
    private void score(String firstName, String userName, int score) throws Exception {
        // Stored name is first name, "zz", then user name, e.g. "Carlzzfd_carl"; the board row
        // shows only "Carl" with the score.
        AsyncApp42ServiceApi.instance(app).storeNewHighscore(firstName + "zz" + userName, score);
        settle();
    }

    @Test
    public void leaderboardTabsListAllPlayersAndFriends() throws Exception {
        MainActivity main = switchUser(switchUser(signInToMain("Bert", "pw"), "Carl"), "Anna");
        LeaderboardActivity board = leaderboard(main);
        // With no scores stored, both lists show their empty label.
        assertEquals(View.VISIBLE, shown(board, R.id.tvNoLeaderboardEntries));
        assertEquals(View.VISIBLE, shown(board, R.id.tvNoLeaderboardFriendsEntries));

        score("Carl", "fd_carl", 7);
        // The board is reopened after each change so it reads the newly stored scores.
        board = leaderboard(main);
        // A score from a non-friend fills the all-players list but leaves the friends list empty.
        assertEquals(asList("Carl 7"), rows((ListView) board.findViewById(R.id.lvLeaderboardAll)));
        assertEquals(View.GONE, shown(board, R.id.tvNoLeaderboardEntries));
        assertEquals(View.VISIBLE, shown(board, R.id.tvNoLeaderboardFriendsEntries));

        // Adding Bert makes him Anna's friend while Carl stays out, so the friends list holds Bert
        // and Anna herself, highest score first.
        tap(search(appFriends(main), "ber"), 0);
        score("Anna", "fd_anna", 4);
        score("Bert", "fd_bert", 9);
        board = leaderboard(main);
        assertEquals(asList("Bert 9", "Carl 7", "Anna 4"), rows((ListView) board.findViewById(R.id.lvLeaderboardAll)));
        assertEquals(asList("Bert 9", "Anna 4"), rows((ListView) board.findViewById(R.id.lvLeaderboardFriends)));
        assertEquals(View.GONE, shown(board, R.id.tvNoLeaderboardFriendsEntries));
    }

    @Test
    public void leaderboardRanksBestScoresNumerically() throws Exception {
        MainActivity main = signInToMain("Anna", "pw");
        List<String> expected = new ArrayList<>();
        // Eleven players score 98, 96, down to 78, falling by two each, so they rank P1 to P11.
        for (int i = 1; i <= 11; i++) {
            score("P" + i, "fd_p" + i, 100 - 2 * i);
            expected.add("P" + i + " " + (100 - 2 * i));
        }
        // P11's later 5 must not replace its best of 78 or add a second row; compared as text, "5"
        // would rank above "78".
        score("P11", "fd_p11", 5);
        score("Dora", "300400", 95);
        // Dora's 95 ranks after P1 at 98 and P2 at 96, hence index 2.
        expected.add(2, "Dora 95");
        // A name without the zz separator, scoring 1, must rank last; only the start of its row is
        // checked.
        AsyncApp42ServiceApi.instance(app).storeNewHighscore("Old Entry", 1);
        settle();
        List<String> shown = rows((ListView) leaderboard(main).findViewById(R.id.lvLeaderboardAll));
        // Anna never scores, so the twelve best rows are exactly the expected list.
        assertEquals(expected, shown.subList(0, 12));
        assertTrue(shown.get(12).startsWith("Old Entry"));
    }
}
