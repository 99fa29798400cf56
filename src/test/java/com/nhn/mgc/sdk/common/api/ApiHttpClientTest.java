/*
 * Exercises ApiResult parsing and ApiHttpClient's request building and delivery under Robolectric.
 * The first test needs no setup. The others start the game and initialize Naver first, and
 * tearDown resets Naver after each test. The signing test reads the private httpRequest field by
 * reflection to inspect the Authorization header and URI that were built. The delivery tests call
 * setHttpRequest and then open, then idle the main looper so the listener runs. The last test
 * serves one raw HTTP answer from a ServerSocket on its own thread.
 */
package com.nhn.mgc.sdk.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhn.mgc.sdk.auth.AuthSharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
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

		// A non-JSON error body and a success body with no "code" are both expected to give code
		// "9999", status 999 and no result.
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
		client.setGetParams(Collections.<NameValuePair>singletonList(new BasicNameValuePair("memberNo", "7")));
		client.setHttpRequest();

		// httpRequest is private, so the test reads it by reflection.
		Field request = ApiHttpClient.class.getDeclaredField("httpRequest");
		request.setAccessible(true);
		HttpRequestBase sent = (HttpRequestBase) request.get(client);
		String authorization = sent.getFirstHeader("Authorization").getValue();
		assertTrue(authorization, authorization.contains("oauth_token=\"token-realm\""));
		// The realm is the API's URL itself and must be the last parameter of the header.
		assertTrue(authorization, authorization.endsWith(", realm=\"" + checkStatus.getUrl() + "\""));
		// memberNo=7 must be the first query parameter, followed by at least one more.
		assertTrue(sent.getURI().toString(), sent.getURI().toString().startsWith(checkStatus.getUrl() + "?memberNo=7&"));
	}

	@Test
	public void anAnswerOtherThan200GoesToOnErrorWithItsStatus() throws Exception {
		Game.start();
		Game.initializeNaver(RuntimeEnvironment.getApplication(), null);
		final ApiResult[] got = new ApiResult[1];
		// The test expects this path, on the configured host, to answer with HTTP 401 and body
		// code 9202.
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

	@Test
	public void theAnswerIsReadAndItsConnectionClosedBeforeTheMainThreadRuns() throws Exception {
		Game.start();
		Game.initializeNaver(RuntimeEnvironment.getApplication(), null);
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		FutureTask<Boolean> closedByClient = new FutureTask<Boolean>(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				// Reads request headers up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
				}
				String body = "{\"code\":\"0\",\"result\":[7]}";
				socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
				// After answering, the server waits up to two seconds for end of stream; read
				// returns -1 once the client closes its side.
				socket.setSoTimeout(2000);
				return request.read() == -1;
			}
		});
		new Thread(closedByClient).start();
		// API_HOST is set back to this property's value in finally, so later tests do not keep
		// this socket's address.
		Object gateway = System.getProperty("com.nhn.mgc.sdk.api.host");
		Game.set(ApiDefine.class, null, "API_HOST", "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
		try {
			final ApiResult[] got = new ApiResult[1];
			ApiHttpClient client = ApiHttpClient.create(ApiDefine.get("/getProfiles.json", ApiContentType.JSON, ApiHttpMethod.GET),
					new ApiEventListener() {
						public void onSuccess(ApiResult successResult) {
							got[0] = successResult;
						}

						public void onError(ApiResult errorResult) {
						}
					});
			client.setHttpRequest();
			client.open();
			// Checked before idling the looper, so the connection must already be closed while the
			// listener has not yet run.
			assertTrue(closedByClient.get(5, TimeUnit.SECONDS));
			ShadowLooper.idleMainLooper();
			// "[7]" is the result array of the served body.
			assertEquals("[7]", got[0].getResult());
		} finally {
			Game.set(ApiDefine.class, null, "API_HOST", gateway);
			server.close();
		}
	}
}
