/*
 * Plays duels between the users Anna and Ben on one device by signing in and out, and checks both
 * the screens and the game documents held by the StorageService. Tests seed documents with seed or
 * start a match with randomDuel, then drive rounds through open, play, choose and answer. answer
 * finds the right button by looking up the shown question in the bundled question database. rows
 * and overview flatten the games list and the round overview into strings, and pushes drains the
 * notifications sent to the app so that each check sees only new ones.
 */
package com.zaltevel.financeduell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beltenor.app42.paas.sdk.android.game.Game;
import com.beltenor.app42.paas.sdk.android.game.ScoreBoardService;
import com.beltenor.app42.paas.sdk.android.storage.JSONDocument;
import com.beltenor.app42.paas.sdk.android.storage.StorageService;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.db.DatabaseAssetHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** The duel: games list, random opponent, rounds, round overview and game end, from the launcher. */
public class DuelTest extends AppTestBase {
    /**
     * The four answer buttons; each carries its answer letter as a tag, which button() compares
     * with the question's right letter.
     */
    private static final int[] ANSWERS = { R.id.btnAnswerA, R.id.btnAnswerB, R.id.btnAnswerC, R.id.btnAnswerD };
    /**
     * Header texts as rows() prints them, with the separator appended, for the first row under
     * each header.
     */
    private static final String RUN = "Laufende Spiele|", OVER = "Beendete Spiele|";
    /**
     * Talks to the same storage the app uses, both to seed games and to read back what the app
     * stored.
     */
    private final StorageService server = new StorageService();
    /**
     * Replaced by relog, so it holds the main screen of the user who signed in last.
     */
    private MainActivity main;

    private ListView list(MainActivity main) {
        // The sticky-header list wraps a plain ListView, and the adapter, clicks and long clicks
        // are all reached through the wrapped one.
        return ((StickyListHeadersListView) main.findViewById(android.R.id.list)).getWrappedList();
    }

