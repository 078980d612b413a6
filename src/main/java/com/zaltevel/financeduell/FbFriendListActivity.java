/*
 * Fetches the signed-in account's friends asynchronously from onCreate. The result either fills a
 * list or shows a label saying why there is nothing to show: no open session, a failed request or
 * an empty result. The fetched list is kept in fbFriendList because the click handler looks up the
 * tapped friend by position in the same list the adapter was built on. The inner adapter renders
 * each row and reuses recycled row views.
 */
package com.zaltevel.financeduell;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.financeduell.util.SharedFunctions;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;

import java.util.List;

/**
 * Lists the Facebook friends of the signed-in account. Tapping a friend starts a new game against
 * them, with the friend's Facebook id as opponent id.
 */
public class FbFriendListActivity extends PageActivity implements AdapterView.OnItemClickListener {
	private final static String TAG = FbFriendListActivity.class.getSimpleName();
	/**
	 * Kept so the inner adapter inflates rows and picks avatars with this activity's context.
	 */
	private Context mContext = this;

	/**
	 * Set only once a non-empty list arrives, in the same step that attaches the click listener,
	 * so onItemClick never runs before it is filled.
	 */
	private List<Profile> fbFriendList;

	public FbFriendListActivity() {
		super(R.layout.fb_friend_list, R.string.fb_friend_list_title, "FbFriendsList");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadFbFriendList();
	}

	private void loadFbFriendList() {
		SimpleFacebook simpleFacebook = SimpleFacebook.getInstance(this);
		// Without an open session getFriends is never called and the no-session text is shown
		// instead.
		if (!simpleFacebook.isLogin()) {
			showNoFriendsLabel(R.string.fb_friend_list_no_session);
			return;
		}

		simpleFacebook.getFriends(new OnFriendsListener() {
			@Override
			public void onComplete(List<Profile> friends) {
				showFriendList(friends);
			}

			@Override
			public void onFail(String reason) {
				Log.e(TAG, "Loading friends failed: " + reason);
				showNoFriendsLabel(R.string.fb_friend_list_no_friends);
			}
		});
	}

	private void showFriendList(List<Profile> friends) {
		// Null and an empty list both end in the no-friends text, the same text a failed request
		// shows.
		if (friends == null || friends.size() < 1) {
			showNoFriendsLabel(R.string.fb_friend_list_no_friends);
			return;
		}
		fbFriendList = friends;

		ListView friendList = (ListView) findViewById(R.id.fb_friend_list);
		friendList.setAdapter(new FriendListAdapter(this, fbFriendList));
		friendList.setOnItemClickListener(this);
		// The label is hidden explicitly once there are rows to show, so only the list stays
		// visible.
		findViewById(R.id.tvNoFbFriends).setVisibility(View.GONE);
	}

	private void showNoFriendsLabel(int resId) {
		TextView noFbFriends = (TextView) findViewById(R.id.tvNoFbFriends);
		noFbFriends.setText(resId);
		noFbFriends.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// pos indexes fbFriendList directly, which holds because the adapter was built on that
		// very list.
		Profile friend = fbFriendList.get(pos);
		AppFriendListActivity.startNewGame(this, friend.getId(), friend.getName());
	}

	private class FriendListAdapter extends ArrayAdapter<Profile> {

		public FriendListAdapter(Context context, List<Profile> friends) {
			super(context, R.layout.friend_list_item, friends);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A new row is inflated only when there is no recycled one; a recycled row has its
			// image and name overwritten below, so nothing of the old friend remains.
			if (rowView == null) {
				rowView = LayoutInflater.from(mContext).inflate(R.layout.friend_list_item, parent, false);
			}
			Profile friend = getItem(position);
			ImageView picIcon = (ImageView) rowView.findViewById(R.id.profile_pic);
			TextView friendName = (TextView) rowView.findViewById(R.id.friend_name);
			picIcon.setImageResource(SharedFunctions.getAvatarForUserId(mContext, friend.getId()));
			friendName.setText(friend.getName());
			return rowView;
		}
	}
}
