// Stand-in for SimpleFacebook's listener (com.sromku.simple.fb) of a friends request.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public interface OnFriendsListener {
	void onComplete(List<Profile> friends);
	void onFail(String reason);
}
