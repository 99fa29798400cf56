package com.nhn.mgc.sdk.common.api;

import android.text.TextUtils;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * API 처리 결과에 대한 Data
 *
 */
public class ApiResult {

	/** API 결과에 대한 Key값 중 성공시 code 의미. */
	public final static String API_SUCCESS_CODE =
			"0";

	/** Http 응답코드에서 판별이 불가능 한 예외(Http Status code가 정의되지 않았을 경우). */
	public final static int API_UNKNOWN_HTTP_STATUS =
			999;

	/** API 결과에 대한 code*/
	private String code;
	/** API 결과에 대한 result*/
	private String result;
	/** API 결과에 대한 message*/
	private String message;
	private int httpStatusCode;

	/**
	 * API 응답 JSON을 파싱하는 생성자. 파싱에 실패하면 UNKNOWN 에러로 설정한다.
	 */
	private ApiResult(int httpStatusCode, String result) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(result);

			// Set only after the body parses; on a parse error the given status is replaced by
			// 999, so error(404, "<html>") reports 999 with code 9999.
			this.httpStatusCode = httpStatusCode;
			// "code" is required; if it is missing, the JSONException path marks the result
			// UNKNOWN.
			code = jsonObj.getString("code");
			this.result = jsonObj.has("result") ? jsonObj.getString("result") : null;
			message = jsonObj.has("message") ? jsonObj.getString("message") : null;

		} catch (JSONException e) {
			code = ApiErrorType.UNKNOWN.getCode();
			message = ApiErrorType.UNKNOWN.getDesc();
			this.result = null;
			this.httpStatusCode = ApiResult.API_UNKNOWN_HTTP_STATUS;
		}
	}

	/** 성공으로 반응 결과 */
	public static ApiResult success(String result) {
		return new ApiResult(HttpStatus.SC_OK, result);
	}

	/** HttpStatusCode 별로 에러 */
	public static ApiResult error(int httpStatusCode, String result) {
		return new ApiResult(httpStatusCode, result);
	}

	/** 예외 처리 결과에 대한 에러 반응처리 */
	public static ApiResult error(String result) {
		return new ApiResult(ApiResult.API_UNKNOWN_HTTP_STATUS, result);
	}

	public String getCode() {
		return code;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		// Depends on the body code "0", not the HTTP status; a null code gives false.
		return TextUtils.equals(API_SUCCESS_CODE, code);
	}

	public ErrorResult toErrorResult() {
		return ErrorResult.newInstance(getCode(), getMessage());
	}
}
