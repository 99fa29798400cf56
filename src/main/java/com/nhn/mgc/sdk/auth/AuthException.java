/*
 * Checked exception that records which AuthErrorType caused it, so a catcher can read the code and
 * message through getType.
 */
package com.nhn.mgc.sdk.auth;

public class AuthException extends Exception {

	private static final long serialVersionUID = -3050038922257239895L;

	private AuthErrorType type;

	public AuthException(final AuthErrorType authErrorType) {
		this.type = authErrorType;
	}

	public AuthErrorType getType() {
		return this.type;
	}

}