    /** The games list as shown: "header|row text", the header part empty under the same header. */
    private List<String> rows(MainActivity main) {
        ListView list = list(main);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no convertView builds a fresh WrapperView holding the item and, on the
            // first row of a group, its header.
            WrapperView row = (WrapperView) adapter.getView(i, null, list);
            rows.add((row.hasHeader() ? text(row.getHeader(), R.id.headerTitle) : "") + "|" + text(row.getItem(), R.id.friend_name));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void pullToRefresh(MainActivity main) throws Exception {
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called the way a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.ptr_layout))).onRefresh();
        settle();
    }

    private MaterialDialog longPress(MainActivity main, int row) {
        // Calls the long-click listener directly with a null view and the row position; the dialog
        // it opens is then the newest one.
        list(main).getOnItemLongClickListener().onItemLongClick(list(main), null, row, 0);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Stores a game between fd_anna and an opponent on the server, as the other user's app would have. */
    private String seed(boolean annaFirst, String opp, String oppName, int state, int annaTurn, String winner,
            int annaScore, int oppScore) throws Exception {
        // annaFirst chooses who is player1; the opponent's turn is (3 - annaTurn) % 3, so Anna's 1
        // gives 2, her 2 gives 1 and 0 stays 0.
        JSONObject game = new JSONObject().put("player1", annaFirst ? "fd_anna" : opp).put("player2", annaFirst ? opp : "fd_anna")
                .put("gameState", state).put("sessionToken", 5).putOpt("winnerId", winner)
                .put("fd_anna", new JSONObject().put("playerName", "Anna").put("turn", annaTurn).put("myScore", annaScore))
                .put(opp, new JSONObject().put("playerName", oppName).put("turn", (3 - annaTurn) % 3).put("myScore", oppScore))
                .put("gameData", new JSONObject().put("0", "101,102,103,1").put("1", "201,202,203,2").put("2", "301,302,303,3"));
        // putOpt drops winnerId when winner is null, and put with a null oppName removes
        // playerName, which the nameless-opponent test relies on; every seeded game has three
        // rounds of gameData.
        return server.insertJSONDocument(Constants.DOC_NAME, Constants.COLLECTION_NAME, game);
    }

    private JSONObject doc(String docId) throws Exception {
        // Reads one game back by document id, e.g. to check its gameState after a surrender or a
        // deletion.
        return new JSONObject(server.findDocumentById(Constants.DOC_NAME, Constants.COLLECTION_NAME, docId).getJsonDoc());
    }

    private List<JSONDocument> games() {
        return server.findAllDocuments(Constants.DOC_NAME, Constants.COLLECTION_NAME);
    }

    private List<String> queue() throws Exception {
        List<String> uids = new ArrayList<String>();
        // Each document in the random stack holds the uid of a user who is waiting for an
        // opponent.
        for (JSONDocument d : server.findAllDocuments(Constants.DOC_NAME, Constants.RANDOM_STACK)) {
            uids.add(new JSONObject(d.getJsonDoc()).getString(Constants.RandomStackUidKey));
        }
        return uids;
    }

    private MainActivity relog(String name) throws Exception {
        // Logs out through the drawer, signs the named user in with the password pw and keeps the
        // new main screen.
        return main = switchUser(main, name);
    }

    private void tapRandom(MainActivity main) throws Exception {
        main.findViewById(R.id.ivNewGameRandom).performClick();
        settle();
    }

    private void assertNoOpponentYet(MainActivity main) {
        // No game was started and the waiting dialog with the random-opponent title is showing;
        // dismissing it lets the next check find a fresh one.
        assertNull(shadowOf(main).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.main_select_random_opponent_diag_title), dialog.getTitleView().getText().toString());
        dialog.dismiss();
    }

    /** Ben waits for a random opponent, then Anna asks and is matched: her new game starts. */
    private GameActivity randomDuel() throws Exception {
        // Ben asks first and joins the queue; Anna's request then finds him, so the started
        // GameActivity is Anna's.
        tapRandom(main = signInToMain("Ben", "pw"));
        tapRandom(relog("Anna"));
        return next(main, GameActivity.class);
    }

    /** Taps a game in the list and returns its round overview. */
    private RoundOverviewActivity open(MainActivity main, int row) throws Exception {
        list(main).performItemClick(null, row, 0);
        return next(main, RoundOverviewActivity.class);
    }

    private GameActivity play(RoundOverviewActivity overview) throws Exception {
        // Play must be enabled, meaning it is the signed-in user's turn.
        assertTrue(overview.findViewById(R.id.btnPlay).isEnabled());
        overview.findViewById(R.id.btnPlay).performClick();
        return next(overview, GameActivity.class);
    }

    /** The category dialog the game opened for its result, or null. */
    private static IntentForResult categoryRequest(GameActivity game) {
        // Only peeks, leaving the request for choose(), and returns null when the next started
        // activity is not the category dialog.
        IntentForResult request = shadowOf(game).peekNextStartedActivityForResult();
        return request != null && request.intent.getComponent().getClassName().equals(SelectCategoryDialog.class.getName()) ? request : null;
    }

    /** Picks the category in the given row of the category dialog that the game opened; returns its code. */
    private String choose(GameActivity game, int row) throws Exception {
        IntentForResult request = categoryRequest(game);
        // The dialog is an activity of its own, so it is built from the game's request and its
        // result is fed back with receiveResult.
        SelectCategoryDialog dialog = Robolectric.buildActivity(SelectCategoryDialog.class, request.intent).setup().get();
        dialog.getListView().performItemClick(null, row, 0);
        assertTrue(dialog.isFinishing());
        Intent result = shadowOf(dialog).getResultIntent();
        shadowOf(game).receiveResult(request.intent, shadowOf(dialog).getResultCode(), result);
        // Lets the main looper run what receiveResult posted before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return result.getStringExtra(SelectCategoryDialog.RESULT_CATEGORYID);
    }

    /** The shown question's right letter and its category, read from the bundled database. */
    private String[] question(GameActivity game) {
        SQLiteDatabase db = new DatabaseAssetHelper(app).getReadableDatabase();
        // Matches the displayed question text and takes the first row; ZANSWER holds the right
        // letter and ZCATEGORYID the category code.
        Cursor c = db.rawQuery("SELECT ZANSWER, ZCATEGORYID FROM ZQUESTION WHERE ZTEXT = ?", new String[] { text(game.getWindow().getDecorView(), R.id.tvQuestionText) });
        try {
            assertTrue(c.moveToFirst());
            return new String[] { c.getString(0), c.getString(1) };
        } finally {
            // The cursor and the database are closed even when the assertion fails.
            c.close();
            db.close();
        }
    }

    private View button(GameActivity game, String letter, boolean right) {
        for (int id : ANSWERS) {
            // With right true this returns the button tagged with the letter; with right false it
            // returns the first button tagged otherwise, which is a wrong answer.
            if (letter.equals(game.findViewById(id).getTag()) == right) {
                return game.findViewById(id);
            }
        }
        // Reached only when no button fits, for example when no button carries the letter.
        throw new AssertionError(letter);
    }

    private static int background(View v) {
        // The drawable resource the background was created from, used to tell the correct look
        // from the wrong one.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private String countdown(GameActivity game) {
        return text(game.getSupportActionBar().getCustomView(), R.id.tvCountdown);
    }

    /** Answers the shown question right or wrong, checks that the right answer is shown, waits for the next one. */
    private String[] answer(GameActivity game, boolean right) {
        String[] q = question(game);
        View tapped = button(game, q[0], right);
        tapped.performClick();
        // Whatever was tapped, the right answer gets btn_answer_correct, and the tapped button
        // gets either the correct or the wrong background.
        assertEquals(R.drawable.btn_answer_correct, background(button(game, q[0], true)));
        assertEquals(right ? R.drawable.btn_answer_correct : R.drawable.btn_answer_wrong, background(tapped));
        // Two seconds pass before the next question appears, or before the round ends after the
        // third.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return q;
    }

    /** Plays a turn: picks a category if the game asks for one, answers k of three right; returns the overview. */
    private RoundOverviewActivity turn(GameActivity game, int k) throws Exception {
        // Only the player who opens a round is asked for a category, and row 0 is taken.
        if (categoryRequest(game) != null) {
            choose(game, 0);
        }
        for (int i = 0; i < 3; i++) {
            // The first k questions are answered right and the rest wrong, e.g. k = 2 gives right,
            // right, wrong.
            answer(game, i < k);
        }
        // settle lets the game store its result before the overview is taken as the next started
        // activity.
        settle();
        return next(game, RoundOverviewActivity.class);
    }

    /** The texts of the pushes the stand-in delivered to this device since the last call. */
    private List<String> pushes() {
        List<String> messages = new ArrayList<String>();
        // Drains every started service intent; only those addressed to the app's own package count
        // as pushes, and each is put at the front of the list.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (app.getPackageName().equals(i.getPackage())) {
                messages.add(0, i.getStringExtra("message"));
            }
        }
        return messages;
    }

    /**
     * Flattens the overview into the opponent name and score title, then for each round the
     * category, the viewer's cell and the opponent's cell, then the play button text with + when
     * it is enabled and - when it is not.
     */
    private static String overview(RoundOverviewActivity o) {
        View v = o.getWindow().getDecorView();
        StringBuilder s = new StringBuilder(text(v, R.id.tvOpponentName) + " " + text(v, R.id.tvTitle));
        int[] ids = { R.id.tvCategoryRound1, R.id.tvPlayer1Round1, R.id.tvPlayer2Round1, R.id.tvCategoryRound2,
                R.id.tvPlayer1Round2, R.id.tvPlayer2Round2, R.id.tvCategoryRound3, R.id.tvPlayer1Round3, R.id.tvPlayer2Round3 };
        for (int id : ids) {
            s.append("|").append(text(v, id));
        }
        return s.append("|").append(text(v, R.id.btnPlay)).append(v.findViewById(R.id.btnPlay).isEnabled() ? "+" : "-").toString();
    }

    @Test
    public void gamesListGroupsRunningAndFinishedGamesAndRefreshes() throws Exception {
        main = signInToMain("Anna", "pw");
        // A fresh user sees the no-games hint and an empty list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoRunningGames).getVisibility());
        assertTrue(rows(main).isEmpty());

        seed(true, "fd_ben", "Ben Bauer", 2, 0, "fd_anna", 7, 3);
        seed(false, "fd_carla", "Carla Cruz", 1, 1, null, 2, 4);
        seed(true, "fd_dora", "Dora", 3, 0, "fd_anna", 6, 0);
        seed(false, "fd_emil", "Emil", 2, 0, "fd_emil", 1, 5);
        seed(true, "fd_fritz", "Fritz", 0, 2, null, 0, 0);
        seed(true, "fd_gerd", "Gerd", 2, 0, "", 3, 3);
        // A game between two other users must not appear in Anna's list.
        server.insertJSONDocument(Constants.DOC_NAME, Constants.COLLECTION_NAME, new JSONObject("{player1:fd_ben,player2:fd_carla,gameState:1}"));
        // Games stored after the list loaded stay hidden until a refresh.
        assertTrue(rows(main).isEmpty());
        pullToRefresh(main);
        // Running games come first under their header and finished ones after; Dora's game in
        // state 3 is not listed, names show only up to the first space, and an empty winner reads
        // as a draw.
        assertEquals(Arrays.asList(RUN + "Fritz ist am Zug", "|Du bist dran gegen Carla", OVER + "Gewonnen gegen Ben",
                "|Unentschieden gegen Gerd", "|Verloren gegen Emil"), rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.tvNoRunningGames).getVisibility());
    }

    @Test
    public void longPressSurrendersARunningGameAndDeletesAFinishedOne() throws Exception {
        main = signInToMain("Anna", "pw");
        String running = seed(true, "fd_ben", "Ben", 1, 1, null, 0, 0);
        String finished = seed(false, "fd_carla", "Carla", 2, 0, "fd_anna", 5, 2);
        pullToRefresh(main);
        assertEquals(Arrays.asList(RUN + "Du bist dran gegen Ben", OVER + "Gewonnen gegen Carla"), rows(main));

        // Row 0 is the running game, so the dialog offers to surrender.
        MaterialDialog dialog = longPress(main, 0);
        assertEquals(app.getString(R.string.main_gameslist_surrender_diag_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The row is gone before settle runs, while the stored gameState 2 is only checked after
        // it.
        assertEquals(Arrays.asList(OVER + "Gewonnen gegen Carla"), rows(main));
        settle();
        assertEquals(2, doc(running).getInt("gameState"));

        // The finished game's row index is looked up because the list has just changed.
        int row = rows(main).indexOf("|Gewonnen gegen Carla");
        dialog = longPress(main, row);
        assertEquals(app.getString(R.string.main_gameslist_delete_diag_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // Deleting a finished game sets gameState 3 and keeps the document.
        assertEquals(3, doc(finished).getInt("gameState"));
        assertFalse(rows(main).toString().contains("Carla"));
    }

    @Test
    public void longPressActsOnThePressedGameWhenTheListReloadsBeforeTheAnswer() throws Exception {
        main = signInToMain("Anna", "pw");
        String ben = seed(true, "fd_ben", "Ben", 1, 1, null, 0, 0);
        pullToRefresh(main);
        // The dialog stays open while a refresh reloads the list with Carla's game added.
        MaterialDialog dialog = longPress(main, 0);
        String carla = seed(true, "fd_carla", "Carla", 0, 1, null, 0, 0);
        pullToRefresh(main);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // Confirming surrenders Ben's game, the one that was pressed, and leaves Carla's
        // untouched.
        assertEquals(2, doc(ben).getInt("gameState"));
        assertEquals(0, doc(carla).getInt("gameState"));
        // A surrendered game without a winner is listed as a draw.
        assertEquals(Arrays.asList(RUN + "Du bist dran gegen Carla", OVER + "Unentschieden gegen Ben"), rows(main));
    }

    @Test
    public void randomOpponentWaitsUntilAnotherUserAsks() throws Exception {
        main = signInToMain("Anna", "pw");
        tapRandom(main);
        assertNoOpponentYet(main);
        // Anna waits alone in the random stack.
        assertEquals(Arrays.asList("fd_anna"), queue());

        relog("Ben");
        tapRandom(main);
        Intent start = shadowOf(main).peekNextStartedActivity();
        // Ben's request finds Anna: the game starts flagged as random, with Anna as player2 under
        // her display name, and she leaves the queue.
        assertEquals(1, start.getIntExtra("intentRandomOpponent", 0));
        JSONObject game = new JSONObject(start.getStringExtra("intentGameobj"));
        assertEquals("fd_anna", game.getString("player2"));
        assertEquals("Anna", game.getJSONObject("fd_anna").getString("playerName"));
        assertTrue(queue().isEmpty());

        turn(next(main, GameActivity.class), 1);
        // Once Ben plays a turn, the stored game carries isRandom 1.
        assertEquals(1, new JSONObject(games().get(0).getJsonDoc()).getInt("isRandom"));
    }

    @Test
    public void nobodyIsMatchedWithThemself() throws Exception {
        main = signInToMain("Anna", "pw");
        tapRandom(main);
        assertNoOpponentYet(main);
        // A second request while Anna is already waiting neither matches her with herself nor
        // queues her twice.
        tapRandom(main);
        assertNoOpponentYet(main);
        assertEquals(Arrays.asList("fd_anna"), queue());
        relog("Ben");
        tapRandom(main);
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After the match Ben can queue again, but still only once.
        tapRandom(main);
        assertNoOpponentYet(main);
        tapRandom(main);
        assertNoOpponentYet(main);
        assertEquals(Arrays.asList("fd_ben"), queue());
    }

    @Test
    public void aRoundOffersThreeCategoriesCountsDownAndStoresTheGame() throws Exception {
        GameActivity game = randomDuel();
        // Built from the game's pending request so that the offered rows can be inspected.
        SelectCategoryDialog dialog = Robolectric.buildActivity(SelectCategoryDialog.class, categoryRequest(game).intent).setup().get();
        ListView categories = dialog.getListView();
        HashSet<String> offered = new HashSet<String>();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View row = categories.getAdapter().getView(i, null, categories);
            String code = ((SelectCategoryDialog.Category) categories.getAdapter().getItem(i)).getCode();
            offered.add(code);
            // Each row's name is the Categories entry at its code, and its icon is the drawable
            // ic_category_ followed by the code.
            assertEquals(Constants.Categories[Integer.parseInt(code)], text(row, R.id.tvCategoryName));
            assertEquals(app.getResources().getIdentifier("ic_category_" + code, "drawable", app.getPackageName()),
                    shadowOf(((ImageView) row.findViewById(R.id.ivCategoryIcon)).getDrawable()).getCreatedFromResId());
        }
        // Three different categories are offered, and code 0 is never among them.
        assertEquals(3, offered.size());
        assertFalse(offered.contains("0"));

        String category = choose(game, 1);
        assertTrue(offered.contains(category));
        // Each question starts at 20 seconds; five idle seconds bring it to 0:15, and an answer
        // resets it for the next question.
        assertEquals("0:20", countdown(game));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("0:15", countdown(game));
        assertEquals(category, answer(game, true)[1]);
        assertEquals("0:20", countdown(game));
        assertEquals(category, answer(game, false)[1]);
        String[] last = question(game);
        assertEquals(category, last[1]);
        // The third question is left to run out: at 0:00 the right answer is shown, and two
        // seconds later the round ends.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals("0:00", countdown(game));
        assertEquals(R.drawable.btn_answer_correct, background(button(game, last[0], true)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();

        JSONObject stored = new JSONObject(games().get(0).getJsonDoc());
        // The first turn stores sessionToken 1, the chosen category as the fourth field of round
        // 0, a score of 1 for the one right answer and a trailing 0 for the unanswered question.
        assertEquals(1, stored.getInt("sessionToken"));
        assertTrue(stored.getJSONObject("gameData").getString("0").endsWith("," + category));
        assertEquals("1", stored.getJSONObject("fd_anna").getJSONObject("roundScores").getString("0"));
        assertTrue(stored.getJSONObject("fd_anna").getJSONObject("roundAnswers").getString("0").endsWith(",0"));
        // Ben is told that it is his turn.
        assertEquals(Arrays.asList("Anna hat gespielt. Du bist dran!"), pushes());
        next(game, RoundOverviewActivity.class);
    }

    @Test
    public void theCategoryDialogClosesOnlyByOnePick() throws Exception {
        GameActivity game = randomDuel();
        SelectCategoryDialog dialog = Robolectric.buildActivity(SelectCategoryDialog.class, categoryRequest(game).intent).setup().get();
        // A touch outside the dialog must not close it.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(dialog.isFinishing());
        String first = ((SelectCategoryDialog.Category) dialog.getListView().getItemAtPosition(0)).getCode();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 1, 0);
        // A second tap after the first pick leaves the first result in place.
        assertEquals(first, shadowOf(dialog).getResultIntent().getStringExtra(SelectCategoryDialog.RESULT_CATEGORYID));
    }

    @Test
    public void roundOverviewShowsTheRoundsAndRefreshesFromTheServer() throws Exception {
        RoundOverviewActivity anna = turn(randomDuel(), 2);
        // The round's category is the fourth comma-separated field of round 0 in gameData, mapped
        // through Constants.Categories.
        String cat = Constants.Categories[Integer.parseInt(new JSONObject(games().get(0).getJsonDoc())
                .getJSONObject("gameData").getString("0").split(",")[3])];
        // Anna's view after scoring 2: the title puts her score first, her column shows 2, Ben's
        // column says he is still to play, and Play stays disabled while she waits.
        assertEquals("Ben 2 - 0|" + cat + "|2|Gegner spielt|-|||-|||Warte auf Gegner-", overview(anna));

        RoundOverviewActivity ben = open(relog("Ben"), 0);
        // Ben's view mirrors hers: his own column comes first and is still to play, and his Play
        // button is enabled.
        assertEquals("Anna 0 - 2|" + cat + "|Du spielst|2|-|||-|||Spielen+", overview(ben));
        turn(play(ben), 3);

        // Menu item 0 reloads the game from the server, which now holds Ben's 3.
        shadowOf(anna).clickMenuItem(0);
        settle();
        assertEquals("Ben 2 - 3|" + cat + "|2|3|-|||-|||Spielen+", overview(anna));
    }

    @Test
    public void aWholeDuelAlternatesSixTurnsAndEndsWithTheWinner() throws Exception {
        // Right answers per turn; Anna plays turns 0, 2 and 4 and Ben plays 1, 3 and 5, so Anna
        // totals 3 + 2 + 1 = 6 and Ben 1 + 0 + 1 = 2.
        int[] right = { 3, 1, 2, 0, 1, 1 };
        RoundOverviewActivity overview = turn(randomDuel(), right[0]);
        for (int t = 1; t < 6; t++) {
            String me = t % 2 == 0 ? "Anna" : "Ben", other = t % 2 == 0 ? "Ben" : "Anna";
            assertEquals(Arrays.asList(other + " hat gespielt. Du bist dran!"), pushes());
            assertEquals(Arrays.asList(RUN + "Du bist dran gegen " + other), rows(relog(me)));
            GameActivity game = play(open(main, 0));
            // Only the player who opens a round, on even turns, is asked for a category.
            assertEquals(t % 2 == 0, categoryRequest(game) != null);
            overview = turn(game, right[t]);
            JSONObject g = new JSONObject(games().get(0).getJsonDoc());
            // sessionToken counts the turns but stops at 5: turn 1 stores 2, and turns 4 and 5
            // both store 5.
            assertEquals(Math.min(t + 1, 5), g.getInt("sessionToken"));
            // A round is added to gameData by the player who opens it, so round t / 2 exists after
            // turn t.
            assertEquals(t / 2 + 1, g.getJSONObject("gameData").length());
            JSONObject mine = g.getJSONObject("fd_" + me.toLowerCase()), theirs = g.getJSONObject("fd_" + other.toLowerCase());
            assertEquals(String.valueOf(right[t]), mine.getJSONObject("roundScores").getString(String.valueOf(t / 2)));
            // Between turns the player who just played has turn 2 and the other has turn 1; after
            // the sixth turn both are 0.
            assertEquals(t < 5 ? "2 1" : "0 0", mine.getInt("turn") + " " + theirs.getInt("turn"));
        }
        JSONObject g = new JSONObject(games().get(0).getJsonDoc());
        assertEquals(2, g.getInt("gameState"));
        assertEquals("fd_anna", g.getString("winnerId"));
        assertEquals(Arrays.asList("Du hast gegen Ben gewonnen!"), pushes());
        List<String> board = new ArrayList<String>();
        // The scoreboard keeps each player's game total under the display name, zz and the user
        // id.
        for (Game.Score s : new ScoreBoardService().getTopNRankers(Constants.GAME_NAME, 9).getScoreList()) {
            board.add(s.getUserName() + "=" + s.getValue());
        }
        assertEquals(Arrays.asList("Annazzfd_anna=6", "Benzzfd_ben=2"), board);
        String[] cats = new String[3];
        for (int r = 0; r < 3; r++) {
            cats[r] = Constants.Categories[Integer.parseInt(g.getJSONObject("gameData").getString("" + r).split(",")[3])];
        }
        // Ben's final overview puts his 2 and his column first in each round, and the disabled
        // button shows the result.
        assertEquals("Anna 2 - 6|" + cats[0] + "|1|3|" + cats[1] + "|0|2|" + cats[2] + "|1|1|Verloren gegen Anna-", overview(overview));
        pullToRefresh(main);
        assertEquals(Arrays.asList(OVER + "Verloren gegen Anna"), rows(main));
        assertEquals(Arrays.asList(OVER + "Gewonnen gegen Ben"), rows(relog("Anna")));
        // Anna's view of the same game shows every round with her column first.
        assertEquals("Ben 6 - 2|" + cats[0] + "|3|1|" + cats[1] + "|2|0|" + cats[2] + "|1|1|Gewonnen gegen Ben-", overview(open(main, 0)));
    }

    @Test
    public void theLastTurnDecidesWonDrawnOrLostByTotalScore() throws Exception {
        main = signInToMain("Anna", "pw");
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            // Three identical games where only Ben's last turn remains and Anna leads 5 to 4.
            ids[i] = seed(true, "fd_ben", "Ben", 1, 2, null, 5, 4);
        }
        relog("Ben");
        String[] winner = { "fd_ben", "", "fd_anna" }, push = { "Du hast gegen Ben verloren.", "Unentschieden gegen Ben.",
                "Du hast gegen Ben gewonnen!" }, shown = { "Gewonnen gegen Anna", "Unentschieden gegen Anna", "Verloren gegen Anna" };
        // Discards the pushes sent so far, so each pass of the loop sees only its own.
        pushes();
        for (int i = 0; i < 3; i++) {
            pullToRefresh(main);
            // Ben answers 2, 1 and 0 right in turn, ending at 6, 5 and 4 against Anna's 5, and
            // each game is stored with gameState 2.
            RoundOverviewActivity overview = turn(play(open(main, 0)), 2 - i);
            JSONObject g = doc(ids[i]);
            assertEquals(winner[i] + " 2", g.getString("winnerId") + " " + g.getInt("gameState"));
            assertEquals(Arrays.asList(push[i]), pushes());
            assertTrue(overview(overview).endsWith(shown[i] + "-"));
        }
        pullToRefresh(main);
        assertEquals(Arrays.asList(OVER + shown[0], "|" + shown[1], "|" + shown[2]), rows(main));
    }

    /** An opponent stored without a name still gets the last turn's score; a game gone from the server leaves the round. */
    @Test
    public void theLastTurnEndsWithoutTheOpponentsNameAndLeavesAGameTheServerLost() throws Exception {
        main = signInToMain("Anna", "pw");
        // With oppName null the opponent has no playerName, yet Anna's final turn still makes her
        // the winner, 6 against 4.
        String nameless = seed(true, "fd_ben", null, 1, 1, null, 5, 4);
        pullToRefresh(main);
        turn(play(open(main, 0)), 1);
        assertEquals("fd_anna 2", doc(nameless).getString("winnerId") + " " + doc(nameless).getInt("gameState"));

        String lost = seed(true, "fd_carla", "Carla", 1, 1, null, 0, 0);
        pullToRefresh(main);
        GameActivity game = play(open(main, 0));
        // The game disappears from the server mid-round; finishing the round must close the
        // activity without showing a dialog.
        server.deleteDocumentById(Constants.DOC_NAME, Constants.COLLECTION_NAME, lost);
        for (int i = 0; i < 3; i++) {
            answer(game, true);
        }
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void leavingARoundByBackStopsItsCountdown() throws Exception {
        GameActivity game = randomDuel();
        choose(game, 0);
        // Back asks for confirmation, and confirming leaves the round.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(game.isFinishing());
        // 70 seconds would let three 20-second countdowns and their pauses run out, so finding
        // nothing stored and no push shows that the countdown was stopped.
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        settle();
        assertTrue(games().isEmpty());
        assertTrue(pushes().isEmpty());
    }

    @Test
    public void recreatingARoundStopsTheOldCountdown() throws Exception {
        tapRandom(main = signInToMain("Ben", "pw"));
        tapRandom(relog("Anna"));
        // The controller is kept so the round can be recreated as on a configuration change.
        ActivityController<GameActivity> round = Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        choose(round.get(), 0);
        // After recreate, the old instance's countdown must not keep running and store the round.
        round.recreate();
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        settle();
        assertTrue(games().isEmpty());
    }
}
