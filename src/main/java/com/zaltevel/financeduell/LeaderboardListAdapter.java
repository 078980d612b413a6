/*
 * Supplies the rows of the all-players leaderboard tab, whose count LeaderboardActivity also reads
 * to decide on its loading dialog and empty label. refreshLeaderboardList starts two service
 * requests with this adapter as listener; only onGetLeaderboardList uses its result. It orders the
 * scores by numeric rank, installs them, redraws, and reports success or failure to the owning
 * activity. getView turns each stored user name into a shown first name and an avatar source. The
 * context passed in must be a LeaderboardActivity, since the result callback casts it.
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

public class LeaderboardListAdapter extends BaseAdapter implements AsyncApp42ServiceApi.App42ServiceListener {
    private static final String TAG = "LeaderboardListAdapter";
    private AsyncApp42ServiceApi asyncService;
    private LayoutInflater inflater;

    private Context context;
    /**
     * Empty until the first result, so the activity sees a count of 0 and shows its loading
     * dialog. Each result replaces the list as a whole.
     */
    private ArrayList<Game.Score> leaderboardList;

    public LeaderboardListAdapter(Context c) {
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
        // Each position reports id 0; only the position identifies a row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is given. Every view set below is
        // overwritten for the current item, so a reused row never keeps another player's name,
        // score or picture.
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
                // Example: "Max Mustermannzzfd_42" gives first name "Max" after the space split,
                // and user name "fd_42". A stored name without "zz" fails at index 1; the catch
                // leaves that whole name, spaces included, as the first name, and the score stays
                // null.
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

            // Because placeholder and error both use the same avatar, a missing or failed picture
            // looks the same as one that is still loading.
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
            // A null score, left by a failed split above, prints as an empty string instead of
            // "null".
            tvScore.setText(playerScore != null ? playerScore.toString() : "");

            Typeface SourceSansProRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
            tvFriendName.setTypeface(SourceSansProRegular);
            tvScore.setTypeface(SourceSansProRegular);
        }

        return convertView;
    }

    @Override
    public void onUserCreated(User response) {

    }

    @Override
    public void onUserAuthenticated(App42Response response) {

    }

    @Override
    public void onCreateGame(JSONObject createdGameObject) {

    }

    /**
     * Is called after data from the leaderboard is fetched from app42.
     * Sorts list & calls the LeaderboardActivity to show the list.
     *
     * @param leaderboardList:
     *            Scores of the leaderboard.
     */
    @Override
    public void onGetLeaderboardList(ArrayList<Game.Score> leaderboardList) {
        // A null result is reported as a failure, and the rows shown before stay in place.
        if (leaderboardList == null) {
            ((LeaderboardActivity)context).onOperationFail();
        }
        else {
            // Sorts list by rank.
            Collections.sort(leaderboardList, new Comparator<Game.Score>() {
                public int compare(Game.Score s1, Game.Score s2) {
                    int rankA = 0, rankB = 0;
                    try {
                        // Numeric comparison puts "2" before "10". When s1's rank does not parse,
                        // the exception skips parsing s2, so both stay 0 and the pair compares
                        // equal. When only s2's rank fails, it counts as 0 and sorts ahead, e.g.
                        // "5" against "n/a" returns 1.
                        rankA = Integer.parseInt(s1.getRank());
                        rankB = Integer.parseInt(s2.getRank());
                    }
                    catch (Exception e) {
                    }
                    return (rankA > rankB ? 1 : (rankA < rankB ? -1 : 0));
                }
            });

            this.leaderboardList = leaderboardList;
            // Must come after the swap so the ListView redraws from the new list before the
            // activity checks getCount to set its empty label.
            notifyDataSetChanged();
            ((LeaderboardActivity)context).onOperationSuccess();
        }
    }

    @Override
    public void onGetLeaderboardFriendsList(ArrayList<Game.Score> leaderboardFriendsList) {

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
        // Both requests report back to this adapter, but onGetLeaderboardFriendsList is empty
        // here, so only the all-players result refreshes these rows.
        asyncService.getLeaderboardList(UserContext.myUserName, this);
        asyncService.getLeaderboardFriendsList(this);
    }
}
