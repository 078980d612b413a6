/*
 * Shows the round-by-round scores of one duel game between the local user and an opponent, and
 * lets the user start their turn. The game arrives as JSON, either from the launching intent or
 * from the last pushed notification message, and initialize splits it into the two players'
 * entries and game data. fillOverview then writes the names, total score, button state and up to
 * three rounds of category and scores. A refresh from the menu or an incoming push broadcast asks
 * the service for fresh game data by docId. A non-null game passed to onUpdateGame or onCreateGame
 * replaces gameObject and runs initialize again.
 */
package com.zaltevel.financeduell;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.app42.UserContext;
import com.zaltevel.financeduell.util.SharedFunctions;
import com.zaltevel.financeduell.util.TypefaceSpan;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.game.Game;
import com.beltenor.app42.paas.sdk.android.user.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RoundOverviewActivity extends ActionBarActivity implements AsyncApp42ServiceApi.App42ServiceListener
{
	private static final int MENU_REFRESH = 0;
	private AsyncApp42ServiceApi asyncService;

	private String localUserName, remoteUserName;

	private String opponentName;

	JSONObject player1RoundScores;
	/**
	 * The local player's entry in gameObject (keyed by localUserName) and the opponent's entry;
	 * both are set in initialize and read for scores and round scores.
	 */
	private JSONObject playerOneDict, playerTwoDict;

	private ProgressDialog progressDialog;

	private static final String TAG = "RoundOverviewActivity";

	TextView tvPlayer1Round1, tvPlayer1Round2, tvPlayer1Round3;

	TextView tvPlayer2Round1, tvPlayer2Round2, tvPlayer2Round3;

	TextView tvCategoryRound1, tvCategoryRound2, tvCategoryRound3;

	TextView opponentNameLabel;

	TextView titleLabel;

	/**
	 * Whole game as JSON; replaced by the service callbacks and handed on to GameActivity as a
	 * string when Play is pressed.
	 */
	private JSONObject gameObject;

	private JSONObject gameDataDict = null;

	/**
	 * turnIndicator is the local player's "turn" value; sessionToken decides how many rounds are
	 * shown as started, and fillOverview only runs when it is above zero.
	 */
	int turnIndicator = 0;
	int sessionToken = 0;
	int myScore = 0;
	int opponentScore = 0;

	Button btnPlay;
	/**
	 * Stays null when the game carries no "docId", in which case refreshRoundOverview sends no
	 * request.
	 */
	String docId;

	int[] roundQuestionAnswers = { 0, 0, 0 };

	private Context mContext = this;

	/**
	 * winner stays null when "winnerId" is missing, and fillOverview then shows a draw; after a
	 * refresh without the key it keeps its earlier value.
	 */
	private String winner;
	private int gameState;
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuItem itemRefresh = menu.add( 0, MENU_REFRESH, 0, getText( R.string.round_overview_menu_refresh ) );
		itemRefresh.setIcon( R.drawable.ic_action_refresh );
		MenuItemCompat.setShowAsAction( itemRefresh, MenuItem.SHOW_AS_ACTION_IF_ROOM );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{

		switch( item.getItemId() )
		{
		case android.R.id.home:
			this.finish();
			return true;
		case MENU_REFRESH:
			refreshRoundOverview( true );
			return true;
		default:
			return super.onOptionsItemSelected( item );
		}

	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.round_overview );

		getSupportActionBar().setDisplayShowHomeEnabled( true );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		SpannableString s = new SpannableString( getString( R.string.app_name ) );
		s.setSpan( new TypefaceSpan( this, "fonts/SourceSansPro-Light.ttf" ), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

		ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle( s );
		actionBar.setTitle( "" );
		actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE );
		actionBar.setIcon( R.drawable.ab_splash_banner );

		tvPlayer1Round1 = (TextView) findViewById( R.id.tvPlayer1Round1 );
		tvPlayer1Round2 = (TextView) findViewById( R.id.tvPlayer1Round2 );
		tvPlayer1Round3 = (TextView) findViewById( R.id.tvPlayer1Round3 );

		tvPlayer2Round1 = (TextView) findViewById( R.id.tvPlayer2Round1 );
		tvPlayer2Round2 = (TextView) findViewById( R.id.tvPlayer2Round2 );
		tvPlayer2Round3 = (TextView) findViewById( R.id.tvPlayer2Round3 );

		tvCategoryRound1 = (TextView) findViewById( R.id.tvCategoryRound1 );
		tvCategoryRound2 = (TextView) findViewById( R.id.tvCategoryRound2 );
		tvCategoryRound3 = (TextView) findViewById( R.id.tvCategoryRound3 );

		opponentNameLabel = (TextView) findViewById( R.id.tvOpponentName );
		titleLabel = (TextView) findViewById( R.id.tvTitle );

		btnPlay = (Button) findViewById( R.id.btnPlay );
		btnPlay.setOnClickListener( btnPlayOnClickListener );

		// Shared service instance; this activity passes itself as the listener when requesting a
		// refresh.
		asyncService = AsyncApp42ServiceApi.instance( mContext );

		Intent intent = getIntent();

		try
		{
			// Coming from a notification, the game is read from the pushed message, not the intent.
			if( GCMIntentService.isFromNotification )
			{
				localUserName = getUserName();
				gameObject = new JSONObject( GCMIntentService.notificationMessage );
				// optString with a null default gives null for a missing key instead of throwing,
				// so the notification path never skips initialize over docId.
				docId = gameObject.optString( "docId", null );
			}
			else
			{
				localUserName = intent.getStringExtra( "intentUserName" );
				gameObject = new JSONObject( intent.getStringExtra( "intentGameobj" ) );
				
				// A game without "docId" still opens; only refreshing is unavailable.
				try
				{
					docId = gameObject.getString( "docId" );
				}
				catch( JSONException noDocIdKeyExc )
				{
					// key for docId doesn't exist
				}
			}

			// Only reached when the game JSON parsed; any exception before this is printed and the
			// views stay as laid out.
			initialize();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		//GA tracking
		Tracker t = ((FinanceDuellApplication)this.getApplication()).getTracker( FinanceDuellApplication.TrackerName.APP_TRACKER);
	    t.setScreenName("RoundOverview");
	    t.send( new HitBuilders.AppViewBuilder().build() );
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered in onStart and unregistered in onStop, so broadcasts are only handled while
		// the activity is visible.
		registerReceiver( mHandleMessageReceiver, new IntentFilter( "com.zaltevel.financeduell.DISPLAY_PUSH_MESSAGE" ) );
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			// unregisterReceiver throws when the receiver is not registered; the catch absorbs
			// that, which also covers the repeat call in onDestroy.
			unregisterReceiver( mHandleMessageReceiver );
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Reads winner, state, token and both player entries from gameObject, then fills the screen. A
	 * JSONException from the second block stops the remaining reads, leaving fields from the
	 * previous game object in place.
	 */
	private void initialize()
	{
		
		
		try
		{
		  winner = gameObject.getString( "winnerId" );
		}
		catch( JSONException noWinnerKeyInDictionaryExc )
		{
			noWinnerKeyInDictionaryExc.printStackTrace();
		}
		
		try
		{
			gameState = gameObject.getInt( "gameState" );
			sessionToken = gameObject.getInt( "sessionToken" );
			// The local player's entry is looked up under the user's own name, so localUserName
			// must match a key in the game JSON.
			playerOneDict = (JSONObject) gameObject.get( localUserName );
			turnIndicator = playerOneDict.getInt( "turn" );
			if( turnIndicator == Constants.PlayerTwoTurn && gameState == Constants.GameStateRunning )
			{
				Log.i( TAG, "It's playerTwo's turn!" );
			}



			// The opponent is whichever of "player1" and "player2" is not the local user.
			if( localUserName.equals( gameObject.getString( "player1" ) ) )
			{
				remoteUserName = gameObject.getString( "player2" );
			}
			else
			{
				remoteUserName = gameObject.getString( "player1" );
			}

			playerTwoDict = (JSONObject) gameObject.get( remoteUserName );
			gameDataDict = (JSONObject) gameObject.get( "gameData" );

			
			opponentName = playerTwoDict.getString("playerName");
			
			

			
			// Keeps only the first word, so "Anna Maria Berg" becomes "Anna".
			if(opponentName.contains(" ")){

				
				opponentName = opponentName.split( " " )[0];
				
			}
			
			myScore = playerOneDict.getInt( "myScore" );
			opponentScore = playerTwoDict.getInt( "myScore" );
			
			
			
			

			// A token of zero or less leaves the overview as it was.
			if( sessionToken > 0 )
			{
				Log.i( TAG, "Session token > 0" );
				fillOverview();
			}
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the opponent name, the "my - opponent" total, the Play button and the three round
	 * rows from the fields initialize set.
	 */
	private void fillOverview()
	{
		Log.i( TAG, "resumeGameFromSession" );

		String localPlayerTurnCallout = getString( R.string.round_overview_local_player_turn_callout );
		String remotePlayerTurnCallout = getString( R.string.round_overview_remote_player_turn_callout );

		try
		{
			gameDataDict = (JSONObject) gameObject.get( "gameData" );
		}
		catch( JSONException e1 )
		{
			e1.printStackTrace();
		}

		// opponentName was already cut to its first word in initialize, so splitting again yields
		// the same text.
		String opponentFirstName = opponentName.split(" ")[0];
		Log.i(TAG, "opponentName: "+opponentName);
		opponentNameLabel.setText( opponentFirstName);
		titleLabel.setText(myScore + " - " +opponentScore);
		
		Log.i( TAG, "turnIndicator: " + turnIndicator);
		Log.i( TAG, "gameState: " + gameState);
		
		// game state 2: game over
		if(gameState == Constants.GameStateOver)
		{
			Log.i( TAG, "Gamer over (GameStateOver)!" );
			btnPlay.setEnabled( false );
			
			// An empty or absent winner is shown as a draw; otherwise the text depends on whether
			// the winner is this device's user.
			if(winner != null && !winner.equals( "" ))
			{
				// Compared with UserContext.myUserName, not with localUserName taken from the
				// intent or preferences.
				if(winner.equals( UserContext.myUserName))
				{
					String winState = String.format( getString( R.string.main_gameslist_state_won ), opponentName );
					btnPlay.setText( winState );
				}
				else
				{
					String winState = String.format( getString( R.string.main_gameslist_state_lost ), opponentName );
					btnPlay.setText( winState );
				}
			}
			else
			{
				String winState = String.format( getString( R.string.main_gameslist_state_drawn ), opponentName );
				btnPlay.setText( winState );
			}
		}
		else if( turnIndicator == Constants.PlayerTwoTurn )
		{
			Log.i( TAG, "It's the opponent's turn!" );

			
			btnPlay.setEnabled( false );
			btnPlay.setText( R.string.round_overview_btn_play_waiting );
		}
		else if( turnIndicator == Constants.PlayerOneTurn )
		{
			Log.i( TAG, "It's the user's turn!" );

			
			btnPlay.setEnabled( true );
			btnPlay.setText( R.string.round_overview_btn_play_play );
		}

		// Integer division maps two tokens to one round: token 1 or 2 gives round 0, 3 or 4 gives
		// 1, 5 gives 2.
		int roundId = ( sessionToken - 1 ) / 2;

		Log.i( TAG, "Current roundId: " + roundId );
		String roundIdString;

		// Rounds 3 to 5 are read as well but fall to the default case below, so only rounds 0 to 2
		// reach the screen.
		for( int round = 0; round <= 5; round++ )
		{
			Log.i( TAG, "setting round textviews: " + round );
			roundIdString = String.valueOf( round );
			String questionIds = null;

			try
			{
				// A round missing from gameData leaves questionIds null and the category shown as
				// "-".
				questionIds = gameDataDict.getString( roundIdString );
			}
			catch( JSONException e )
			{
			}

			int categoryId = -1;

			if( questionIds != null )
			{
				// The category is the fourth comma-separated field; e.g. "12,7,31,4" gives 4, used
				// as an index into Constants.Categories.
				categoryId = Integer.parseInt( questionIds.split( "," )[3] );
				Log.i( TAG, "Category ID: " + categoryId );
			}

			JSONObject roundScoresP1 = null;

			try
			{
				roundScoresP1 = playerOneDict.getJSONObject( "roundScores" );
			}
			catch( JSONException e )
			{
			}

			// Empty means nothing is shown for this round; an existing score is shown as stored.
			String currRoundScoreP1 = "";

			if( roundScoresP1 != null )
			{
				try
				{
					currRoundScoreP1 = roundScoresP1.getString( roundIdString );
				}
				catch( JSONException e )
				{
				}

				if( !currRoundScoreP1.equals( "" ) )
				{
					Log.i( TAG, "currRoundScore P1: " + currRoundScoreP1 );
				}
				else
				{
					// A started round (round <= roundId) with no score yet shows the "your turn"
					// callout; later rounds stay blank. With token 3 and no scores, rounds 0 and 1
					// show it, round 2 stays empty.
					if( round <= roundId )
					{
						currRoundScoreP1 = localPlayerTurnCallout;
					}
				}
			}
			else
			{
				if( round <= roundId )
				{
					currRoundScoreP1 = localPlayerTurnCallout;
				}
			}

			JSONObject roundScoresP2 = null;

			try
			{
				roundScoresP2 = playerTwoDict.getJSONObject( "roundScores" );
			}
			catch( JSONException e )
			{
			}

			// Same rule for the opponent, using the remote-turn callout.
			String currRoundScoreP2 = "";

			if( roundScoresP2 != null )
			{
				try
				{
					currRoundScoreP2 = roundScoresP2.getString( roundIdString );
				}
				catch( JSONException e )
				{
				}

				if( !currRoundScoreP2.equals( "" ) )
				{
					Log.i( TAG, "currRoundScore P2: " + currRoundScoreP2 );
				}
				else
				{
					if( round <= roundId )
					{
						currRoundScoreP2 = remotePlayerTurnCallout;
					}
				}
			}
			else
			{
				if( round <= roundId )
				{
					currRoundScoreP2 = remotePlayerTurnCallout;
				}
			}

			// Maps the round index to its row of views.
			switch( round )
			{
			case 0:

				if( categoryId != -1 )
					tvCategoryRound1.setText( Constants.Categories[categoryId] );
				else
					tvCategoryRound1.setText( "-" );

				tvPlayer1Round1.setText( currRoundScoreP1 );
				tvPlayer2Round1.setText( currRoundScoreP2 );

				break;

			case 1:

				if( categoryId != -1 )
					tvCategoryRound2.setText( Constants.Categories[categoryId] );
				else
					tvCategoryRound2.setText( "-" );

				tvPlayer1Round2.setText( currRoundScoreP1 );
				tvPlayer2Round2.setText( currRoundScoreP2 );

				break;

			case 2:

				if( categoryId != -1 )
					tvCategoryRound3.setText( Constants.Categories[categoryId] );
				else
					tvCategoryRound3.setText( "-" );

				tvPlayer1Round3.setText( currRoundScoreP1 );
				tvPlayer2Round3.setText( currRoundScoreP2 );

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Opens GameActivity with the current game and this device's user, then closes the overview.
	 */
	View.OnClickListener btnPlayOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			// Cleared so later screens read the game from intent extras instead of the stored
			// notification message.
			GCMIntentService.isFromNotification = false;
			Intent myIntent = new Intent( mContext, GameActivity.class );
			myIntent.putExtra( "intentGameobj", gameObject.toString() );
			myIntent.putExtra( "intentUserName", UserContext.myUserName );
			myIntent.putExtra( "intentDisplayName", UserContext.myDisplayName );
			mContext.startActivity( myIntent );
			finish();
		}
	};

	@Override
	public void onUserCreated( User response )
	{
	}

	@Override
	public void onUserAuthenticated( App42Response response )
	{
	}

	@Override
	public void onGetUserGamesList( ArrayList<JSONObject> games )
	{
	}

	@Override
	public void onCheckForRandomPlayerResult( boolean randomPlayerFound, String opponentUserName, String opponentDisplayName )
	{
	}

	/**
	 * A null result is ignored and any loading dialog stays up.
	 */
	@Override
	public void onCreateGame( JSONObject createdGameObject )
	{
		if( createdGameObject != null )
		{
			if( progressDialog != null && progressDialog.isShowing() )
			{
				progressDialog.dismiss();
			}

			gameObject = createdGameObject;
			initialize();
		}
	}

	private String getUserName()
	{
		return Preferences.getInstance( mContext ).getUserName();
	}

	@Override
	public void onGetUserStats( double wonLostRate )
	{
		// nothing to do here
	}

	@Override
	public void onGetLeaderboardList( ArrayList<Game.Score> leaderboardList )
	{
		// nothing to do here
	}

	@Override
	public void onGetLeaderboardFriendsList( ArrayList<Game.Score> leaderboardList )
	{
		// nothing to do here
	}

	/**
	 * Requests fresh game data for docId; the dialog is optional so push-triggered refreshes run
	 * silently.
	 */
	private void refreshRoundOverview( boolean showProgressDialog )
	{
		// With no docId, neither the dialog nor the request is started. A dialog still showing
		// from an earlier refresh is kept.
		if( docId != null && !docId.equals( "" ) )
		{
			// A new dialog is only created when none is showing, so repeated refresh taps do not
			// stack dialogs; it can be cancelled by the user.
			if( showProgressDialog && ( progressDialog == null || !progressDialog.isShowing() ) )
			{
				progressDialog = ProgressDialog.show( RoundOverviewActivity.this, "", getString( R.string.loading ) );
				progressDialog.setCancelable( true );
			}

			asyncService.refreshGameData( docId, this );
		}
	}

	/**
	 * Handles push broadcasts while the activity is visible: refreshes without a dialog, then
	 * shows the pushed text.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			Log.i( TAG, "Message received in mHandleMessageReceiver" );

			try
			{
				Log.i( TAG, "Update from opponent received, refresh view!" );
				refreshRoundOverview( false );

				Bundle bundle = intent.getExtras();
				// A broadcast without extras throws here and is caught below, after the refresh
				// request has already gone out.
				String notificationMessage = bundle.getString( "message" );

				SharedFunctions.showDialog( mContext, getString( R.string.app_name ), notificationMessage, getString( R.string.ok ) );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Second unregister; when onStop already ran, the exception is absorbed.
	 */
	@Override 
	protected void onDestroy()
	{
		super.onDestroy();

		try
		{
			unregisterReceiver( mHandleMessageReceiver );
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Same handling as onCreateGame: a null update is ignored, otherwise the dialog closes and the
	 * screen is rebuilt from the new game.
	 */
	@Override
	public void onUpdateGame( JSONObject updatedGameObject )
	{
		if( updatedGameObject != null )
		{
			Log.i( TAG, "Updated game data received" );

			if( progressDialog != null && progressDialog.isShowing() )
			{
				progressDialog.dismiss();
			}

			gameObject = updatedGameObject;
			initialize();
		}
	}
}
