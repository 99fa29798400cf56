/*
 * Carries the package name and app number from a key's payload segment; it is built only through
 * newPayload.
 */
package com.nhn.mgc.sdk.key;

public class Payload {

	private String packageName;
	private String appNo;

	private Payload(String packageName, String appNo) {
		this.packageName = packageName;
		this.appNo = appNo;
	}

	public static Payload newPayload(String[] payloads) {
		// Field 0 is the package name and field 1 the app number; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		return new Payload(payloads[PAYLOAD_INDEX.PACKAGE_NAME.index], payloads[PAYLOAD_INDEX.APP_NO.index]);
	}

	private enum PAYLOAD_INDEX {
		PACKAGE_NAME(0),
		APP_NO(1);

		public int index;
		PAYLOAD_INDEX(int i) {
			index = i;
		}
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppNo() {
		return appNo;
	}
}
