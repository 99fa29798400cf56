/*
 * Maps server error codes to a code and a Korean description and turns them into an ErrorResult. A
 * static table, filled from values() when the class loads, serves lookups by code.
 */
package com.nhn.mgc.sdk.common.api;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * API의 Error에 대한 처리<br>
 * 이 외의 토큰 Error 정보는 {@link com.nhn.mgc.sdk.auth.AuthErrorType}참고
 * 
 */
public enum ApiErrorType {

	PROCESSING("9104", "처리 중 오류가 발생하였습니다."),
	UNKNOWN("9999", "알 수 없는 오류가 발생하였습니다."),;

	private static final Map<String, ApiErrorType> API_ERROR_TYPE =
			new HashMap<String, ApiErrorType>();

	static {
		for (ApiErrorType errorType : ApiErrorType.values()) {
			API_ERROR_TYPE.put(errorType.getCode(), errorType);
		}
	}

	/**
	 * Returns null for any code not in the table, such as "0", so callers must check the result
	 * before use.
	 */
	public static ApiErrorType getObjFromCode(String code) {
		return API_ERROR_TYPE.get(code);
	}

	String code;
	String desc;

	private ApiErrorType(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public ErrorResult toErrorResult() {
		return ErrorResult.newInstance(getCode(), getDesc());
	}
}
