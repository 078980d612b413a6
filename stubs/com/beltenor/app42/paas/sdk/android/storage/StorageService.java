// Stand-in for the App42 client SDK's JSON document storage: documents in collections of named
// databases, kept on this device in App42LocalStore (table docs), in insertion order.
package com.beltenor.app42.paas.sdk.android.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltenor.app42.paas.sdk.android.App42LocalStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

public class StorageService {

	/** Returns the new document's id. */
	public String insertJSONDocument(String dbName, String collectionName, JSONObject json) {
		App42LocalStore.requireNotBlank(dbName, "dbName");
		App42LocalStore.requireNotBlank(collectionName, "collectionName");
		String docId = UUID.randomUUID().toString().replace("-", "");
		ContentValues values = new ContentValues();
		values.put("id", docId);
		values.put("db", dbName);
		values.put("coll", collectionName);
		values.put("json", json.toString());
		App42LocalStore.db().insertOrThrow("docs", null, values);
		return docId;
	}

	public ArrayList<JSONDocument> findAllDocuments(String dbName, String collectionName) {
		return query("db = ? AND coll = ?", new String[] { dbName, collectionName });
	}

	/** The documents whose top-level key holds the value (compared as text). */
	public ArrayList<JSONDocument> findDocumentsByKeyValue(String dbName, String collectionName, String key, String value) {
		ArrayList<JSONDocument> found = new ArrayList<JSONDocument>();
		for (JSONDocument doc : findAllDocuments(dbName, collectionName)) {
			try {
				Object stored = new JSONObject(doc.getJsonDoc()).opt(key);
				if (stored != null && stored != JSONObject.NULL && String.valueOf(stored).equals(value)) {
					found.add(doc);
				}
			} catch (JSONException e) {
				// not an object: it cannot match
			}
		}
		return found;
	}

	/** Fails when no such document exists. */
	public JSONDocument findDocumentById(String dbName, String collectionName, String docId) {
		App42LocalStore.requireNotBlank(docId, "docId");
		ArrayList<JSONDocument> docs = query("db = ? AND coll = ? AND id = ?", new String[] { dbName, collectionName, docId });
		App42LocalStore.require(docs.size() == 1, "No document with id " + docId);
		return docs.get(0);
	}

	/** Replaces the document; fails when no such document exists. */
	public JSONDocument updateDocumentByDocId(String dbName, String collectionName, String docId, JSONObject json) {
		App42LocalStore.requireNotBlank(docId, "docId");
		ContentValues values = new ContentValues();
		values.put("json", json.toString());
		int rows = App42LocalStore.db().update("docs", values, "db = ? AND coll = ? AND id = ?",
				new String[] { dbName, collectionName, docId });
		App42LocalStore.require(rows == 1, "No document with id " + docId);
		return new JSONDocument(docId, json.toString());
	}

	/** Fails when no such document exists. */
	public void deleteDocumentById(String dbName, String collectionName, String docId) {
		App42LocalStore.requireNotBlank(docId, "docId");
		int rows = App42LocalStore.db().delete("docs", "db = ? AND coll = ? AND id = ?",
				new String[] { dbName, collectionName, docId });
		App42LocalStore.require(rows == 1, "No document with id " + docId);
	}

	private ArrayList<JSONDocument> query(String where, String[] args) {
		ArrayList<JSONDocument> docs = new ArrayList<JSONDocument>();
		Cursor c = App42LocalStore.db().query("docs", new String[] { "id", "json" }, where, args, null, null, "seq");
		try {
			while (c.moveToNext()) {
				docs.add(new JSONDocument(c.getString(0), c.getString(1)));
			}
		} finally {
			c.close();
		}
		return docs;
	}
}
