// Stand-in for the App42 client SDK's stored JSON document: the JSON text and its document id.
package com.beltenor.app42.paas.sdk.android.storage;

public class JSONDocument {

	private final String docId;
	private final String jsonDoc;

	public JSONDocument(String docId, String jsonDoc) {
		this.docId = docId;
		this.jsonDoc = jsonDoc;
	}

	public String getDocId() {
		return docId;
	}

	public String getJsonDoc() {
		return jsonDoc;
	}
}
