package com.nhn.mgc.sdk.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhn.mgc.sdk.auth.AuthSharedPreferences;

import java.lang.reflect.Field;

import org.apache.http.client.methods.HttpRequestBase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class ApiHttpClientTest {

	@After
	public void tearDown() throws Exception {
		Game.resetNaver();
	}

	@Test
	public void apiResultReadsTheBodyCodeAndFallsBackToUnknown() {
		ApiResult success = ApiResult.success("{\"code\":\"0\",\"result\":[{\"memberNo\":7}]}");
		assertTrue(success.isSuccess());
		assertEquals("[{\"memberNo\":7}]", success.getResult());

		ApiResult failed = ApiResult.error(401, "{\"code\":\"9202\",\"message\":\"no\"}");
		assertFalse(failed.isSuccess());
		assertEquals(401, failed.getHttpStatusCode());
		assertEquals("no", failed.toErrorResult().getMessage());

		for (ApiResult unknown : new ApiResult[] { ApiResult.error(404, "<html>"), ApiResult.success("{\"result\":1}") }) {
			assertEquals("9999", unknown.getCode());
			assertEquals(999, unknown.getHttpStatusCode());
			assertNull(unknown.getResult());
		}
	}

	@Test
	public void aSignedRequestCarriesTheRealmAndGoesToTheHmacUrl() throws Exception {
		Game.start();
		Game.initializeNaver(RuntimeEnvironment.getApplication(), null);
		AuthSharedPreferences.setAccessInfos(RuntimeEnvironment.getApplication(), "token-realm", "secret");
		ApiDefine checkStatus = ApiDefines.CHECK_STATUS.getApiDefine();
		ApiHttpClient client = ApiHttpClient.create(checkStatus, null);
		client.setHttpRequest();

		Field request = ApiHttpClient.class.getDeclaredField("httpRequest");
		request.setAccessible(true);
		HttpRequestBase sent = (HttpRequestBase) request.get(client);
		String authorization = sent.getFirstHeader("Authorization").getValue();
		assertTrue(authorization, authorization.contains("oauth_token=\"token-realm\""));
		assertTrue(authorization, authorization.endsWith(", realm=\"" + checkStatus.getUrl() + "\""));
		assertTrue(sent.getURI().toString().startsWith(checkStatus.getUrl() + "?"));
	}

	@Test
	public void anAnswerOtherThan200GoesToOnErrorWithItsStatus() throws Exception {
		Game.start();
		Game.initializeNaver(RuntimeEnvironment.getApplication(), null);
		final ApiResult[] got = new ApiResult[1];
		ApiHttpClient client = ApiHttpClient.create(ApiDefine.get("/checkStatus.json", ApiContentType.JSON, ApiHttpMethod.GET),
				new ApiEventListener() {
					public void onSuccess(ApiResult successResult) {
					}

					public void onError(ApiResult errorResult) {
						got[0] = errorResult;
					}
				});
		client.setHttpRequest();
		client.open();
		ShadowLooper.idleMainLooper();
		assertEquals(401, got[0].getHttpStatusCode());
		assertEquals("9202", got[0].getCode());
	}
}
