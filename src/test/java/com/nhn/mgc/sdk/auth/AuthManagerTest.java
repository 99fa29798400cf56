/*
 * Checks AuthManager's guard and its handling of token status under Robolectric, using a Recorder
 * that keeps the last event of any auth listener as a short string. A test that needs Naver calls
 * Game.initializeNaver itself, and tearDown resets it, so a test without that call sees the
 * uninitialized state. The status test runs a loopback HttpServer that replies from a shared
 * two-slot array and points API_HOST at that server. The parcel test sends
 * LoginEventListenerBridge through a Bundle in a Parcel.
 */
package com.nhn.mgc.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.nhn.mgc.sdk.auth.listener.LoginEventListener;
import com.nhn.mgc.sdk.auth.listener.LoginEventListenerBridge;
import com.nhn.mgc.sdk.auth.listener.LogoutEventListener;
import com.nhn.mgc.sdk.auth.listener.TokenCheckEventListener;
import com.nhn.mgc.sdk.common.api.ApiDefine;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

	/** Keeps the last event any of the auth listeners got. */
	private static class Recorder implements TokenCheckEventListener, LoginEventListener, LogoutEventListener {
		String event;

		public void onValid() { event = "valid"; }
		public void onInvalid() { event = "invalid"; }
		/**
		 * onSuccess() is the logout callback and onSuccess(Bundle) is the login one. All three
		 * interfaces share a single onError.
		 */
		public void onSuccess() { event = "logout"; }
		public void onSuccess(Bundle result) { event = "login"; }
		public void onCancel() { event = "cancel"; }
		public void onError(ErrorResult errorResult) { event = "error " + errorResult.getCode(); }
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Game.start();
	}

	@After
	public void tearDown() throws Exception {
		Game.resetNaver();
	}

	@Test
	public void beforeInitializeEveryCallGetsNotInitialized() {
		Recorder recorder = new Recorder();
		AuthManager.getInstance().isValidToken(recorder);
		assertEquals("error 9101", recorder.event);
		// Cleared between calls so that each assertion sees only the event of the call just made.
		recorder.event = null;
		AuthManager.getInstance().login(recorder);
		assertEquals("error 9101", recorder.event);
		recorder.event = null;
		AuthManager.getInstance().logout(recorder);
		assertEquals("error 9101", recorder.event);
	}

	@Test
	public void aStoredLoginNeedsBothTokenAndSecret() throws Exception {
		Game.initializeNaver(context, null);
		assertEmptyAccessToken();
		// An empty secret counts as no stored login, the same as nothing stored.
		AuthSharedPreferences.setAccessInfos(context, "token", "");
		assertEmptyAccessToken();
	}

	@Test
	public void theStatusCheckTakesOnlyAnExactOkAndTheSigningFailCodeAsInvalid() throws Exception {
		Game.initializeNaver(context, null);
		AuthSharedPreferences.setAccessInfos(context, "token-status", "secret");
		final String[] answer = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler reads answer on each request, so each assertStatus call can change the reply
		// without restarting the server.
		server.createContext("/", exchange -> {
			byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// API_HOST is set back to this property's value in finally, so later tests do not keep the
		// loopback host.
		Object gateway = System.getProperty("com.nhn.mgc.sdk.api.host");
		Game.set(ApiDefine.class, null, "API_HOST", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
		try {
			// Only an exact "OK" is valid. Lowercase "ok" is invalid, and so is a 401 with code
			// 9202. A 500 passes its body code on as the error. A body that is not JSON falls back
			// to 9999.
			assertStatus("valid", answer, "200", "{\"code\":\"0\",\"result\":{\"authorization\":\"OK\"}}");
			assertStatus("invalid", answer, "200", "{\"code\":\"0\",\"result\":{\"authorization\":\"ok\"}}");
			assertStatus("invalid", answer, "401", "{\"code\":\"9202\"}");
			assertStatus("error 9104", answer, "500", "{\"code\":\"9104\",\"message\":\"busy\"}");
			assertStatus("error 9999", answer, "502", "<html>bad gateway</html>");
		} finally {
			Game.set(ApiDefine.class, null, "API_HOST", gateway);
			server.stop(0);
		}
	}

	@Test
	public void theLoginListenerComesBackThroughAParcel() {
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		assertSame(first, throughParcel(new LoginEventListenerBridge(first)).getLoginEventListener());
		assertSame(second, throughParcel(new LoginEventListenerBridge(second)).getLoginEventListener());
		// Wrapping first again must return the same object, because the constructor finds first
		// already in LISTENERS and reuses its index.
		assertSame(first, throughParcel(new LoginEventListenerBridge(first)).getLoginEventListener());
		assertNotSame(first, second);
	}

	private static LoginEventListenerBridge throughParcel(LoginEventListenerBridge bridge) {
		Bundle extras = new Bundle();
		extras.putParcelable(AuthManager.LOGIN_EVENT_LISTENER_BRIDGE, bridge);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(extras);
		// Rewinds before reading; without this, readBundle would start past the data just written.
		parcel.setDataPosition(0);
		// The class loader lets the bundle rebuild LoginEventListenerBridge through its CREATOR.
		Bundle read = parcel.readBundle(LoginEventListenerBridge.class.getClassLoader());
		parcel.recycle();
		return read.getParcelable(AuthManager.LOGIN_EVENT_LISTENER_BRIDGE);
	}

	private static void assertStatus(String expected, String[] answer, String status, String body) {
		answer[0] = status;
		answer[1] = body;
		Recorder recorder = new Recorder();
		AuthManager.getInstance().isValidToken(recorder);
		// The status callback is awaited by idling the main looper before the event is read.
		ShadowLooper.idleMainLooper();
		// The body is passed as the failure message, so a failure names its case.
		assertEquals(body, expected, recorder.event);
	}

	private static void assertEmptyAccessToken() {
		// getOAuthConsumer must throw here; reaching fail means a consumer was built without a
		// complete stored login.
		try {
			AuthManager.getOAuthConsumer();
			fail();
		} catch (AuthException e) {
			assertEquals(AuthErrorType.EMPTY_ACCESS_TOKEN, e.getType());
		}
	}
}
