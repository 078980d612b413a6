/*
 * Lists the user's in-app friends, searches for other users to add, and starts a new game when a
 * friend is tapped. onCreate prepares the UI and the shared AsyncApp42ServiceApi, then requests
 * the friend list. The service reports back through onFriendListFetched,
 * onSearchResultListFetched, onAppFriendAdded and onAppError. Both lists live in the same layout,
 * and expanding or collapsing the search action view swaps which one is visible. Typing three or
 * more characters sends a prefixed search. Tapping a result adds that user, then the search closes
 * and the friend list reloads. One progress dialog is shared by the friend-list load and its
 * callbacks.
 */
package com.zaltevel.financeduell;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.app42.UserContext;
import com.zaltevel.financeduell.app42.Utilities;
import com.zaltevel.financeduell.util.SharedFunctions;
import com.zaltevel.financeduell.util.TypefaceSpan;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.beltenor.app42.paas.sdk.android.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFriendListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{
	private final static String 	TAG = AppFriendListActivity.class.getSimpleName();
	private Context 		mContext 			= this;
	/**
	 * Shown while the friend list loads. onFriendListFetched, onAppFriendAdded, onAppError and
	 * onDestroy dismiss it.
	 */
	private ProgressDialog 	dialog;
	/**
	 * Explicit self reference so the anonymous TextWatcher can pass the activity as callback
	 * target, where `this` would mean the watcher.
	 */
	private final AppFriendListActivity 	mActivity 			= this;

    private AsyncApp42ServiceApi 		asyncService;

    private ListView							friendList;
    private ListView							searchResultList;
    /**
     * Backing list for the friend adapter. onItemClick indexes it by row position, so it must
     * match what the adapter shows; it is replaced on each fetch.
     */
    private List<String> 						appFriendList;
    private List<String> 						appSearchResultList;
    /**
     * editsearch and menuSearch are set in onCreateOptionsMenu and stay null until the menu has
     * been created.
     */
    EditText 									editsearch;
    MenuItem 									menuSearch;
			 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_friend_list);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
        {
			setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setTintColor(getResources().getColor(R.color.statusbar_tint));
        }  
        
        getSupportActionBar().setDisplayShowHomeEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        SpannableString s = new SpannableString(getString(R.string.fb_friend_list_title));
        s.setSpan(new TypefaceSpan(this, "fonts/SourceSansPro-Light.ttf"), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        ActionBar 	actionBar 			= getSupportActionBar();        
        actionBar.setTitle(s);
        
        dialog 			= new ProgressDialog(this);
        asyncService 	= AsyncApp42ServiceApi.instance(mContext);

        Utilities.clearCache(this);
        
        // Starts the first fetch; the rows arrive later through onFriendListFetched.
        loadMyFriendList();
        
        // Google Analytics reporting
		// get a tracker
		Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
		
		t.setScreenName("AppFriendsList");
		
		// send a screen view
		t.send(new HitBuilders.AppViewBuilder().build());        
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.appfriends_menu, menu);
        
        // The search item's action view is expected to be an EditText; the watcher is attached
        // here, so searching works only after the menu exists.
        editsearch = (EditText) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        editsearch.addTextChangedListener(textWatcher);
        
        
        menuSearch = menu.findItem(R.id.menu_search);
        
        MenuItemCompat.setOnActionExpandListener(menuSearch,
        		new MenuItemCompat.OnActionExpandListener() {
        			@Override
        			public boolean onMenuItemActionCollapse(MenuItem item){ // Do something when collapsed 
        				//Clear EditText
        				editsearch.setText("");
        				editsearch.clearFocus();
        				
        				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        				imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
        				
        				//Hide "no search results"
        				TextView 	noSearchResults = (TextView)findViewById(R.id.tvNoSearchResults);
        				noSearchResults.setVisibility(View.GONE);
        				
        		        friendList 			= (ListView) 	findViewById(R.id.friend_list);
        		        searchResultList 	= (ListView) 	findViewById(R.id.search_result_list);

        		        // Collapsing restores the friend list and hides the search results.
        		        friendList.setVisibility(View.VISIBLE);
        		        searchResultList.setVisibility(View.GONE);
        				
        		        return true; 
        			}
  
        			@Override
        			public boolean onMenuItemActionExpand(MenuItem item){ // Do something when expanded 
        				editsearch.requestFocus();
        		        InputMethodManager mgr = (InputMethodManager)
        		        		getSystemService(Context.INPUT_METHOD_SERVICE);
        		        // Forces the keyboard open so the user can type into the just-expanded
        		        // field.
        		        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        		        //Hide "no friends yet" from list view
        		        TextView 	noFriendsYet 		= (TextView)findViewById(R.id.tvNoFriendsYet);
        		        // The empty-friends label is hidden because the result list now takes the
        		        // screen.
        		        noFriendsYet.setVisibility(View.GONE);
        				
        		        friendList 			= (ListView) 	findViewById(R.id.friend_list);
        		        searchResultList 	= (ListView) 	findViewById(R.id.search_result_list);

        		        friendList.setVisibility(View.GONE);
        		        searchResultList.setVisibility(View.VISIBLE);
        		        return true; // Return true to expand action view 
        			} 
        		});
        
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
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
    public void onStart() {
        super.onStart();
        // Only informs the user. loadMyFriendList runs its own check and silently skips the
        // request when offline.
        if (!Utilities.haveNetworkConnection(this)){
            SharedFunctions.showErrorDialog(mContext, getString(R.string.error_no_internet_connection));    
            return;
        }
         
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a dialog still showing when the activity is destroyed does not outlive
        // its window.
        dialog.dismiss();
        super.onDestroy();
    }
    
    private void loadMyFriendList(){
        
        // Offline: returns without showing the dialog, so nothing waits for a callback.
        if (!Utilities.haveNetworkConnection(this)){
            return;
        }
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        UserContext.authorized = true;
       
        // Asynchronous; this activity receives the result via onFriendListFetched or onAppError.
        asyncService.loadAppFriends(UserContext.myUserName, this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void showFriendList(ArrayList<String> friendsInfo){
        
        friendList = (ListView) this.findViewById(R.id.friend_list);
        // A fresh list each time, so the adapter and onItemClick see the same rows.
        appFriendList = new ArrayList<String>();
        
        int size = 0;
        // With null input the previous adapter stays in place, size stays 0 and the empty label is
        // shown.
        if(friendsInfo!=null){
        	size = friendsInfo.size();
        	for (int i=0; i<size; i++){
                appFriendList.add(friendsInfo.get(i));
        	}
            
            friendList.setAdapter(new ActionListAdapter(this, R.id.friend_list, appFriendList));
            friendList.setOnItemClickListener(this);
        }
        
        //Show "no friends yet" to list view
        TextView 	noFriendsYet 		= (TextView)findViewById(R.id.tvNoFriendsYet);
        // Example: an empty list sets an adapter with 0 rows and shows the label; three friends
        // show three rows and hide it.
        if (size < 1)
        {
        	noFriendsYet.setVisibility(View.VISIBLE);
        }
        else
        {
        	noFriendsYet.setVisibility(View.GONE);
        }
    }
    
    private void showSearchResultList(ArrayList<User> resultList){
        
    	searchResultList 		= (ListView) this.findViewById(R.id.search_result_list);
    	appSearchResultList 	= new ArrayList<String>();
    	
    	// resultList must be non-null; onSearchResultListFetched checks this before calling. Only
    	// each user's userName is kept.
    	int size = resultList.size();
    	for (int i=0; i<size; i++){
    		appSearchResultList.add(resultList.get(i).userName);
    	}
    	
    	searchResultList.setAdapter(new SearchResultListAdapter(this, R.id.search_result_list, appSearchResultList));
    	searchResultList.setOnItemClickListener(this);
    }

    public void onFriendListFetched(ArrayList<String> appFriends){
        dialog.dismiss();
        showFriendList(appFriends);
    }
        
    /**
     * msg must be non-null. "added" and "exists" each show a toast. Any other value only dismisses
     * the dialog.
     */
    public void onAppFriendAdded(String msg){
        dialog.dismiss();
        if(msg.equals("added")){
    		Toast.makeText(getApplicationContext(), getString(R.string.appfriends_msg_added_friend), Toast.LENGTH_LONG).show();
    		
    		friendList = (ListView) this.findViewById(R.id.friend_list);
    		searchResultList = (ListView) this.findViewById(R.id.search_result_list);

            friendList.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.GONE);
            
            
    		// Close search view
    		MenuItemCompat.collapseActionView(menuSearch);
    		
    		//Refresh friends list
            loadMyFriendList();
            
        }else if(msg.equals("exists")){
    		Toast.makeText(getApplicationContext(), getString(R.string.appfriends_msg_already_exists), Toast.LENGTH_LONG).show();
        }
    }   
    
    /**
     * The search never shows the dialog, so this callback does not dismiss it.
     */
    public void onSearchResultListFetched(ArrayList<User> resultList){
    	searchResultList 	= (ListView) 	this.findViewById(R.id.search_result_list);
    	TextView 			noSearchResults = (TextView)findViewById(R.id.tvNoSearchResults);
    	
        // A result that arrives after the search was closed is dropped.
        if (!MenuItemCompat.isActionViewExpanded(menuSearch)) {
            return;
        }
        // A null list means no user matched. It shows the no-results label instead of the list.
        if(resultList!=null) {
        	showSearchResultList(resultList);
        	searchResultList.setVisibility(View.VISIBLE);
        	noSearchResults.setVisibility(View.GONE);
        }
        else
        {
        	Log.i(TAG, "User not found");
        	searchResultList.setVisibility(View.GONE);
			noSearchResults.setVisibility(View.VISIBLE);
        }
    }
    
    public void onAppError(final String errorMsg){
        // Dismissed first so the error dialog is not covered by the progress dialog.
        dialog.dismiss();
        SharedFunctions.showErrorDialog(mContext, errorMsg);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
    	Log.i(TAG, "TAP " + adapterView.getId());
        if(adapterView.getId()==R.id.friend_list){
            
            try{
                String opponentDisplayName = "";
                
                // Any name containing "fd_" loses its first three characters for display:
                // "fd_anna" becomes "anna". The full stored name still goes to startNewGame as the
                // opponent id.
                if (appFriendList.get(pos).contains("fd_"))
                {
                	opponentDisplayName = appFriendList.get(pos).substring(3);
                }
                else
                {
                	opponentDisplayName = appFriendList.get(pos);
                }
                
                startNewGame(this, appFriendList.get(pos), opponentDisplayName);
                
            }catch(Exception ex){
                ex.printStackTrace();
            }
        } else if (adapterView.getId()==R.id.search_result_list) {
        	
        	Log.i(TAG, "TAP Search result list");
        	
        	String friendUsername = appSearchResultList.get(pos);
        	// The outcome arrives through onAppFriendAdded, which toasts and, on success, reloads
        	// the list.
        	asyncService.addAsAppFriend(friendUsername, UserContext.myUserName, mActivity);
        
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard so the toast and the refreshed list are not covered.
            imm.hideSoftInputFromWindow(adapterView.getWindowToken(), 0);
        
        }
    }

	/**
	 * Row adapter for the friend list. getView inflates its own row layout, so the id passed to
	 * the base class is not used for rows.
	 */
	private class ActionListAdapter extends ArrayAdapter<String> {
        Context context;
    	private List<String> listElements;
    
    	public ActionListAdapter(Context context, int resourceId, List<String> listElements) {
    	super(context, resourceId, listElements);
    	this.context = context;
    	this.listElements = listElements;
    	}
    
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View rowView = convertView;
    		if (rowView == null) {
    			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			// Rows are inflated only when no recycled view is offered; recycled rows are
    			// refilled below.
    			rowView = inflater.inflate(R.layout.friend_list_item, null);
    		}
    		String friendUsername = listElements.get(position);
    		if (friendUsername != null) {
    			ImageView picIcon = (ImageView)rowView.findViewById(R.id.profile_pic);
    			TextView friendName = (TextView)rowView.findViewById(R.id.friend_name);
    			if (picIcon != null) {
                    // The avatar is chosen per user name by SharedFunctions, so the same friend
                    // always gets the same picture.
                    picIcon.setImageDrawable(context.getResources().getDrawable(SharedFunctions.getAvatarForUserId(context, friendUsername)));
                }
    			if (friendName != null) {
    				// The tag keeps the full stored name while the visible text may drop the
    				// prefix.
    				friendName.setTag(friendUsername);
    				
    				if (friendUsername.contains("fd_"))
    				{
    					friendUsername = friendUsername.substring(3);
    				}
    				friendName.setText(friendUsername);
    			}
    		}
    		return rowView;
    	}
    }
	
	/**
	 * Same row logic as ActionListAdapter but with its own row layout. Every result gets the
	 * placeholder avatar.
	 */
	private class SearchResultListAdapter extends ArrayAdapter<String> {
        Context context;
    	private List<String> listElements;
    
    	public SearchResultListAdapter(Context context, int resourceId, List<String> listElements) {
    	super(context, resourceId, listElements);
    	this.context = context;
    	this.listElements = listElements;
    	}
    
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View rowView = convertView;
    		if (rowView == null) {
    			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			rowView = inflater.inflate(R.layout.search_result_list_item, null);
    		}
    		String friendUsername = listElements.get(position);
    		if (friendUsername != null) {
    			ImageView picIcon = (ImageView)rowView.findViewById(R.id.profile_pic);
    			TextView friendName = (TextView)rowView.findViewById(R.id.friend_name);
    			if (picIcon != null) {
                    picIcon.setImageResource(R.drawable.avatar_placeholder);
                }
    			if (friendName != null) {
    				friendName.setTag(friendUsername);
    				if (friendUsername.contains("fd_"))
    				{
    					friendUsername = friendUsername.substring(3);
    				}
    				friendName.setText(friendUsername);
    			}
    		}
    		return rowView;
    	}
    }
    
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field itself rather than the Editable argument; both hold the same text.
            // It is lowercased with the default locale before searching.
            String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
            
            // Each edit at or past three characters sends a new request. Typing "anna" sends
            // "fd_ann" and then "fd_anna"; one or two characters send nothing.
            if (text.length() >= 3)
            {
                Log.i(TAG, "Searching for: " + "fd_" + text);
                asyncService.searchForAppUser("fd_" + text, mActivity);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    
    
    /**
     * Static so other screens can start a game against a given opponent. The calling activity is
     * finished so Back does not return to it.
     */
    static void startNewGame(Activity activity, String opponentUid, String opponentDisplayName){
        
        JSONObject newGameObject = createEmptyGameObject(opponentUid,opponentDisplayName);
        // Marks this game start as not coming from a notification before GameActivity reads the
        // flag.
        GCMIntentService.isFromNotification = false;
        Intent myIntent = new Intent(activity, GameActivity.class);
        myIntent.putExtra("intentGameobj", newGameObject.toString());
        myIntent.putExtra("intentUserName", UserContext.myUserName);
        myIntent.putExtra("intentDisplayName", UserContext.myDisplayName);
        myIntent.putExtra("intentRandomOpponent", Constants.OpponentRegular);
        activity.startActivity(myIntent);
        activity.finish();
    }
    
    
    /**
     * Builds the starting state of a game between the current user and the opponent. The top level
     * holds both player ids, idle state and zeroed counters. Each player's score, turn and display
     * name sit under a key equal to that player's id. If opponentUid equals the current user name,
     * the second per-player entry replaces the first. A JSONException is printed and the object
     * built so far is returned.
     */
    public static JSONObject createEmptyGameObject(String opponentUid, String opponentDisplayName){
        
        JSONObject gameObject = new JSONObject();
        
        try {
            gameObject.put("player1", UserContext.myUserName);
            gameObject.put("player2", opponentUid);
            gameObject.put("gameState", Constants.GameStateIdle);
            gameObject.put("sessionToken", 0);
            gameObject.put("gameMode", 0);
            gameObject.put("gameType", 1);
            
            // Default board size {10, 10}
            gameObject.put("gameBoardSize", "{10, 10}");
            
            JSONObject playerOneDict = new JSONObject();
            JSONObject playerTwoDict = new JSONObject();
            
            playerOneDict.put("myScore", 0);
            playerTwoDict.put("myScore", 0);
            
            playerOneDict.put("turn", Constants.PlayerOneTurn);
            playerTwoDict.put("turn", Constants.PlayerTwoTurn);
            
            playerOneDict.put("playerName", UserContext.myDisplayName);
            playerTwoDict.put("playerName", opponentDisplayName);
                    
            gameObject.put(UserContext.myUserName, playerOneDict);
            // Per-player entries are keyed by user id, so readers look up a player's data with
            // that id.
            gameObject.put(opponentUid, playerTwoDict);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return gameObject;
    }
    
    /**
     * Called from onCreate on KitKat and later, before the tint manager is set up. Only the
     * translucent-status bit is changed; other window flags stay as they were.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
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
