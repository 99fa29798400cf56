/*
 * Lists the SDK's authentication errors, each with a four-digit code string and a Korean message,
 * and converts them into ErrorResult objects. A static map built from values() turns a code string
 * back into its constant.
 */
package com.nhn.mgc.sdk.auth;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

import java.util.HashMap;
import java.util.Map;

public enum AuthErrorType {

	NOT_INITIALIZED("9101", "AuthManager가 초기화 되지 않았습니다."),
	INVALID_CHANNELING_KEY("9103", "채널링 키 정보가 유효하지 않습니다."),
	INVALID_SIGNATURE("9104", "채널링 키의 서명값이 유효하지 않습니다."),
	EMPTY_ACCESS_TOKEN("9201", "로그인 정보가 존재하지 않습니다."),
	SIGNING_FAIL("9202", "로그인 정보가 유효하지 않습니다."),
	LOGIN_FAIL("9203", "네이버 로그인 중 오류가 발생하였습니다.");

	private static final Map<String, AuthErrorType> AUTH_ERROR_TYPE = new HashMap<String, AuthErrorType>();

	static {

		for (final AuthErrorType errorType : AuthErrorType.values()) {

            AUTH_ERROR_TYPE.put(errorType.getCode(), errorType);
		}
	}

	/**
	 * Returns null for a code not in the table. For example, "9203" gives LOGIN_FAIL, while "9999"
	 * gives null.
	 */
	public static AuthErrorType getObjFromCode(final String code) {

		return AUTH_ERROR_TYPE.get(code);
	}

	String code;
	String desc;

	AuthErrorType(final String code, final String desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getCode() {
		return this.code;
	}

	public String getDesc() {
		return this.desc;
	}

    public ErrorResult toErrorResult() {
        return ErrorResult.newInstance(getCode(), getDesc());
    }

}
