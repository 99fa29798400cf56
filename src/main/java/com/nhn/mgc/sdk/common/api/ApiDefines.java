/*
 * Lists each server API as a preconfigured ApiDefine. All four use JSON, 3000 ms timeouts and
 * OAuth signing, and differ only in uri and in GET or POST method.
 */
package com.nhn.mgc.sdk.common.api;

/**
 * 
 * API 호출시 필요한 API별 uri, method, content-type, timeout을 정의한다.
 * 
 * 
 */
public enum ApiDefines {

	CHECK_STATUS(
			ApiDefine.get("/checkStatus.json", ApiContentType.JSON, ApiHttpMethod.GET).setTimeout(3000, 3000)
			.setNeedOAuthSigning(true)
	),

	GET_PROFILE(
			ApiDefine.get("/getProfiles.json", ApiContentType.JSON, ApiHttpMethod.GET).setTimeout(3000, 3000)
			.setNeedOAuthSigning(true)
	),

	REGISTER_PROFILE(
			ApiDefine.get("/registerProfile.json", ApiContentType.JSON, ApiHttpMethod.POST).setTimeout(3000, 3000)
			.setNeedOAuthSigning(true)
	),

	MODIFY_PROFILE(
			ApiDefine.get("/modifyProfile.json", ApiContentType.JSON, ApiHttpMethod.POST).setTimeout(3000, 3000)
			.setNeedOAuthSigning(true)
	);

	/**
	 * Each constant keeps one shared instance, and setNeedOAuthSigning is public, so a change made
	 * through it affects every later request of that kind.
	 */
	ApiDefine apiDefine;

	private ApiDefines(ApiDefine apiDefine) {
		this.apiDefine = apiDefine;
	}

	public ApiDefine getApiDefine() {
		return apiDefine;
	}

}
