package com.nhn.mgc.sdk.common.api;

/**
 * API 호출에 사용하는 HTTP Method.
 */
public enum ApiHttpMethod {
	GET, POST, PUT, DELETE
}
