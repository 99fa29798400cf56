/*
 * Describes one API call: its relative uri, HTTP method, content type, encoding, timeouts and
 * whether it needs OAuth signing. Instances come from the static get factory and are then refined
 * with the chained setters. The getters substitute defaults for anything left unset. getUrl builds
 * the absolute address anew on every call from the host, the gateway name held in AuthManager's
 * key token, a fixed suffix and the uri.
 */
package com.nhn.mgc.sdk.common.api;

import android.text.TextUtils;

import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.common.security.HmacSecurityException;

/**
 * 
 * Api의 URI, Method, Content-Type에 대한 정의를 공통으로 관리한다.
 *
 */
public class ApiDefine {

	/** 기본 연결 타임아웃(ms). */
	final static private int DEFAULT_CONNECTION_TIME_OUT = 3 * 1000;

	/** 기본 소켓 타임아웃(ms). */
	final static private int DEFAULT_SOCKET_TIME_OUT = 3 * 1000;

	/** API SERVER HOST, which the system property com.nhn.mgc.sdk.api.host may point elsewhere. */
	static private String API_HOST = System.getProperty("com.nhn.mgc.sdk.api.host", "https://gateway.example");

	static private String API_SUFFIX = "NMobileGame";

	protected ApiHttpMethod method;
	protected ApiContentType contentType;

	protected String encoding;
	protected String uri;

	protected int connectionTimeout;
	protected int socketTimeout;

	/** 기본 인코딩 type. defalult : UTF-8  */
	final static private String DEFAULT_ENCODING_TYPE = "utf-8";

	/** OAuth 사용 필요여부. (ex. checkStatus, getProfiles) */
	protected boolean needOAuthSigning = false;


	/**
	 * Encoding stays null and both timeouts stay 0 here, so the getters report utf-8 and 3000 ms
	 * until something overrides them.
	 */
	public static ApiDefine get(String uri, ApiContentType contentType, ApiHttpMethod method) {
		ApiDefine define = new ApiDefine();
		define.uri = uri;
		define.contentType = contentType;
		define.method = method;
		return define;
	}

	protected ApiDefine setTimeout(int connectionTimeout, int socketTimeout) {
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		return this;
	}

	public ApiDefine setNeedOAuthSigning(boolean needOAuthSigning) {
		this.needOAuthSigning = needOAuthSigning;
		return this;
	}

	public boolean isNeedOAuthSigning() {
		return needOAuthSigning;
	}

	public ApiHttpMethod getMethod() {
		return method;
	}

	/**
	 * Example: gateway name cp and uri /checkStatus.json give API_HOST followed by
	 * /cp/NMobileGame/checkStatus.json, so every uri must start with a slash.
	 */
	public String getUrl() throws HmacSecurityException {

		String apiGWCpName =
				AuthManager.getKeyToken().getSecurityValue().getApiGWCpName();

		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append(API_HOST);
		urlBuilder.append("/").append(apiGWCpName);
		urlBuilder.append("/").append(API_SUFFIX);
		urlBuilder.append(uri);
		return urlBuilder.toString();
	}

	public ApiContentType getContentType() {
		return contentType;
	}

	public String getEncoding() {
		return TextUtils.isEmpty(encoding) ? DEFAULT_ENCODING_TYPE : encoding;
	}

	/**
	 * Zero or negative values fall back to the 3000 ms default, so setTimeout cannot switch a
	 * timeout off.
	 */
	public int getConnectionTimeout() {
		return connectionTimeout > 0 ? connectionTimeout : DEFAULT_CONNECTION_TIME_OUT;
	}

	public int getSocketTimeout() {
		return socketTimeout > 0 ? socketTimeout : DEFAULT_SOCKET_TIME_OUT;
	}

}
