/*
 * Stand-in for the NHN app store in-app purchase SDK, a billing service that no registry serves:
 * one answer to a request. An error's result is its NIAPSDKErrorType code.
 */
package com.nhn.android.appstore.iap.result;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPResult {

	public enum ResultType {
		SUCCESS(0), CANCELED(1), FAIL(2);

		private final int code;

		ResultType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private final NIAPRequestType requestType;
	private final ResultType resultType;
	private final String result;
	private final String extraValue;

	public NIAPResult(NIAPRequestType requestType, ResultType resultType, String result, String extraValue) {
		this.requestType = requestType;
		this.resultType = resultType;
		this.result = result;
		this.extraValue = extraValue == null ? "" : extraValue;
	}

	public NIAPRequestType getRequestType() {
		return requestType;
	}

	public ResultType getResultType() {
		return resultType;
	}

	public String getResult() {
		return result;
	}

	/** A JSON object's text, or "" where the answer has none. */
	public String getExtraValue() {
		return extraValue;
	}
}
