/*
 * Stand-in for the NHN app store in-app purchase SDK, a billing service that no registry serves:
 * the errors that its results carry.
 */
package com.nhn.android.appstore.iap.error;

public enum NIAPSDKErrorType {
	CHANNELING_AUTH("1001"),
	INVALID_PRODUCT("1002");

	private final String code;

	NIAPSDKErrorType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
