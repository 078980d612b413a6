/*
 * Wraps the App42 user, storage, scoreboard and push services built once in the constructor. Most
 * public methods go through submit, which pairs a background Work with a main-thread Result;
 * checkForRandomPlayer posts its results itself. Games are JSON documents in one collection, while
 * the random-player queue and the per-user friend lists live in others. Game objects get the
 * document id added when read and stripped before being stored. Listeners are called only on the
 * main thread, through mHandler.
 */
package com.zaltevel.financeduell.app42;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zaltevel.financeduell.AppFriendListActivity;
import com.beltenor.app42.paas.sdk.android.App42API;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.game.Game;
import com.beltenor.app42.paas.sdk.android.game.ScoreBoardService;
import com.beltenor.app42.paas.sdk.android.push.PushNotificationService;
import com.beltenor.app42.paas.sdk.android.storage.JSONDocument;
import com.beltenor.app42.paas.sdk.android.storage.StorageService;
import com.beltenor.app42.paas.sdk.android.user.User;
import com.beltenor.app42.paas.sdk.android.user.UserService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs every App42 call on one background thread, so calls keep their order, and posts each result
 * to the main thread. A failed call hands its callback null (or, for the friend list screen, an
 * error message; for the stats, NaN). Every game handed back carries its document id under "docId".
 */
public class AsyncApp42ServiceApi {
	private static final String TAG = "AsyncApp42ServiceApi";
	/**
	 * Number of top scores requested by getLeaderboardList.
	 */
	private static final int LEADERBOARD_SIZE = 50;
	/**
	 * Field names inside a friend-list document, shared by addAsAppFriend and friendsOf.
	 */
	private static final String FriendUserNameKey = "userName";
	private static final String FriendListKey = "friends";

	/**
	 * Replaced by instance() whenever it is asked for with a different application context.
	 */
	private static AsyncApp42ServiceApi mInstance;

	private final Context mContext;
	/**
	 * Bound to the main looper, so results reach listeners on the UI thread whichever thread posts
	 * them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One worker runs tasks one at a time in submission order; as a daemon thread it does not keep
	 * the process alive.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		return t;
	});
	private final UserService userService;
	private final StorageService storageService;
	private final ScoreBoardService scoreBoardService;
	private final PushNotificationService pushService;

	public interface App42ServiceListener {
		void onUserCreated(User user);
		void onUserAuthenticated(App42Response response);
		void onGetUserGamesList(ArrayList<JSONObject> games);
		void onCreateGame(JSONObject createdGameObject);
		void onUpdateGame(JSONObject updatedGameObject);
		void onCheckForRandomPlayerResult(boolean found, String opponentUserName, String opponentDisplayName);
		void onGetUserStats(double wonLostRate);
		void onGetLeaderboardList(ArrayList<Game.Score> list);
		void onGetLeaderboardFriendsList(ArrayList<Game.Score> list);
	}

	/**
	 * A background step that may throw; submit turns any exception into a failure.
	 */
	private interface Work<T> {
		T run() throws Exception;
	}

	private interface Result<T> {
		void deliver(T result);
	}

	private AsyncApp42ServiceApi(Context context) {
		mContext = context;
		// The SDK is initialised before any service is built from it.
		App42API.initialize(context, Constants.App42ApiKey, Constants.App42ApiSecret);
		userService = App42API.buildUserService();
		storageService = App42API.buildStorageService();
		scoreBoardService = App42API.buildScoreBoardService();
		pushService = App42API.buildPushNotificationService();
	}

