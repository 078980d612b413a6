/*
 * Runs the home screen that lists the signed-in player's games, with buttons to start a game
 * against a Facebook friend, an app user or a random opponent, and a navigation drawer that leads
 * to the other screens. The games come from MainFbGamesListAdapter, whose refreshUserGamesList is
 * called from onStart, from swipe-to-refresh, from push broadcasts and from game updates.
 * AsyncApp42ServiceApi answers through the App42ServiceListener callbacks implemented here, and
 * onGetUserStats swaps the ad banner according to the player's win rate. onOperationSuccess and
 * onOperationFail close the progress indicators this screen opens. A long press on a game
 * surrenders or deletes it, and the drawer's logout entry clears the session and restarts the app
 * at the splash screen.
 */
package com.zaltevel.financeduell;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.app42.UserContext;
import com.zaltevel.financeduell.app42.Utilities;
import com.zaltevel.financeduell.util.SharedFunctions;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.game.Game;
import com.beltenor.app42.paas.sdk.android.user.User;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as the listener for pull-to-refresh, for the App42 service callbacks, and for taps and long
 * presses on the games list, so results and gestures all arrive at this one object and share its
 * fields.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AsyncApp42ServiceApi.App42ServiceListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final String TAG = "MainActivity";
	/**
	 * Refers to this activity; it is the Context for dialogs, intents and fonts, and it is cast to
	 * Activity when the drawer toggle is built.
	 */
	private Context mContext = MainActivity.this;
	private static final String TEST_DEVICE_ID_N5 = "A3770C021A2691F2C71B914832B2F7D1";
	private static final String TEST_DEVICE_ID_MOTOX = "8DF69AF45B36498EAFBDBE287BE918A0";
	/**
	 * Holds the games shown in the sticky list; its item count decides whether the loading dialog
	 * and the no-running-games label appear.
	 */
	private MainFbGamesListAdapter gamesListAdapter;
	/**
	 * Shared by the initial list load and the random-opponent search; whichever result comes back
	 * dismisses it, guarded by a null and isShowing check.
	 */
	private ProgressDialog pdLoading;
	private SwipeRefreshLayout mPullToRefreshLayout;
	/**
	 * Set by onItemLongClick and read later by removeRowIfStillShowing, once a dialog button has
	 * been pressed.
	 */
	private int positionToSurrenderOrDelete;
	private AsyncApp42ServiceApi asyncService;
	private SimpleFacebook mSimpleFacebook;
	/**
	 * Menu item ids checked in onOptionsItemSelected; they use the same numbering as TITLES, so 0
	 * is help and 7 is logout.
	 */
	private static final int MENU_HELP = 0;
	private static final int MENU_SETTINGS = 1;
	private static final int MENU_LEADERBOARDS = 2;
	private static final int MENU_KPMGEXPERTS = 3;
	private static final int MENU_ABOUTKPMG = 4;
	private static final int MENU_SUBMITQUESTION = 5;
	private static final int MENU_IMPRESSUM = 6;
	private static final int MENU_LOGOUT = 7;
	/**
	 * Opponent kinds that the three new-game image buttons pass to startNewGame(int).
	 */
	private static final int NEW_GAME_FB = 0;
	private static final int NEW_GAME_APP_USER = 1;
	private static final int NEW_GAME_RANDOM = 2;
	// Drawer-Stuff
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ActionBarHelper mActionBar;
	private ListView drawerListView;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first look, so a tap on the home icon opens or closes the
		// drawer; the switch below runs only for items the toggle did not consume.
		boolean handled = mDrawerToggle.onOptionsItemSelected(item);
		if (!handled) {
			switch (item.getItemId()) {
			// Reached only when the toggle declines the home item; the activity then closes.
			case android.R.id.home:
				this.finish();
				handled = true;
				break;
			case MENU_HELP:
				Intent helpIntent = new Intent(MainActivity.this, HelpActivity.class);
				this.startActivity(helpIntent);
				handled = true;
				break;
			case MENU_SETTINGS:
				Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
				this.startActivity(settingsIntent);
				handled = true;
				break;
			case MENU_LEADERBOARDS:
				Intent leaderboardIntent = new Intent(MainActivity.this, LeaderboardActivity.class);
				this.startActivity(leaderboardIntent);
				handled = true;
				break;
			}
			
			// Unknown ids go to the base class so that its default handling still applies.
			if (!handled) {
				return super.onOptionsItemSelected(item);
			}
		}
		
	    return handled;
	}
	
	/**
	 * Drawer entries; their positions are the cases in DrawerItemClickListener, so reordering this
	 * array means reordering that switch as well.
	 */
	public static final String[] TITLES = new String[] {
		"HILFE",
		"EINSTELLUNGEN",
		"HIGHSCORE",
		"KPMG EXPERTEN",
		"\u00dcBER DEN F\u00d6RDERER KPMG",
		"FRAGE VORSCHLAGEN",
		"DATENSCHUTZ / IMPRESSUM",
		"LOGOUT" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The translucent, tinted status bar needs API 19; older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.statusbar_tint));
		}
		
		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		// One shared service instance; this activity passes itself as the listener on each request
		// it makes.
		asyncService = AsyncApp42ServiceApi.instance(mContext);
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		// Push registration and the stats request run only for a user signed in through Facebook
		// or App42; the stats come back in onGetUserStats.
		if (Utilities.isAuthenticated(mContext, mSimpleFacebook) || Utilities.isAuthenticatedApp42(mContext)) {
			asyncService.registerForPushNotification(this, UserContext.myUserName);
			asyncService.getUserStats(UserContext.myUserName, this);
			Map<String, String> customFields = new HashMap<String, String>();
			customFields.put("UserId", UserContext.myUserName);
		}
		
		// new game buttons...
		ImageView ivNewGameFb = (ImageView) findViewById(R.id.ivNewGameFb);
		// Each button passes its opponent kind; what happens for each kind is decided in
		// startNewGame(int).
		ivNewGameFb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startNewGame(NEW_GAME_FB);
			}
		});
		ImageView ivNewGameAppUser = (ImageView) findViewById(R.id.ivNewGameAppUser);
		ivNewGameAppUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startNewGame(NEW_GAME_APP_USER);
			}
		});
		ImageView ivNewGameRandom = (ImageView) findViewById(R.id.ivNewGameRandom);
		ivNewGameRandom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startNewGame(NEW_GAME_RANDOM);
			}
		});
		// custom fonts...
		TextView tvNoRunningGames = (TextView) findViewById(R.id.tvNoRunningGames);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Loads the light font once and applies it to both the empty-list label and the title.
		Typeface SourceSansProLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceSansPro-Light.ttf");
		tvNoRunningGames.setTypeface(SourceSansProLight);
		tvTitle.setTypeface(SourceSansProLight);
		// build sticky list...
		StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(android.R.id.list);
		// Taps and long presses on rows go to onItemClick and onItemLongClick on this activity,
		// and the swipe gesture goes to onRefresh.
		gamesListAdapter = new MainFbGamesListAdapter(this);
		stickyList.setAdapter(gamesListAdapter);
		stickyList.setOnItemClickListener(this);
		stickyList.setOnItemLongClickListener(this);
        mPullToRefreshLayout.setOnRefreshListener(this);
        // setColorScheme takes four colours for the refresh spinner; all four are the same colour
        // here.
        mPullToRefreshLayout.setColorScheme(R.color.secondary_text_color,
        		R.color.secondary_text_color,
        		R.color.secondary_text_color,
        		R.color.secondary_text_color);
        
        // setup ads...
        final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
        // Default banner, shown from the start; onGetUserStats later clears the container and adds
        // a banner chosen by win rate, so a banner is visible even if the stats never arrive.
        AdView adView = new AdView(this);
        adView.setAdUnitId(MY_AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_container);
        layout.addView(adView);
        
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    	
    	// track stuff
    	try {
			// Get tracker.
			Tracker t = ((FinanceDuellApplication) this.getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("Main");
			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {}
        
        // Drawer events pass through NavigationDrawerListener, which forwards them to
        // mDrawerToggle and switches the action bar title.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerListView = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerListener(new NavigationDrawerListener());
        
        // Rows come from TITLES; getView restyles each row the base adapter returns, applying the
        // primary text colour and the regular font.
        drawerListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, TITLES) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setTextColor(mContext.getResources().getColor(R.color.primary_text_color));
				Typeface SourceSansProRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceSansPro-Regular.ttf");
				v.setTypeface(SourceSansProRegular);
				return v;
			}
		});
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());
        // A cache colour hint of 0 makes the row background transparent; together with the
        // scrolling cache turned off, the rows are drawn directly over the drawer background while
        // scrolling.
        drawerListView.setCacheColorHint(0);
        drawerListView.setScrollingCacheEnabled(false);
        drawerListView.setScrollContainer(false);
        drawerListView.setFastScrollEnabled(true);
        drawerListView.setSmoothScrollbarEnabled(true);
        
        // The helper reads getSupportActionBar in its constructor, so it is created after
        // setContentView; init turns on the up indicator that the toggle draws into.
        mActionBar = createActionBarHelper();
		mActionBar.init();
		
		// Built after setDrawerListener; NavigationDrawerListener reads this field only when
		// drawer events arrive, which happens after onCreate returns. syncState then matches the
		// indicator to the drawer's current open or closed state.
		mDrawerToggle = new ActionBarDrawerToggle(
				(Activity) mContext,
				mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
            );
        mDrawerToggle.syncState();
	}
	
	/**
	 * Forwards every drawer event to the toggle so its indicator animates; on open and close it
	 * also switches the action bar title through ActionBarHelper.
	 */
	private class NavigationDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
            mActionBar.onDrawerOpened();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        	mDrawerToggle.onDrawerClosed(drawerView);
        	mActionBar.onDrawerClosed();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        	mDrawerToggle.onDrawerStateChanged(newState);
        }
    }
	
	/** Opens the screen selected in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Close the drawer, then open the selected screen
			mDrawerLayout.closeDrawer(drawerListView);
			Intent intent;
			// Cases 0 to 7 follow the order of TITLES; any other position does nothing.
			switch (position) {
			case 0:
				intent = new Intent(mContext, HelpActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(mContext, SettingsActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent = new Intent(mContext, LeaderboardActivity.class);
				startActivity(intent);
				break;
			case 3:
				intent = new Intent(mContext, KPMGExpertsActivity.class);
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(mContext, AboutKPMGActivity.class);
				startActivity(intent);
				break;
			case 5:
				intent = new Intent(mContext, SubmitQuestionActivity.class);
				startActivity(intent);
				break;
			case 6:
				intent = new Intent(mContext, ImpressumActivity.class);
				startActivity(intent);
				break;
			case 7:
				// Logout opens no screen of its own; performLogout replaces the whole task.
				performLogout();
				break;
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		
		// The push receiver and the list load need a signed-in user, Facebook or App42.
		if (Utilities.isAuthenticated(mContext, mSimpleFacebook) || Utilities.isAuthenticatedApp42(mContext)) {
			registerReceiver(mHandleMessageReceiver, new IntentFilter("com.zaltevel.financeduell.DISPLAY_PUSH_MESSAGE"));
			// The blocking dialog appears only while the list is still empty, so returning to a
			// screen that already shows games refreshes without interrupting the user;
			// onOperationSuccess or onOperationFail closes it.
			if (gamesListAdapter.getCount() < 1) {
				pdLoading = ProgressDialog.show(this, "", getString(R.string.loading));
				pdLoading.setCancelable(true);
			}
			gamesListAdapter.refreshUserGamesList();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That happens whenever onStart skipped registration because no user was
		// signed in. The empty catch absorbs it.
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {}
	}
	
	/**
	 * Receives the push broadcast registered in onStart, shows the "message" extra in a dialog and
	 * reloads the list. If the intent has no extras, getExtras returns null, and the resulting
	 * exception is caught and logged, so neither the dialog nor the reload happens.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.i(TAG, "Message received in mHandleMessageReceiver");
            try {
				String notificationMessage = intent.getExtras().getString("message");
				SharedFunctions.showDialog(mContext, getString(R.string.app_name), notificationMessage, getString(R.string.ok));
				gamesListAdapter.refreshUserGamesList();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
	
	/**
	 * Service listener callbacks that this screen does not use are left empty.
	 */
	@Override
	public void onUserCreated(User response) {}

	@Override
	public void onUserAuthenticated(App42Response response) {}

	@Override
	public void onGetUserGamesList(ArrayList<JSONObject> gamesList) {}

	/**
	 * Closes the loading dialog and the pull-to-refresh spinner, then shows the no-running-games
	 * label when the adapter is empty and hides it otherwise.
	 */
	public void onOperationSuccess() {
		if (pdLoading != null && pdLoading.isShowing()) {
			pdLoading.dismiss();
		}
        mPullToRefreshLayout.setRefreshing(false);
        final TextView noRunningGames = (TextView) findViewById(R.id.tvNoRunningGames);
        if (gamesListAdapter.getCount() < 1) {
			noRunningGames.setVisibility(View.VISIBLE);
		} else {
			noRunningGames.setVisibility(View.GONE);
		}
    }
	
	/**
	 * Does the same clean-up as onOperationSuccess but leaves the empty-list label unchanged.
	 */
	public void onOperationFail() {
		if (pdLoading != null && pdLoading.isShowing()) {
			pdLoading.dismiss();
		}
		mPullToRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onCreateGame(JSONObject createdGameObject) {}

	@Override
	public void onUpdateGame(JSONObject updatedGameObject) {
		// Runs when the service reports an updated game, such as a surrender or delete sent from
		// onItemLongClick, so the list is reloaded after the change.
		gamesListAdapter.refreshUserGamesList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The adapter's items are JSONObjects; the game is passed on as JSON text, together with
		// the current user name and display name.
		JSONObject game = (JSONObject) gamesListAdapter.getItem(position);
		Log.e(TAG, "Success: " + game.toString());
		// Cleared before the round overview opens, so the flag is false for a launch from this
		// list.
		GCMIntentService.isFromNotification = false;
		Intent myIntent = new Intent(MainActivity.this, RoundOverviewActivity.class);
		myIntent.putExtra("intentGameobj", game.toString());
		myIntent.putExtra("intentUserName", UserContext.myUserName);
		myIntent.putExtra("intentDisplayName", UserContext.myDisplayName);
		MainActivity.this.startActivity(myIntent);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		final JSONObject game = (JSONObject) gamesListAdapter.getItem(position);
        // Stays -1 when the object has no readable "gameState"; -1 matches neither playable state,
        // so that game gets the delete dialog.
        int gameState = -1;
		try {
			gameState = game.getInt("gameState");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Kept in a field because the dialog callbacks run after this method returns. Both
        // dialogs act on the game long-clicked, and remove its row only if a reload in between
        // has not put another game at this position.
        positionToSurrenderOrDelete = position; // used in dialog handling
    	Log.i(TAG, "GameState: " + gameState);
		// states 0 and 1 are still playable and can be surrendered, all others can only be deleted
		if (gameState == Constants.GameStateRunning || gameState == Constants.GameStateIdle) {
			// The positive button sets the state to over, sends the update and removes the row at
			// once, without waiting for the service; onUpdateGame reloads the list once the update
			// is reported.
			new MaterialDialog.Builder(mContext)
			.title(R.string.main_gameslist_surrender_diag_title)
	    	.content(R.string.main_gameslist_surrender_diag_message)
	    	.positiveText(R.string.main_gameslist_surrender_diag_btn)
	    	.negativeText(R.string.cancel)
	    	.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					dialog.dismiss();
					try {
						game.put("gameState", Constants.GameStateOver);
						asyncService.updateGame(game, MainActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					removeRowIfStillShowing(game);
			        gamesListAdapter.notifyDataSetChanged();
				}
				@Override
				public void onNegative(MaterialDialog dialog) {}
			}).cancelable(true)
			.positiveColorRes(R.color.secondary_text_color)
			.negativeColorRes(R.color.secondary_text_color)
			.show();
		} else {
			// Follows the same flow as the surrender dialog, but marks the game as deleted instead
			// of over.
			new MaterialDialog.Builder(mContext)
			.title(R.string.main_gameslist_delete_diag_title)
	    	.content(R.string.main_gameslist_delete_diag_message)
	    	.positiveText(R.string.main_gameslist_delete_diag_btn)
	    	.negativeText(R.string.cancel)
	    	.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					dialog.dismiss();
					try {
						game.put("gameState", Constants.GameStateDeleted);
						asyncService.updateGame(game, MainActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					removeRowIfStillShowing(game);
			        gamesListAdapter.notifyDataSetChanged();
				}
				@Override
				public void onNegative(MaterialDialog dialog) {}
			}).cancelable(true)
			.positiveColorRes(R.color.secondary_text_color)
			.negativeColorRes(R.color.secondary_text_color)
			.show();
		}
		
		// true will consume the long click; false would perform a click afterwards
		return true;
	}
	
	/** Removes the long-pressed game's row, unless a reload has put another game at its position. */
	private void removeRowIfStillShowing(JSONObject game) {
		// The count is checked first so that getItem is never called past the end of a list that
		// has shrunk. The == compares references, so an equal-looking object at that position does
		// not match. Example: after row 3 is long-pressed, a reload leaves 2 rows, the count check
		// fails and nothing is removed.
		if (gamesListAdapter.getCount() > positionToSurrenderOrDelete && gamesListAdapter.getItem(positionToSurrenderOrDelete) == game) {
			gamesListAdapter.remove(positionToSurrenderOrDelete);
		}
	}
	
	/**
	 * Offers the same three opponent kinds as startNewGame(int), but its rows run random,
	 * Facebook, app user, which differs from the NEW_GAME constants, where 0 is Facebook and 2 is
	 * random.
	 */
	private void showOpponentSelectionDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle(R.string.main_select_opponent_diag_title);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add(getString(R.string.main_select_opponent_diag_random));
		arrayAdapter.add(getString(R.string.main_select_opponent_diag_facebook));
		arrayAdapter.add(getString(R.string.main_select_opponent_diag_appuser));
		builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After starting the chosen flow, each branch sends a NewGame analytics event that
				// names the opponent kind.
				Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
				// indices follow the order of the entries added above
				if (which == 0) {
					checkForRandomPlayer();
					t.send(new HitBuilders.EventBuilder().setCategory("NewGame").setAction("RandomOpponent").build());
				} else if (which == 1) {
					Intent fbFriendListIntent = new Intent(mContext, FbFriendListActivity.class);
					startActivity(fbFriendListIntent);
					t.send(new HitBuilders.EventBuilder().setCategory("NewGame").setAction("FacebookFriend").build());
				} else if (which == 2) {
					Intent appFriendListIntent = new Intent(mContext, AppFriendListActivity.class);
					startActivity(appFriendListIntent);
					t.send(new HitBuilders.EventBuilder().setCategory("NewGame").setAction("AppUser").build());
				}
			}
		});
		builderSingle.show();
	}
	
	private void startNewGame(int opponentType) {
		// Facebook and app-user games open friend-list screens, while a random game starts a
		// search through the service; each kind then sends a NewGame event with its own action.
		Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
		if (opponentType == NEW_GAME_RANDOM) {
			checkForRandomPlayer();
			t.send(new HitBuilders.EventBuilder().setCategory("NewGame").setAction("RandomOpponent").build());
		} else if (opponentType == NEW_GAME_FB) {
			Intent fbFriendListIntent = new Intent(mContext, FbFriendListActivity.class);
			startActivity(fbFriendListIntent);
			t.send(new HitBuilders.EventBuilder().setCategory("NewGame").setAction("FacebookFriend").build());
		} else if (opponentType == NEW_GAME_APP_USER) {
			Intent appFriendListIntent = new Intent(mContext, AppFriendListActivity.class);
			startActivity(appFriendListIntent);
			t.send(new HitBuilders.EventBuilder().setCategory("NewGame").setAction("AppUser").build());
		}
	}
	
	private void checkForRandomPlayer() {
		// The search result arrives in onCheckForRandomPlayerResult, which dismisses this dialog
		// before acting on the result.
		pdLoading = ProgressDialog.show(mContext, "", getString(R.string.pd_finding_random_opponent));
		pdLoading.setCancelable(true);
		asyncService.checkForRandomPlayer(UserContext.myUserName, UserContext.myDisplayName, this);
	}
	
	/**
	 * Called here only when a random opponent was found: it builds an empty game object for that
	 * opponent and opens GameActivity directly instead of the round overview.
	 */
	private void startNewGame(String opponentUid, String opponentName, int isRandomOpponent) {
    	final JSONObject newGameObject = AppFriendListActivity.createEmptyGameObject(opponentUid, opponentName);
		GCMIntentService.isFromNotification = false;
		Intent myIntent = new Intent(MainActivity.this, GameActivity.class);
		myIntent.putExtra("intentGameobj", newGameObject.toString());
		myIntent.putExtra("intentUserName", UserContext.myUserName);
		myIntent.putExtra("intentDisplayName", UserContext.myDisplayName);
		myIntent.putExtra("intentRandomOpponent", isRandomOpponent);
		MainActivity.this.startActivity(myIntent);	
	}
	
	private void performLogout() {
		// Clears the static session fields and the stored credentials, so nothing from this
		// session remains in UserContext.
		UserContext.myDisplayName = "";
		UserContext.myUserName = "";
		UserContext.myPassword = "";
		UserContext.myPicUrl = "";
		Utilities.removeLocalCredentials(mContext);
		// The listener only logs; the lines after this call run without waiting for onLogout.
		SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance();
		mSimpleFacebook.logout(new OnLogoutListener() {
            @Override
            public void onLogout() {
                // now you are logged out
                Log.i(TAG, "You are now logged out");
            }
        });
		Intent splashScreenIntent = new Intent(mContext, SplashScreenActivity.class);
		// Closing all the Activities
		splashScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(splashScreenIntent);
	}

	@Override
	public void onRefresh() {
		Log.i(TAG, "onRefresh");
		// The swipe gesture reloads the list; the spinner stops in onOperationSuccess or
		// onOperationFail.
		gamesListAdapter.refreshUserGamesList();
	}

	@Override
	public void onCheckForRandomPlayerResult(boolean oppFound, String opponentUid, String opponentDisplayName) {
		// Dismisses the searching dialog opened by checkForRandomPlayer, whether or not an
		// opponent was found.
		if (pdLoading != null && pdLoading.isShowing()) {
			pdLoading.dismiss();
		}
		if (oppFound) {
			// The last argument marks the new game as a random-opponent game. GameActivity
			// receives it as "intentRandomOpponent".
			startNewGame(opponentUid, opponentDisplayName, Constants.OpponentRandom);
		} else {
			// runOnUiThread runs the dialog code immediately when already on the UI thread and
			// posts it to that thread otherwise.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg =  getString(R.string.main_select_random_opponent_diag_message);
					String title = getString(R.string.main_select_random_opponent_diag_title);
					SharedFunctions.showDialog(mContext, title, msg, getString(R.string.ok));
				}
			});
		}
	}
	
	@Override
	public void onGetUserStats(double wonLostRate) {
		Log.i(TAG, "Got user stats. WonLostRate: " + wonLostRate);
		// setup ads...
		String MY_AD_UNIT_ID = "";
		// Picks a banner by win rate: 0.0 to 0.3 gets the unit logged as Loser, 0.7 to 1.0 the
		// unit logged as Geek, and anything else gets the default unit also used in onCreate. For
		// example, 0.25 takes the first branch, 0.85 the second, and 0.5 or a value outside 0 to 1
		// the last.
		if (wonLostRate >= 0.0 && wonLostRate <= 0.3) {
			MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
			Log.i(TAG, "Showing 'Loser'-ad");
		} else if (wonLostRate <= 1.0 && wonLostRate >= 0.7) {
			MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";
			Log.i(TAG, "Showing 'Geek'-ad");
		} else {
			MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
			Log.i(TAG, "Showing 'Default'-ad");
		}
		if (!MY_AD_UNIT_ID.equals("")) {
	        // This banner replaces the one in ll_container, the default added in onCreate.
	        AdView adView = new AdView(this);
	        adView.setAdUnitId(MY_AD_UNIT_ID);
	        adView.setAdSize(AdSize.BANNER);
	        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_container);
	        // Clearing the container first keeps only one banner, even when stats arrive more than
	        // once.
	        layout.removeAllViews();
	        layout.addView(adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);			
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    // OR-ing sets the translucent flag and AND-ing with its complement clears it; all other
	    // window flags keep their values, and setAttributes applies the change.
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}

	@Override
	public void onGetLeaderboardList(ArrayList<Game.Score> leaderboardList) {}

	@Override
	public void onGetLeaderboardFriendsList(ArrayList<Game.Score> friendLeaderboardList) {}
	
	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}
	
	/**
	 * Wraps the support action bar: init sets the icon and display options, and the drawer
	 * callbacks switch between the drawer title and the content title.
	 */
	private class ActionBarHelper {
        private final ActionBar mActionBar;
        private CharSequence mDrawerTitle;
        private CharSequence mTitle;

        private ActionBarHelper() {
            mActionBar = getSupportActionBar();
        }

        public void init() {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            // Both titles start as the activity title, so opening and closing the drawer shows the
            // same text until setTitle changes mTitle.
            mDrawerTitle = getTitle();
            mTitle = getTitle();
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
            mActionBar.setIcon(R.drawable.ab_splash_banner);
        }

        /**
         * When the drawer is closed we restore the action bar state reflecting
         * the specific contents in view.
         */
        public void onDrawerClosed() {
            mActionBar.setTitle(mTitle);
        }

        /**
         * When the drawer is open we set the action bar to a generic title. The
         * action bar should only contain data relevant at the top level of the
         * nav hierarchy represented by the drawer, as the rest of your content
         * will be dimmed down and non-interactive.
         */
        public void onDrawerOpened() {
            mActionBar.setTitle(mDrawerTitle);
        }

        public void setTitle(CharSequence title) {
            mTitle = title;
        }
    }
}
