/*
 * Checked exception carrying an HmacSecurityErrorType; no message is passed to Exception, so
 * getMessage returns null.
 */
package com.nhn.mgc.sdk.common.security;

public class HmacSecurityException extends Exception {
	private static final long serialVersionUID = 7558975467948638126L;

	private HmacSecurityErrorType type;

	public HmacSecurityException(HmacSecurityErrorType type) {
		super();
		this.type = type;
	}

	public HmacSecurityErrorType getType() {
		return type;
	}
}
