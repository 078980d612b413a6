// Stand-in for the App42 client SDK's user result: one user of the backend.
package com.beltenor.app42.paas.sdk.android.user;

import com.beltenor.app42.paas.sdk.android.App42Response;

public class User extends App42Response {

	public String userName;
	public String email;

	public User(String userName, String email) {
		this.userName = userName;
		this.email = email;
	}
}
