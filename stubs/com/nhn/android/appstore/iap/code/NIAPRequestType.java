/*
 * Stand-in for the NHN app store in-app purchase SDK, a billing service that no registry serves:
 * the kinds of request that a result answers.
 */
package com.nhn.android.appstore.iap.code;

public enum NIAPRequestType {
	REQUEST_PAYMENT(100);

	private final int code;

	NIAPRequestType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static NIAPRequestType fromCode(int code) {
		for (NIAPRequestType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("unknown request code: " + code);
	}
}
