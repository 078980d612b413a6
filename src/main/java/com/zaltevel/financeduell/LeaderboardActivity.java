/*
 * Hosts a two-tab leaderboard screen, "all" and "friends", with each tab backed by a ListView and
 * its own adapter. onStart asks both adapters to reload. While the all-players list is still
 * empty, it also shows a cancelable loading dialog. The adapters answer through onOperationSuccess
 * or onOperationFail, which close that dialog; on success each tab's "no entries" label is
 * switched on or off by its adapter's count. The dialog field is state shared by onStart, onStop
 * and these two callbacks.
 */
package com.zaltevel.financeduell;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;
import com.zaltevel.financeduell.util.TypefaceSpan;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.game.Game;
import com.beltenor.app42.paas.sdk.android.user.User;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * All of the service callbacks below have empty bodies. List results reach this screen only
 * through the adapters' calls to onOperationSuccess and onOperationFail.
 */
public class LeaderboardActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AsyncApp42ServiceApi.App42ServiceListener, AdapterView.OnItemClickListener {
    private final String TAG = "LeaderboardActivity";
    private Context mContext = this;

    private LeaderboardListAdapter leaderboardListAdapter;
    private LeaderboardFriendsListAdapter leaderboardFriendsListAdapter;
    private AsyncApp42ServiceApi asyncService;

    /**
     * Null until onStart first finds the all-players list empty. It keeps the last dialog
     * afterwards, so the null checks below can also meet a dialog that was already dismissed.
     */
    private ProgressDialog pdLoading;

    private TabHost mTabHost;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The Up arrow enabled in onCreate arrives as android.R.id.home, and finishing closes this
        // screen; every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard);

        /** Initilizations of system bar tint manager. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.statusbar_tint));
        }

        /** Sets up the action-bar. */
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString(getString(R.string.leaderboard_ab_title));
        // The span runs from 0 to the title's length, so every character of the title uses the
        // light font.
        s.setSpan(new TypefaceSpan(this, "fonts/SourceSansPro-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(s);
        // With a single argument, setDisplayOptions replaces the whole option mask, so only home,
        // home-as-up and title stay enabled.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setIcon(R.drawable.ab_splash_banner);

        asyncService = AsyncApp42ServiceApi.instance(mContext);

        // TabHost
        mTabHost = (TabHost) findViewById(R.id.thLeaderboards);
        // setup must run before addTab when the TabHost is looked up by id rather than hosted by a
        // TabActivity.
        mTabHost.setup();

        TabHost.TabSpec tab1 = mTabHost.newTabSpec("tab_all").setIndicator(getString(R.string.leaderboard_tabhost_title_all)).setContent(R.id.tab_all);
        mTabHost.addTab(tab1);
        TabHost.TabSpec tab2 = mTabHost.newTabSpec("tab_friends").setIndicator(getString(R.string.leaderboard_tabhost_title_friends)).setContent(R.id.tab_friends);
        mTabHost.addTab(tab2);

        // After the two addTab calls the tab widget has two children. An indicator built from a
        // plain string holds its label in a TextView with android.R.id.title, which gets
        // recoloured here.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(this.getResources().getColor(R.color.primary_text_color));
        }

        ListView leaderboardList = (ListView) findViewById(R.id.lvLeaderboardAll);
        // Each adapter receives this activity as its context and later casts it back to report
        // success or failure.
        leaderboardListAdapter = new LeaderboardListAdapter(this);
        leaderboardList.setAdapter(leaderboardListAdapter);

        ListView leaderboardFriendsList = (ListView) findViewById(R.id.lvLeaderboardFriends);
        leaderboardFriendsListAdapter = new LeaderboardFriendsListAdapter(this);
        leaderboardFriendsList.setAdapter(leaderboardFriendsListAdapter);

        /** Sends the screen view to analytics. */
        Tracker t = ((FinanceDuellApplication)getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Leaderboard");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");

        // Only the all-players count decides here; an empty friends list on its own never brings
        // up the dialog.
        if (leaderboardListAdapter.getCount() < 1) {
            Log.i(TAG, "No entries, showing progress dialog");
            pdLoading = ProgressDialog.show(this, "", getString(R.string.loading));
            // Being cancelable, the dialog can be closed with the back key while the request runs,
            // without leaving the screen.
            pdLoading.setCancelable(true);
        }

        // Both refreshes run on every start, including a return to a screen whose lists are
        // already filled.
        leaderboardListAdapter.refreshLeaderboardList();
        leaderboardFriendsListAdapter.refreshLeaderboardList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart shows the dialog again while the list is still empty.
        if (pdLoading != null) {
            pdLoading.dismiss();
        }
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

    @Override
    public void onGetLeaderboardList(ArrayList<Game.Score> leaderboardList) {

    }

    @Override
    public void onGetLeaderboardFriendsList(ArrayList<Game.Score> leaderboardFriendsList) {

    }

    @Override
    public void onUpdateGame(JSONObject updatedGameObject) {

    }

    @Override
    public void onCheckForRandomPlayerResult(boolean foundOpponent, String randomPlayer, String userDisplayName) {

    }

    @Override
    public void onGetUserGamesList(ArrayList<JSONObject> userGamesList) {

    }

    @Override
    public void onGetUserStats(double wonLostRate) {

    }

    /**
     * Is called after data from the leaderboard is fetched from app42.
     *
     * Called by list-adapter.
     */
    public void onOperationSuccess() {
        // Whichever of the two adapter results arrives first closes the dialog. isShowing also
        // covers a dialog the user already cancelled.
        if (pdLoading != null && pdLoading.isShowing()) {
            pdLoading.dismiss();
        }

        // Both labels are re-evaluated on each call, whichever adapter made it. Example: the
        // all-players result arrives with 5 entries before the friends result; the all label goes
        // GONE, while the friends label turns VISIBLE until the friends adapter reports.
        TextView noLeaderboardEntries = (TextView) findViewById(R.id.tvNoLeaderboardEntries);
        if (leaderboardListAdapter.getCount() < 1) {
            noLeaderboardEntries.setVisibility(View.VISIBLE);
        }
        else {
            noLeaderboardEntries.setVisibility(View.GONE);
        }

        TextView noLeaderboardFriendsEntries = (TextView) findViewById(R.id.tvNoLeaderboardFriendsEntries);
        if (leaderboardFriendsListAdapter.getCount() < 1) {
            noLeaderboardFriendsEntries.setVisibility(View.VISIBLE);
        }
        else {
            noLeaderboardFriendsEntries.setVisibility(View.GONE);
        }
    }

    /**
     * Is called if fetching data from the leaderboard failed.
     *
     * Called by list-adapter.
     */
    public void onOperationFail() {
        // The labels are left untouched, so after a failure each list keeps the rows it already
        // had.
        if (pdLoading != null && pdLoading.isShowing()) {
            pdLoading.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads both lists without a loading dialog; each finished reload still goes
        // through onOperationSuccess.
        Log.i(TAG, "onRefresh");

        leaderboardListAdapter.refreshLeaderboardList();
        leaderboardFriendsListAdapter.refreshLeaderboardList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // Read-modify-write of the window attributes: OR sets the translucent-status bit, AND with
        // its complement clears it, and setAttributes applies the changed copy. onCreate only ever
        // passes true.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
