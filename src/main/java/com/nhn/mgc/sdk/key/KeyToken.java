/*
 * Holds the parsed parts of a channeling key: the security value, the payload, the signature, and
 * the text the signature covers.
 */
package com.nhn.mgc.sdk.key;

public class KeyToken {
	private SecurityValue securityValue;
	private Payload payload;
	private String signature;
	private String signData;

	public KeyToken(SecurityValue securityValue, Payload payload, String signature, String signData) {
		this.securityValue = securityValue;
		this.payload = payload;
		this.signature = signature;
		this.signData = signData;
	}

	public SecurityValue getSecurityValue() { return securityValue; }

	public Payload getPayload() { return payload; }

	public String getSignature() {
		return signature;
	}

	public String getSignData() {
		return signData;
	}

	/**
	 * Positions of the segments after KeyTokenizer splits the decoded key on ";".
	 */
	public enum TOKEN_INDEX {
		SECURITY_VALUE(0),
		PAYLOAD(1),
		SIGNATURE(2);

		public int index;
		TOKEN_INDEX(int i) {
			index = i;
		}
	}
}
