// Stand-in for the App42 client SDK's exception: a failed backend call.
package com.beltenor.app42.paas.sdk.android;

public class App42Exception extends RuntimeException {

	public App42Exception(String message) {
		super(message);
	}

	public App42Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
