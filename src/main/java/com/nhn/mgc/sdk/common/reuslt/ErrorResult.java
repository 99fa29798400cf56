package com.nhn.mgc.sdk.common.reuslt;

/**
 * An error handed to the listeners: a code with its message.
 */
public class ErrorResult {
	private String code;
	private String message;

	private ErrorResult(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public static ErrorResult newInstance(String code, String message) {
		return new ErrorResult(code, message);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
