// Stand-in for the App42 client SDK's request helpers: the request timestamp and the request
// signature, an HMAC-SHA1 of the parameters (key then value, in key order) with the secret key,
// in Base64.
package com.beltenor.app42.paas.sdk.android.util;

import android.util.Base64;

import com.beltenor.app42.paas.sdk.android.App42Exception;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	/** Now in UTC, e.g. 2015-03-01T12:00:00.000Z. */
	public static String getUTCFormattedTimestamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	public static String sign(String secretKey, Map<String, String> params) {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			data.append(param.getKey()).append(param.getValue());
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.encodeToString(mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new App42Exception("Signing failed: " + e, e);
		}
	}
}
