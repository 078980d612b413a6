/*
 * Feeds a sticky-header list of the current user's games, each row showing the opponent's avatar
 * and a one-line status. The constructor and refreshUserGamesList ask the async service for the
 * games. The result comes back through onGetUserGamesList, which drops deleted games, sorts by
 * gameState and replaces the list before notifying the view. getView reads each game object from
 * the current user's side, while getHeaderView and getHeaderId group rows into running and
 * finished sections using the same state mapping. The context must be the MainActivity, because
 * the load callback reports success or failure to it.
 */
package com.zaltevel.financeduell;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.app42.UserContext;
import com.zaltevel.financeduell.util.SharedFunctions;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.game.Game;
import com.beltenor.app42.paas.sdk.android.user.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MainFbGamesListAdapter extends BaseAdapter implements AsyncApp42ServiceApi.App42ServiceListener, StickyListHeadersAdapter {

    private LayoutInflater inflater;

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Holds one JSON game object per row in header order; getView, getHeaderView and getHeaderId
     * all index into it by position.
     */
    private ArrayList<JSONObject> gamesList;
    private static final String TAG = "FbGameListAdapter";

    private Context context;
    private AsyncApp42ServiceApi asyncService;

    public MainFbGamesListAdapter(Context context) {
        asyncService = AsyncApp42ServiceApi.instance(context);
        this.context = context;
        gamesList = new ArrayList<JSONObject>();

        // The fetch is asynchronous, so getCount returns 0 until onGetUserGamesList swaps in the
        // loaded list.
        asyncService.getUserGamesList(UserContext.myUserName, this);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        Log.i(TAG, "size: " + gamesList.size());
        return gamesList.size();
    }

    @Override
    public Object getItem(int position) {
        return gamesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Removes the row from the backing list only; the view does not change until
     * notifyDataSetChanged is called or the list is reloaded.
     */
    public void remove(int position) {
        gamesList.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.friend_list_item, null);
        }

        JSONObject item = gamesList.get(position);

        if ( item != null ){
            String player2="";
            String player2firstname ="";
            String winner ="";
            String picUrl ="";
            int turnIndicator = Constants.TurnNone; //check which player's turn it is. If 1, it is this players turn, if 2 it is player 2's turn.
            int gameState = Constants.GameStateRunning;
            int isRandomOpponent=Constants.OpponentRegular;
            try {
                // Each game names its players under player1 and player2 and stores a sub-object
                // per player keyed by user name; the opponent is whichever of the two is not the
                // current user.
                String player1 = UserContext.myUserName;
                if ( player1.equals(item.getString("player1")) ){
                    player2 = item.getString("player2");
                }else{
                    player2 = item.getString("player1");
                }

                JSONObject player2obj = (JSONObject)item.get(player2);

                player2firstname = player2obj.getString("playerName");

                // Keeps only the text before the first space, so a playerName of "Anna Maria Berg"
                // becomes "Anna".
                if ( player2firstname.contains(" ") ){
                    String splits2[] = player2firstname.split(" ");
                    player2firstname = splits2[0];
                }

                JSONObject player1Object = (JSONObject)item.get(player1);

                // The turn flag comes from the current user's own sub-object, not the opponent's.
                turnIndicator = player1Object.getInt("turn");
                gameState = item.getInt("gameState");

                Log.i(TAG, "player1: " + player1 + "; player 2: " + player2 + "; name: " + player2firstname + "; gameState: " + gameState);

                //check who won the game, if it is set
                if ( gameState == Constants.GameStateOver){
                    try{
                        winner = item.getString("winnerId");
                    } catch(JSONException e) {
                        //a finished game without a winner is treated as a draw
                        Log.e(TAG, "No winner, match possibly drawn");
                    }
                }

                //check if this is a random opponent game, don't load pic if random
                try{
                    isRandomOpponent = item.getInt("isRandom");
                } catch(JSONException e) {
                    //older games have no isRandom flag
                    Log.e(TAG, "No isRandom flag, possibly old game");
                }

                // Opponents whose id contains "fd_", and random-opponent games, get a bundled
                // avatar; "x" is only a marker checked below, not a URL.
                if ( player2.contains("fd_") || isRandomOpponent == Constants.OpponentRandom){
                    picUrl = "x";
                }else{
                    // Any other opponent id is used as a Graph API user id to fetch its profile
                    // picture.
                    picUrl = "https://graph.facebook.com/" + player2 + "/picture";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ImageView friendPic = (ImageView) convertView.findViewById(R.id.profile_pic);

            if ( picUrl.equals("x") ){
                // The bundled avatar resource is chosen by SharedFunctions from the opponent id.
                friendPic.setImageDrawable(context.getResources().getDrawable(SharedFunctions.getAvatarForUserId(context, player2)));
            }else{
                // Picasso shows the placeholder while loading and on load failure; the catch
                // covers exceptions thrown while the request is being built.
                try {
                    Picasso.with(context)
                            .load(picUrl)
                            .placeholder(R.drawable.avatar_placeholder)
                            .error(R.drawable.avatar_placeholder)
                            .into(friendPic);
                } catch (Exception e) {
                    friendPic.setImageResource(R.drawable.avatar_placeholder);
                }
            }

            TextView tvState = (TextView) convertView.findViewById(R.id.friend_name);
            tvState.setMaxLines(1);
            tvState.setSingleLine();
            tvState.setEllipsize(TextUtils.TruncateAt.END);

            // A finished game whose winner is still empty is shown as a draw, because winner is
            // only filled when winnerId is present.
            if ( gameState == Constants.GameStateOver ){
                if ( !winner.equals("") ){
                    // Won or lost depends on whether winnerId equals the current user name; each
                    // template is filled with the opponent's first name.
                    if ( winner.equals(UserContext.myUserName) ){
                        String winState = String.format(context.getString(R.string.main_gameslist_state_won), player2firstname);
                        tvState.setText(winState);
                    }else{
                        String winState = String.format(context.getString(R.string.main_gameslist_state_lost), player2firstname);
                        tvState.setText(winState);
                    }
                }else{ //draw
                    String winState = String.format(context.getString(R.string.main_gameslist_state_drawn), player2firstname);
                    tvState.setText(winState);
                }

            }else{ //running game
                // Any other turn value leaves the text empty.
                tvState.setText("");
                if ( turnIndicator == Constants.PlayerOneTurn ){
                    String turnState = String.format(context.getString(R.string.main_gameslist_turn_user), player2firstname);
                    tvState.setText(turnState);
                }else if ( turnIndicator == Constants.PlayerTwoTurn ){
                    String turnState = String.format(context.getString(R.string.main_gameslist_turn_opponent), player2firstname);
                    tvState.setText(turnState);
                }
            }

            //set font for views:
            Typeface SourceSansProRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
            tvState.setTypeface(SourceSansProRegular);
        }


        return convertView;
    }

    /**
     * The remaining service callbacks are not used by this list and do nothing.
     */
    @Override
    public void onUserCreated(User user) {
    }

    @Override
    public void onUserAuthenticated(App42Response response) {
    }

    @Override
    public void onCreateGame(JSONObject createdGameObject) {
    }

    @Override
    public void onGetUserStats(double wonLostRate) {
    }

    @Override
    public void onGetLeaderboardList(ArrayList<Game.Score> leaderboardList) {
    }

    @Override
    public void onGetLeaderboardFriendsList(ArrayList<Game.Score> leaderboardList) {
    }

    @Override
    public void onUpdateGame(JSONObject game) {
        // Only logs the updated game; the displayed list changes only on the next refresh.
        Log.i(TAG, "onUpdateGame: " + game.toString());
    }

    @Override
    public void onCheckForRandomPlayerResult(final boolean foundOpponent, final String username, final String userDisplayName) {
    }


    @Override
    public void onGetUserGamesList(ArrayList<JSONObject> gamesList) {
        if (gamesList == null) {
            ((MainActivity)context).onOperationFail();
        } else {
            Log.i(TAG, "Current SIZE: " + gamesList.size());

            //remove games with state 3:
            for ( Iterator<JSONObject> iterator = gamesList.iterator(); iterator.hasNext(); ) {
                try {
                    JSONObject jsonObject = iterator.next();
                    int gameState = jsonObject.getInt("gameState");
                    if ( gameState == Constants.GameStateDeleted ){
                        iterator.remove();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException " + iterator);
                }
            }

            //sort games by state, running ones first.
            Collections.sort(gamesList, new Comparator<JSONObject>() {
                public int compare(JSONObject o1, JSONObject o2) {
                    int gameState1 = 0;
                    int gameState2 = 0;
                    try {
                        gameState1 = o1.getInt("gameState");
                        gameState2 = o2.getInt("gameState");
                    } catch (JSONException e) {

                    }
                    return gameState1 > gameState2 ? 1 : (gameState1 < gameState2) ? -1 : 0;
                }
            });

            // The field is replaced before notifyDataSetChanged so the view redraws from the new
            // list.
            this.gamesList = gamesList;
            notifyDataSetChanged();

            ((MainActivity)context).onOperationSuccess();
        }
    }

    /**
     * Reuses the constructor's request; the reply replaces the whole list through
     * onGetUserGamesList.
     */
    public void refreshUserGamesList(){
        asyncService.getUserGamesList(UserContext.myUserName, this);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The holder caches the title view, and the font is set only when a header is first
        // inflated, since recycled headers keep it.
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.gameslist_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.headerTitle);
            Typeface SourceSansProLight = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Light.ttf");
            holder.text.setTypeface(SourceSansProLight);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Defaults to running when the row is null or has no gameState.
        int gameState = Constants.GameStateRunning;

        JSONObject item = gamesList.get(position);

        if ( item != null ) {
            try {
                gameState = item.getInt("gameState");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //we only display "Running games" and "Finished games"; state 0 counts as running
        if ( gameState == Constants.GameStateIdle) gameState = Constants.GameStateRunning;

        // States other than running and over leave the title empty.
        String headerText = "";

        if ( gameState == Constants.GameStateRunning ){
            headerText = context.getString(R.string.main_gameslist_header_state_running);
        }else if ( gameState == Constants.GameStateOver ){
            headerText = context.getString(R.string.main_gameslist_header_state_over);
        }

        holder.text.setText(headerText);

        return convertView;
    }
    @Override
    public long getHeaderId(int position) {

        int gameState = Constants.GameStateRunning;

        JSONObject item = gamesList.get(position);

        if ( item != null ) {
            try {
                gameState = item.getInt("gameState");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //we only display "Running games" and "Finished games"; state 0 counts as running
        if ( gameState == Constants.GameStateIdle) gameState = Constants.GameStateRunning;

        return gameState;
    }
}
