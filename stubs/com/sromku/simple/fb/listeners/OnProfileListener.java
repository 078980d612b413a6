// Stand-in for SimpleFacebook's listener (com.sromku.simple.fb) of a profile request.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {
	void onComplete(Profile profile);
	void onFail(String reason);
}
