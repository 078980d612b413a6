// Stand-in for the App42 client SDK's user service: users of the backend, kept on this device in
// App42LocalStore with a salted SHA-256 hash of the password.
package com.beltenor.app42.paas.sdk.android.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.beltenor.app42.paas.sdk.android.App42Exception;
import com.beltenor.app42.paas.sdk.android.App42LocalStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

public class UserService {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Fails when the name is taken. */
	public User createUser(String userName, String password, String email) {
		App42LocalStore.requireNotBlank(userName, "userName");
		App42LocalStore.requireNotBlank(password, "password");
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		ContentValues values = new ContentValues();
		values.put("name", userName);
		values.put("email", email);
		values.put("salt", hex(salt));
		values.put("hash", hash(hex(salt), password));
		try {
			App42LocalStore.db().insertOrThrow("users", null, values);
		} catch (SQLException e) {
			throw new App42Exception("User " + userName + " already exists", e);
		}
		return new User(userName, email);
	}

	/** Fails on an unknown name or a wrong password. */
	public User authenticate(String userName, String password) {
		Cursor c = App42LocalStore.db().rawQuery("SELECT email, salt, hash FROM users WHERE name = ?", new String[] { userName });
		try {
			boolean ok = c.moveToFirst() && password != null && MessageDigest.isEqual(
					hash(c.getString(1), password).getBytes(StandardCharsets.UTF_8), c.getString(2).getBytes(StandardCharsets.UTF_8));
			if (!ok) {
				throw new App42Exception("UserName/Password did not match");
			}
			return new User(userName, c.getString(0));
		} finally {
			c.close();
		}
	}

	/** The users whose names start with the prefix, by name. */
	public ArrayList<User> getUsersStartingWith(String prefix) {
		ArrayList<User> users = new ArrayList<User>();
		Cursor c = App42LocalStore.db().rawQuery("SELECT name, email FROM users ORDER BY name", null);
		try {
			while (c.moveToNext()) {
				if (c.getString(0).startsWith(prefix)) {
					users.add(new User(c.getString(0), c.getString(1)));
				}
			}
		} finally {
			c.close();
		}
		return users;
	}

	private static String hash(String salt, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return hex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new App42Exception("SHA-256 missing", e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
