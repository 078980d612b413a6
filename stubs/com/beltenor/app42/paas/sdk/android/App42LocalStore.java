// Part of the stand-in for the App42 cloud backend (no SDK counterpart): the SQLite database of
// App42API.appContext that holds what the backend's server would hold: users, JSON documents,
// scores and push device tokens.
package com.beltenor.app42.paas.sdk.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class App42LocalStore extends SQLiteOpenHelper {

	public static final String DB_NAME = "app42_backend.db";
	private static App42LocalStore sInstance;
	private final Context mContext;

	private App42LocalStore(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	/** The database of App42API.appContext; a new context (a new test) opens its own. */
	public static synchronized SQLiteDatabase db() {
		Context context = App42API.appContext;
		if (context == null) {
			throw new App42Exception("App42API.initialize has not been called");
		}
		if (sInstance == null || sInstance.mContext != context) {
			if (sInstance != null) {
				sInstance.close();
			}
			sInstance = new App42LocalStore(context);
		}
		return sInstance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE users (name TEXT PRIMARY KEY, email TEXT, salt TEXT NOT NULL, hash TEXT NOT NULL)");
		db.execSQL("CREATE TABLE docs (seq INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE NOT NULL,"
				+ " db TEXT NOT NULL, coll TEXT NOT NULL, json TEXT NOT NULL)");
		db.execSQL("CREATE TABLE scores (seq INTEGER PRIMARY KEY AUTOINCREMENT, game TEXT NOT NULL,"
				+ " user TEXT NOT NULL, value REAL NOT NULL)");
		db.execSQL("CREATE TABLE devices (user TEXT PRIMARY KEY, token TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void require(boolean condition, String message) {
		if (!condition) {
			throw new App42Exception(message);
		}
	}

	public static void requireNotBlank(String value, String name) {
		require(value != null && value.trim().length() > 0, name + " must not be blank");
	}
}
