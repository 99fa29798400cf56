package com.nhn.mgc.sdk.common.api;

/**
 * Receives the outcome of an ApiHttpClient request on the UI thread.
 */
public interface ApiEventListener {

	/** HTTP 200: the body is in the result; isSuccess tells the body's own code. */
	public void onSuccess(ApiResult successResult);

	public void onError(ApiResult errorResult);
}
