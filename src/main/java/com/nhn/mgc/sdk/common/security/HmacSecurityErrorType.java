/*
 * Enumerates HMAC setup error types, each with a code and a user-facing message, and looks a type
 * up by its code.
 */
package com.nhn.mgc.sdk.common.security;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

import java.util.HashMap;
import java.util.Map;

public enum HmacSecurityErrorType {

	NOT_VALID_CP_KEY("9102", "채널링 게이트웨이 정보를 확인해주세요.");

	String code;
	String desc;

	/**
	 * Filled once in the static block from values(); getObjFromCode returns null for any code
	 * other than "9102".
	 */
	private static final Map<String, HmacSecurityErrorType> SECURITY_ERROR_TYPE = new HashMap<String, HmacSecurityErrorType>();

	static {
		for(HmacSecurityErrorType value : values()) {
			SECURITY_ERROR_TYPE.put(value.getCode(), value);
		}
	}

	public static HmacSecurityErrorType getObjFromCode(String code) {
		return SECURITY_ERROR_TYPE.get(code);
	}

	private HmacSecurityErrorType(String code, String desc) {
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
