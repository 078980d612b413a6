// Stand-in for the App42 client SDK's constants of cached requests. A cached request keeps its
// header and sign parameters as one string "key SEP value END key SEP value END ...", with
// control characters as SEP and END, which occur in no key or value.
package com.beltenor.app42.paas.sdk.android.util;

public enum PAE_Constants {
	KEY_VALUE_END_DELIM("\u001E"),
	KEY_VALUE_SEPERATOR("\u001F"),
	TIME_SATMP("timeStamp");

	private final String value;

	PAE_Constants(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