	/**
	 * One instance per application context; a new application (as in each test) gets a new one.
	 */
	public static synchronized AsyncApp42ServiceApi instance(Context context) {
		// Uses the given context itself when it reports no application context.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (mInstance == null || mInstance.mContext != appContext) {
			if (mInstance != null) {
				// shutdown stops the old worker from accepting new tasks but lets those already
				// queued run to the end.
				mInstance.mExecutor.shutdown();
			}
			mInstance = new AsyncApp42ServiceApi(appContext);
		}
		return mInstance;
	}

	/** Runs work in the background; its result, or null on failure, goes to result, or the failure's message to error when given. */
	private <T> void submit(final String call, final Work<T> work, final Result<T> result, final Result<String> error) {
		mExecutor.execute(() -> {
			try {
				final T value = work.run();
				// Calls without a result callback post nothing on success.
				if (result != null) {
					mHandler.post(() -> result.deliver(value));
				}
			} catch (Exception e) {
				Log.e(TAG, call + " failed: " + e);
				if (error != null) {
					// Some exceptions carry no message, so toString becomes the error text.
					final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					mHandler.post(() -> error.deliver(msg));
				} else if (result != null) {
					mHandler.post(() -> result.deliver(null));
				}
			}
		});
	}

	public void createUser(String userName, String password, String email, App42ServiceListener l) {
		// Any failure of the call reaches onUserCreated as null.
		submit("createUser", () -> userService.createUser(userName, password, email), l::onUserCreated, null);
	}

	public void authenticateUser(String userName, String password, App42ServiceListener l) {
		submit("authenticateUser", () -> userService.authenticate(userName, password), l::onUserAuthenticated, null);
	}

	/* ---------- games ---------- */

	public void getUserGamesList(String userName, App42ServiceListener l) {
		submit("getUserGamesList", () -> gamesOf(userName), l::onGetUserGamesList, null);
	}

	/** Won / (won + lost) over the user's games with a winner; NaN with none, or when the lookup fails. */
	public void getUserStats(String userName, App42ServiceListener l) {
		submit("getUserStats", () -> {
			int won = 0, lost = 0;
			for (JSONObject game : gamesOf(userName)) {
				// optString yields an empty string when no winner is stored, so such games count
				// for neither side.
				String winner = game.optString(Constants.GameWinnerKey);
				if (winner.equals(userName)) {
					won++;
				} else if (!winner.isEmpty()) {
					lost++;
				}
			}
			// For example, 3 won and 1 lost gives 3 / 4 = 0.75.
			return (double) won / (won + lost);
		}, l::onGetUserStats, msg -> l.onGetUserStats(Double.NaN));
	}

	private ArrayList<JSONObject> gamesOf(String userName) throws Exception {
		ArrayList<JSONObject> games = new ArrayList<JSONObject>();
		HashSet<String> seen = new HashSet<String>();
		// Player-1 matches come first, then player-2 ones; the seen set keeps a document that
		// matches both keys from appearing twice.
		for (String key : new String[] { Constants.GamePlayer1Key, Constants.GamePlayer2Key }) {
			for (JSONDocument doc : storageService.findDocumentsByKeyValue(Constants.DOC_NAME, Constants.COLLECTION_NAME, key, userName)) {
				if (seen.add(doc.getDocId())) {
					games.add(toGame(doc));
				}
			}
		}
		return games;
	}

	public void storeNewGameOnServer(JSONObject game, App42ServiceListener l) {
		// The game is serialised on the caller's thread, so later edits to the caller's object do
		// not reach the task, and the callback gets a new object.
		final String json = game.toString();
		submit("storeNewGameOnServer", () -> {
			JSONObject newGame = new JSONObject(json);
			// Any old id is stripped so it is not stored inside the document; the id the server
			// assigns is put on the returned copy.
			newGame.remove(Constants.GameDocIdKey);
			String docId = storageService.insertJSONDocument(Constants.DOC_NAME, Constants.COLLECTION_NAME, newGame);
			return newGame.put(Constants.GameDocIdKey, docId);
		}, l::onCreateGame, null);
	}

	public void updateGame(JSONObject game, App42ServiceListener l) {
		final String json = game.toString();
		submit("updateGame", () -> {
			JSONObject updated = new JSONObject(json);
			// getString throws when the game has no document id, and the listener then receives
			// null.
			String docId = updated.getString(Constants.GameDocIdKey);
			updated.remove(Constants.GameDocIdKey);
			storageService.updateDocumentByDocId(Constants.DOC_NAME, Constants.COLLECTION_NAME, docId, updated);
			// The id is put back so the returned game can be updated again.
			return updated.put(Constants.GameDocIdKey, docId);
		}, l::onUpdateGame, null);
	}

	public void refreshGameData(String docId, App42ServiceListener l) {
		submit("refreshGameData", () -> toGame(storageService.findDocumentById(Constants.DOC_NAME, Constants.COLLECTION_NAME, docId)),
				l::onUpdateGame, null);
	}

	private static JSONObject toGame(JSONDocument doc) throws Exception {
		// Puts the storage id under GameDocIdKey, overwriting any field of that name in the stored
		// JSON.
		return new JSONObject(doc.getJsonDoc()).put(Constants.GameDocIdKey, doc.getDocId());
	}

	/**
	 * Matches the user with the longest waiting other user, who leaves the queue (and so does any
	 * entry of the user). With nobody else waiting the user joins the queue, once.
	 */
	public void checkForRandomPlayer(String userName, String displayName, App42ServiceListener l) {
		mExecutor.execute(() -> {
			try {
				JSONObject opponent = null;
				String opponentDocId = null;
				ArrayList<String> ownDocIds = new ArrayList<String>();
				// One pass splits the queue into the caller's own entries and the first entry
				// belonging to anyone else.
				for (JSONDocument doc : storageService.findAllDocuments(Constants.DOC_NAME, Constants.RANDOM_STACK)) {
					JSONObject entry = new JSONObject(doc.getJsonDoc());
					if (userName.equals(entry.optString(Constants.RandomStackUidKey))) {
						ownDocIds.add(doc.getDocId());
					} else if (opponent == null) {
						opponent = entry;
						opponentDocId = doc.getDocId();
					}
				}
				if (opponent != null) {
					// The opponent's entry is deleted first, then every entry of the caller, so
					// neither can be matched again.
					storageService.deleteDocumentById(Constants.DOC_NAME, Constants.RANDOM_STACK, opponentDocId);
					for (String docId : ownDocIds) {
						storageService.deleteDocumentById(Constants.DOC_NAME, Constants.RANDOM_STACK, docId);
					}
					final String uid = opponent.getString(Constants.RandomStackUidKey);
					final String name = opponent.optString(Constants.RandomStackUserDisplayNameKey);
					mHandler.post(() -> l.onCheckForRandomPlayerResult(true, uid, name));
					return;
				}
				// A caller who is already queued is not added a second time.
				if (ownDocIds.isEmpty()) {
					JSONObject entry = new JSONObject();
					entry.put(Constants.RandomStackUidKey, userName);
					entry.put(Constants.RandomStackUserDisplayNameKey, displayName);
					storageService.insertJSONDocument(Constants.DOC_NAME, Constants.RANDOM_STACK, entry);
				}
			} catch (Exception e) {
				// Any failure ends in the not-found result below, just like an empty queue.
				Log.e(TAG, "checkForRandomPlayer failed: " + e);
			}
			// Reached when no opponent was found, whether the caller was queued now, was already
			// queued, or the lookup failed.
			mHandler.post(() -> l.onCheckForRandomPlayerResult(false, null, null));
		});
	}

	/* ---------- scores ---------- */

	/** userName has the form "<display name>zz<user name>". */
	public void storeNewHighscore(String userName, int score) {
		submit("storeNewHighscore", () -> {
			scoreBoardService.saveUserScore(Constants.GAME_NAME, userName, new BigDecimal(score));
			return null;
		}, null, null);
	}

	public void getLeaderboardList(String userName, App42ServiceListener l) {
		submit("getLeaderboardList", () -> scoreBoardService.getTopNRankers(Constants.GAME_NAME, LEADERBOARD_SIZE).getScoreList(),
				l::onGetLeaderboardList, null);
	}

	/** The whole scoreboard restricted to the signed-in user and their friends, with their overall ranks. */
	public void getLeaderboardFriendsList(App42ServiceListener l) {
		// Read on the calling thread before the task is queued, so a later change to UserContext
		// does not affect this request.
		final String me = UserContext.myUserName;
		submit("getLeaderboardFriendsList", () -> {
			ArrayList<String> members = friendsOf(me);
			members.add(me);
			ArrayList<Game.Score> list = new ArrayList<Game.Score>();
			// Every ranked score is fetched and filtered locally; the result keeps the
			// scoreboard's order.
			for (Game.Score score : scoreBoardService.getTopNRankers(Constants.GAME_NAME, Integer.MAX_VALUE).getScoreList()) {
				for (String member : members) {
					// Matches the part after the zz separator, so member fd_anna matches the score
					// user Annazzfd_anna; break keeps one score from being added twice when it
					// matches several members.
					if (score.getUserName().endsWith("zz" + member)) {
						list.add(score);
						break;
					}
				}
			}
			return list;
		}, l::onGetLeaderboardFriendsList, null);
	}

	/* ---------- push ---------- */

	public void registerForPushNotification(Context context, String userName) {
		submit("registerForPushNotification", () -> {
			// Stores this device's token under the user name, which pushMessage then addresses.
			pushService.storeDeviceToken(userName, pushService.getDeviceToken());
			return null;
		}, null, null);
	}

	public void pushMessage(String message, String userName) {
		submit("pushMessage", () -> {
			pushService.sendPushMessageToUser(userName, message);
			return null;
		}, null, null);
	}

	/* ---------- app friends: one document per user {"userName": ..., "friends": [...]} ---------- */

	public void loadAppFriends(String userName, AppFriendListActivity activity) {
		submit("loadAppFriends", () -> friendsOf(userName), activity::onFriendListFetched, activity::onAppError);
	}

	/** Hands over null when no user name starts with the query. */
	public void searchForAppUser(String query, AppFriendListActivity activity) {
		submit("searchForAppUser", () -> {
			ArrayList<User> users = userService.getUsersStartingWith(query);
			return users.isEmpty() ? null : users;
		}, activity::onSearchResultListFetched, null);
	}

	public void addAsAppFriend(String friend, String me, AppFriendListActivity activity) {
		submit("addAsAppFriend", () -> {
			// Only the user's first friend-list document is read and written.
			ArrayList<JSONDocument> docs = storageService.findDocumentsByKeyValue(Constants.DOC_NAME, Constants.FRIEND_LIST, FriendUserNameKey, me);
			// With no document yet, a new one with an empty friends array is built here and
			// inserted below.
			JSONObject entry = docs.isEmpty()
					? new JSONObject().put(FriendUserNameKey, me).put(FriendListKey, new JSONArray())
					: new JSONObject(docs.get(0).getJsonDoc());
			JSONArray friends = entry.getJSONArray(FriendListKey);
			for (int i = 0; i < friends.length(); i++) {
				if (friend.equals(friends.getString(i))) {
					// A name already listed returns exists with no write; otherwise it is
					// appended, so [b] plus c becomes [b, c], and added is returned.
					return "exists";
				}
			}
			friends.put(friend);
			if (docs.isEmpty()) {
				storageService.insertJSONDocument(Constants.DOC_NAME, Constants.FRIEND_LIST, entry);
			} else {
				storageService.updateDocumentByDocId(Constants.DOC_NAME, Constants.FRIEND_LIST, docs.get(0).getDocId(), entry);
			}
			return "added";
		}, activity::onAppFriendAdded, activity::onAppError);
	}

	private ArrayList<String> friendsOf(String userName) throws Exception {
		ArrayList<String> friends = new ArrayList<String>();
		// Names from every matching document are joined with duplicates kept; with no document the
		// list is empty.
		for (JSONDocument doc : storageService.findDocumentsByKeyValue(Constants.DOC_NAME, Constants.FRIEND_LIST, FriendUserNameKey, userName)) {
			JSONArray list = new JSONObject(doc.getJsonDoc()).getJSONArray(FriendListKey);
			for (int i = 0; i < list.length(); i++) {
				friends.add(list.getString(i));
			}
		}
		return friends;
	}
}
