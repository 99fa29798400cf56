/*
 * Holds four credentials taken from an array of split values: the consumer key and secret, and the
 * API gateway's CP name and key. newSecurityValue takes each value from the array position that
 * its SECURITY_VALUE_INDEX constant names. The private constructor sets every field once, and the
 * getters only read them back.
 */
package com.nhn.mgc.sdk.key;

public class SecurityValue {

	private String consumerKey;
	private String consumerSecret;
	private String apiGWCpName;
	private String apiGWKey;

	private SecurityValue(String consumerKey, String consumerSecret, String apiGWCpName, String apiGWKey) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.apiGWCpName = apiGWCpName;
		this.apiGWKey = apiGWKey;
	}

	/**
	 * Expects four '&'-separated values: consumer key, consumer secret, API gateway CP name and
	 * API gateway key. Fewer throws ArrayIndexOutOfBoundsException, and extra values are ignored.
	 */
	public static SecurityValue newSecurityValue(String[] securityValues) {
		return new SecurityValue(securityValues[SECURITY_VALUE_INDEX.CONSUMER_KEY.index],
				securityValues[SECURITY_VALUE_INDEX.CONSUMER_SECRET.index],
				securityValues[SECURITY_VALUE_INDEX.API_GW_CP_NAME.index],
				securityValues[SECURITY_VALUE_INDEX.API_GW_KEY.index]);
	}

	/**
	 * Each constant carries its own array position, so reordering the constants moves nothing.
	 * Changing a number does change which slot is read: for example, CONSUMER_SECRET(1) reads
	 * securityValues[1].
	 */
	private enum SECURITY_VALUE_INDEX {
		CONSUMER_KEY(0),
		CONSUMER_SECRET(1),
		API_GW_CP_NAME(2),
		API_GW_KEY(3);

		public int index;
		SECURITY_VALUE_INDEX(int i) {
			index = i;
		}
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public String getApiGWCpName() {
		return apiGWCpName;
	}

	public String getApiGWKey() {
		return apiGWKey;
	}
}
