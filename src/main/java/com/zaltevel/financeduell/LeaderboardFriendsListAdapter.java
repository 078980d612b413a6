/*
 * Supplies the rows of the friends leaderboard tab. refreshLeaderboardList starts two service
 * requests with this adapter as listener, but only onGetLeaderboardFriendsList acts on its result.
 * That callback sorts the scores by numeric rank, swaps them in as the backing list, redraws, and
 * tells the owning LeaderboardActivity whether the fetch worked. getView splits each stored user
 * name into a first name and a user name, and picks the avatar source from the latter. The context
 * must be a LeaderboardActivity, because the result callback casts it.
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
import com.zaltevel.financeduell.app42.UserContext;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.game.Game;
import com.beltenor.app42.paas.sdk.android.user.User;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class LeaderboardFriendsListAdapter extends BaseAdapter implements AsyncApp42ServiceApi.App42ServiceListener {
    private static final String TAG = "LeaderboardFListAdapter";
    private AsyncApp42ServiceApi asyncService;
    private LayoutInflater inflater;

    private Context context;
    /**
     * Starts empty, so getCount is 0 before the first result arrives. A result replaces the list
     * as a whole; it is never changed in place.
     */
    private ArrayList<Game.Score> leaderboardList;

    public LeaderboardFriendsListAdapter(Context c) {
        this.asyncService = AsyncApp42ServiceApi.instance(c);
        this.context = c;

        leaderboardList = new ArrayList<>();
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        Log.i(TAG, "size: " + leaderboardList.size());
        return leaderboardList.size();
    }

    @Override
    public Object getItem(int position) {
        return leaderboardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers have to use the position to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The name, score and picture below are all set again
        // for the new item, so they never show a previous row's data.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.leaderboard_list_item, null);
        }
        Game.Score item = leaderboardList.get(position);

        if (item != null) {
            String playerFirstname = "";
            String playerUsername;
            String playerRank;
            BigDecimal playerScore = null;

            // Stays "x", the placeholder below, for a name that cannot be split.
            String picUrl = "x";

            try {
                // Stored user names have the form "<display name>zz<user name>".
                String playerName = item.getUserName();
                // Example: "Anna Maierzz10001" gives "Anna Maier", which becomes "Anna" after the
                // space split, and user name "10001". A name without "zz" makes index 1 throw. The
                // catch then keeps the whole stored name, untruncated, as the first name, and no
                // score is shown.
                playerFirstname = playerName.split("zz")[0];
                playerUsername = playerName.split("zz")[1];
                if (playerFirstname.contains(" ")) {
                    playerFirstname = playerFirstname.split(" ")[0];
                }
                playerRank = item.getRank();
                playerScore = item.getValue();

                Log.i(TAG, "playerFirstname: " + playerFirstname + "; playerUsername: " + playerUsername + ", playerRank: " + playerRank + ", playerScore: " + playerScore);

                if (!playerUsername.contains("fd_")) {
                    picUrl = "https://graph.facebook.com/" + playerUsername
                            + "/picture";
                }
                else {
                    picUrl = "x";
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }

            ImageView friendPic = (ImageView) convertView.findViewById(
                    R.id.profile_pic); // Picture of friend.

            // The placeholder shows while loading and the error image if the load fails, so each
            // row ends up with some avatar.
            Picasso.with(context)
                    .load(picUrl)
                    .placeholder(R.drawable.avatar_placeholder)
                    .error(R.drawable.avatar_placeholder)
                    .into(friendPic);

            TextView tvFriendName = (TextView) convertView.findViewById(
                    R.id.friend_name); // First name of friend.

            tvFriendName.setMaxLines(1);
            tvFriendName.setSingleLine();
            tvFriendName.setEllipsize(TextUtils.TruncateAt.END);
            tvFriendName.setText(playerFirstname);

            TextView tvScore = (TextView) convertView.findViewById(
                    R.id.score); // Score.

            tvScore.setMaxLines(1);
            tvScore.setSingleLine();
            tvScore.setEllipsize(TextUtils.TruncateAt.END);
            // A null score, as left when the name could not be split, prints as an empty string
            // rather than "null".
            tvScore.setText(playerScore != null ? playerScore.toString() : "");

            Typeface SourceSansProRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
            tvFriendName.setTypeface(SourceSansProRegular);
            tvScore.setTypeface(SourceSansProRegular);
        }


        return convertView;
    }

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
    public void onGetLeaderboardList(ArrayList<Game.Score> leaderboardList) {

    }

    @Override
    public void onGetLeaderboardFriendsList(ArrayList<Game.Score> leaderboardList) {
        // A null list counts as a failed fetch, and the current rows stay.
        if (leaderboardList == null) {
            ((LeaderboardActivity)context).onOperationFail();
        }
        else {
            // Sorts list by rank.
            Collections.sort(leaderboardList, new Comparator<Game.Score>() {
                public int compare(Game.Score s1, Game.Score s2) {
                    int rankA = 0, rankB = 0;
                    try {
                        // Ranks compare as integers, so "2" sorts before "10", which string order
                        // would reverse. If s1's rank fails to parse, rankB is never parsed and
                        // the pair counts as equal. If only s2's fails, s2 counts as rank 0, so
                        // "3" against "abc" returns 1.
                        rankA = Integer.parseInt(s1.getRank());
                        rankB = Integer.parseInt(s2.getRank());
                    }
                    catch (Exception e) {
                    }
                    return (rankA > rankB ? 1 : (rankA < rankB ? -1 : 0));
                }
            });

            this.leaderboardList = leaderboardList;
            // The redraw has to follow the swap so the ListView reads the new list. The activity's
            // callback then calls getCount and sees the new size.
            notifyDataSetChanged();
            ((LeaderboardActivity)context).onOperationSuccess();
        }
    }

    @Override
    public void onUpdateGame(JSONObject game) {
        Log.i(TAG, "onUpdateGame: " + game.toString());
    }

    @Override
    public void onCheckForRandomPlayerResult(boolean foundOpponent, String randomPlayer, String userDisplayName) {

    }

    @Override
    public void onGetUserStats(double wonLostRate) {

    }

    @Override
    public void onGetUserGamesList(ArrayList<JSONObject> userGamesList) {

    }

    /**
     * Refreshes the leaderboardList that is shown on the leaderboard.
     */
    public void refreshLeaderboardList() {
        Log.i(TAG, "Refreshing leaderboard...");
        // Both requests report to this adapter. The all-players result lands in
        // onGetLeaderboardList, whose body here is empty, so only the friends result changes this
        // list.
        asyncService.getLeaderboardList(UserContext.myUserName, this);
        asyncService.getLeaderboardFriendsList(this);
    }
}
