/*
 * Replays REST requests that were cached while the device was offline. Each time the service is
 * started it checks the network, reads the persisted cache as a map from key to a JSON request
 * record, and cancels the sync alarm if the cache is empty. Otherwise it rebuilds each cached
 * request: it splits the stored header and signing strings into maps with getMapFromString, signs
 * the request again and sends it through RESTConnectorCache using the stored HTTP method. The
 * cache entry is then removed from App42CacheManager unless the send threw an App42Exception.
 */
package com.beltenor.app42.paas.sdk.android;

import android.app.IntentService;
import android.content.Intent;

import com.beltenor.app42.paas.sdk.android.connection.RESTConnectorCache;
import com.beltenor.app42.paas.sdk.android.util.PAE_Constants;
import com.beltenor.app42.paas.sdk.android.util.Util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class App42DataSyncService extends IntentService {

	public App42DataSyncService() {
		// IntentService runs onHandleIntent on one worker thread named by this string, handling
		// one intent at a time, so syncs never overlap.
		super("App42DataSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		App42Log
				.debug("App42DataSyncService invoked, starting Sync in background");

		App42API.appContext = this.getApplicationContext();
		if (App42API.appContext == null) {
			App42API.appContext = this.getApplicationContext();
		}

		// Without a network nothing is read or removed, and the alarm is left in place for a later
		// attempt.
		if (App42API.isNetworkAvailable()) {
			String methodType = null;
			String secretKey = null;
			Hashtable<String,String> headerMap;
			Set<String> keys = null;
			HashMap<String, String> resultMap = App42CacheManager
					.getPersistanceCache();

			App42Log.debug(" Files to be procesesd : " + resultMap);

				// A missing or empty cache means there is nothing left to sync, so the alarm is
				// cancelled through App42API.
				if (resultMap == null || resultMap.size() == 0) {
					App42API.cancelAlarm();
				}
				if (resultMap != null && resultMap.size() > 0) {
					keys = resultMap.keySet();
					for (String key : keys) {
						try{
						 String requestObj = resultMap.get(key);
						 JSONObject jsonObj = new JSONObject(requestObj);
						 String url=jsonObj.getString("targetUrl");
						 String bodyPayload=null;
						 // The body is optional because DELETE records carry none, and a missing
						 // key becomes a null body. The other keys are required: a missing one
						 // throws JSONException, which the generic handler below catches before
						 // removing the entry.
						 try{
							bodyPayload=jsonObj.getString("bodyMessage");	 
						 }catch(JSONException je){
							 bodyPayload=null;
						 }
						 
						 String headerJSON=jsonObj.getString("headerParams");
						 
						 String signJSON=jsonObj.getString("signParams");
						 methodType=jsonObj.getString("methodType");
						 secretKey =jsonObj.getString("secretKey");
						 
						 headerMap = getMapFromString(headerJSON);
						 Hashtable<String,String> signMap=getMapFromString(signJSON);
						 // The stored signature covers the old timestamp, so both are dropped
						 // before signing. For example, {a=1, timeStamp=T0, signature=S0} becomes
						 // {a=1, timeStamp=T1}, and only that map is signed.
						 signMap.remove("signature");
						 String offlineTimeStamp= signMap.get("timeStamp");
						 signMap.remove("timeStamp");
						 String newTimeStamp =Util.getUTCFormattedTimestamp();
						 signMap.put("timeStamp", newTimeStamp);
						 // re-sign the cached request with a fresh timestamp
						 String signature =Util.sign(secretKey, signMap);	
						 headerMap.put("signature",signature);
						 // The original request time is kept in its own header, and fromCache
						 // marks the request as a replay.
						 headerMap.put("offlineRequestTime",offlineTimeStamp);
						 headerMap.put("fromCache","true");
						 headerMap.put(PAE_Constants.TIME_SATMP.getValue(), newTimeStamp);	
						 App42Log.debug("Url : " + url + " : "+ headerMap+" : "+bodyPayload);	
						 String respone=null;
							// A method other than POST, PUT or DELETE sends nothing, yet the entry
							// is still removed below.
							if (methodType != null
									&& methodType
											.equalsIgnoreCase("POST")) {
								respone = RESTConnectorCache
										.getInstance().getPostResponse(
												url, headerMap,bodyPayload);
								App42Log.debug("App42DataSyncService : Response of sync "+ respone);
							} else if (methodType != null
									&& methodType
											.equalsIgnoreCase("PUT")) {
								respone = RESTConnectorCache
										.getInstance().getPutResponse(
												url, headerMap,bodyPayload);
								App42Log.debug("App42DataSyncService : Response of sync "+ respone);
							} else if (methodType != null
									&& methodType
											.equalsIgnoreCase("DELETE")) {
								respone = RESTConnectorCache
										.getInstance().getDeleteResponse(
												url, headerMap);
								App42Log.debug("App42DataSyncService : Response of sync "+ respone);
							} 
							// A sent entry is removed. One that failed to send stays cached and is
							// sent again on the next sync.
							App42CacheManager.removePersistance(key);
						} catch (App42Exception e) {
							App42Log.error(" App42DataSyncService : App42Exception "+e);
						} catch (Exception e) {
							e.printStackTrace();
							App42Log.error(" App42DataSyncService : Exception "+e);
							App42CacheManager.removePersistance(key);
						}
					}
				}
			
		}
	}
	
	/**
	 * Splits the string into pairs on KEY_VALUE_END_DELIM, then splits each pair on
	 * KEY_VALUE_SEPERATOR. The first token becomes the key and the last later token the value.
	 * Writing the delimiters as D and S, "aSbDcSd" gives {a=b, c=d} and "aSbScDx" gives {a=c}. A
	 * pair with no separator leaves the value null, and Hashtable.put throws NullPointerException
	 * on that.
	 */
	public Hashtable<String,String> getMapFromString(String json)throws JSONException{
		Hashtable<String,String> headerMap=new Hashtable<String, String>();
		StringTokenizer st = new StringTokenizer(
				json,
				PAE_Constants.KEY_VALUE_END_DELIM
						.getValue());
		while (st.hasMoreElements()) {
			String token = st.nextToken();
			StringTokenizer keyValue = new StringTokenizer(
					token,
					PAE_Constants.KEY_VALUE_SEPERATOR
							.getValue());
			int count = 0;
			String key = null;
			String value =null;
			while (keyValue.hasMoreElements()) {
				String tokValue = keyValue
						.nextToken();
				if (count == 0) {
					key = tokValue;
				} else {
					value = tokValue;
				}
				count++;
			}
			headerMap.put(key, value);
		}
		return headerMap;
	}

}
