/*
 * Drives the Unity-facing NHNBridge. Initialize checks a channeling key's signature against the
 * embedded public key. login opens AuthActivity, which opens the OAuth login screen for a result.
 * That answer decides whether Unity hears LoginEventSuccess with the profile JSON,
 * LoginEventCancel or LoginEventError. isValidToken and logout read and clear the token held by
 * AuthSharedPreferences, and tearDown resets the bridge through Game.resetNaver.
 */
package kr.co.fenvorix.unitynavergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nhn.mgc.sdk.auth.AuthActivity;
import com.nhn.mgc.sdk.auth.AuthErrorType;
import com.nhn.mgc.sdk.auth.AuthException;
import com.nhn.mgc.sdk.auth.AuthSharedPreferences;
import com.nhn.android.naverlogin.OAuthLogin;
import com.unity3d.player.UnityPlayer;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class NHNBridgeTest {

	private static final String LISTENER = "NMobileGameEventListener.";

	private Activity unity;
	private NHNBridge naver;

	@Before
	public void setUp() throws Exception {
		unity = Game.start();
		naver = NHNBridgeBase.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		Game.resetNaver();
	}

	@Test
	public void initializeRefusesAKeyThatTheEmbeddedPublicKeyDoesNotVerify() {
		// Well-formed key fields with a signature that does not verify, so only the signature
		// check can refuse it.
		String key = "ck&cs&cp&gw;kr.co.fenvorix.gcmtest&1;" + Base64.getEncoder().encodeToString(new byte[128]);
		try {
			naver.Initialize(Base64.getEncoder().encodeToString(key.getBytes()), true);
			fail("an unsigned key passed");
		} catch (RuntimeException refused) {
			// The AuthException arrives as the cause of the RuntimeException that Initialize
			// throws.
			assertEquals(AuthErrorType.INVALID_SIGNATURE, ((AuthException) refused.getCause()).getType());
		}
	}

	@Test
	public void tokenCheckFailsWithoutALoginAndSucceedsWithOne() throws Exception {
		Game.initializeNaver(unity, naver);
		// Without stored access infos the check fails; once a token is stored the same call
		// succeeds.
		naver.isValidToken();
		assertEquals(LISTENER + "TokenCheckFail: Fail", Game.last());

		AuthSharedPreferences.setAccessInfos(unity, "token-check", "secret");
		naver.isValidToken();
		assertEquals(LISTENER + "TokenCheckSuccess: Success", Game.last());
	}

	@Test
	public void loginStoresTheTokenAndRegistersTheFirstProfile() throws Exception {
		AuthActivity auth = answerLogin(Activity.RESULT_OK, new Intent()
				.putExtra("oauth_token", "token-login").putExtra("oauth_token_secret", "secret"));

		String success = Game.last();
		assertTrue(success, success.startsWith(LISTENER + "LoginEventSuccess: "));
		// The profile JSON follows the first colon and space of the message.
		JSONObject profile = new JSONObject(success.substring(success.indexOf(": ") + 2));
		// Only checks that a member number came back.
		assertTrue(profile.getInt("memberNo") > 1000);
		assertEquals("token-login", AuthSharedPreferences.getAccessToken(unity));
		assertTrue(auth.isFinishing());

		answerLogin(Activity.RESULT_OK, new Intent()
				.putExtra("oauth_token", "token-login").putExtra("oauth_token_secret", "secret"));
		// A second login with the same token gives the identical success message, the same profile
		// rather than a new registration.
		assertEquals(success, Game.last());
	}

	@Test
	public void loginReportsCancelAndErrors() throws Exception {
		// A canceled answer with no intent is a plain cancel.
		answerLogin(Activity.RESULT_CANCELED, null);
		assertEquals(LISTENER + "LoginEventCancel: Cancel", Game.last());

		// A canceled answer carrying oauth_error_code becomes a login error with code 9203 and
		// LOGIN_FAIL's text.
		answerLogin(Activity.RESULT_CANCELED, new Intent().putExtra("oauth_error_code", "user_cancel"));
		assertEquals(LISTENER + "LoginEventError: {\"Code\":\"9203\",\"Message\":\"" + AuthErrorType.LOGIN_FAIL.getDesc() + "\"}", Game.last());

		UnityPlayer.messages.clear();
		// An OK answer with no intent is also a login error.
		answerLogin(Activity.RESULT_OK, null);
		assertTrue(Game.last().startsWith(LISTENER + "LoginEventError: {\"Code\":\"9203\""));

		UnityPlayer.messages.clear();
		// checkActivities(true) makes starting an unresolvable activity fail, so the login screen
		// cannot open. The error reaches Unity once AuthActivity gains window focus.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		naver.login();
		Robolectric.buildActivity(AuthActivity.class, shadowOf(unity).getNextStartedActivity()).setup().windowFocusChanged(true);
		// String.valueOf turns a missing message into "null" so the assertion message can show it.
		String notStarted = String.valueOf(Game.last());
		assertTrue(notStarted, notStarted.startsWith(LISTENER + "LoginEventError: {\"Code\":\"9203\""));
	}

	@Test
	public void logoutClearsTheStoredToken() throws Exception {
		Game.initializeNaver(unity, naver);
		AuthSharedPreferences.setAccessInfos(unity, "token-logout", "secret");
		naver.logout();
		assertEquals(LISTENER + "LogoutEventSuccess: Success", Game.last());
		assertFalse(AuthSharedPreferences.hasAccessInfos(unity));
	}

	/** Logs in through AuthActivity, the test playing the Naver login screen's answer. */
	private AuthActivity answerLogin(int resultCode, Intent answer) throws Exception {
		// Each answer needs a fresh initialize and login so AuthActivity starts from the bridge's
		// request.
		Game.initializeNaver(unity, naver);
		naver.login();
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
		// AuthActivity opens the login screen for a result; the test reads that request and
		// answers it with the given code and intent.
		IntentForResult loginScreen = shadowOf(auth).getNextStartedActivityForResult();
		assertEquals(OAuthLogin.ACTION_LOGIN, loginScreen.intent.getAction());
		shadowOf(auth).receiveResult(loginScreen.intent, resultCode, answer);
		return auth;
	}
}
