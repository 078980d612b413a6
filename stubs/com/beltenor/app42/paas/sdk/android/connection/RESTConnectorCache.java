// Stand-in for the App42 client SDK's connector that sends cached requests: real HTTP requests
// through HttpURLConnection with the given headers and body. An HTTP error status throws
// App42Exception.
package com.beltenor.app42.paas.sdk.android.connection;

import com.beltenor.app42.paas.sdk.android.App42Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

public class RESTConnectorCache {

	private static final RESTConnectorCache INSTANCE = new RESTConnectorCache();
	private static final int TIMEOUT_MS = 15000;

	public static RESTConnectorCache getInstance() {
		return INSTANCE;
	}

	public String getPostResponse(String url, Hashtable<String, String> headers, String body) {
		return send("POST", url, headers, body);
	}

	public String getPutResponse(String url, Hashtable<String, String> headers, String body) {
		return send("PUT", url, headers, body);
	}

	public String getDeleteResponse(String url, Hashtable<String, String> headers) {
		return send("DELETE", url, headers, null);
	}

	private String send(String method, String url, Hashtable<String, String> headers, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setUseCaches(false);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null) {
				if (conn.getRequestProperty("Content-Type") == null) {
					conn.setRequestProperty("Content-Type", "application/json");
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int status = conn.getResponseCode();
			String response = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
			if (status >= 400) {
				throw new App42Exception("HTTP " + status + " from " + method + " " + url + ": " + response);
			}
			return response;
		} catch (IOException e) {
			throw new App42Exception(method + " " + url + " failed: " + e, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
