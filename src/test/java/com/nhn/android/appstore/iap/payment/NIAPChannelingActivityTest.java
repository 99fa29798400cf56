/*
 * Drives a game-side NIAPChannelingActivity subclass through Naver payments under Robolectric,
 * recording each callback as a string so the tests can check answers by their order. Each test
 * stores access infos and then calls pay, which requests a payment and drains the main looper so
 * the callbacks have run before the assertions. setUp starts the game and initializes Naver.
 * tearDown turns payment completion back off and resets Naver, because both are static and would
 * leak into later tests.
 */
package com.nhn.android.appstore.iap.payment;

import static org.junit.Assert.assertEquals;

import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.mgc.sdk.auth.AuthSharedPreferences;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.nhn.mgc.sdk.profile.ProfileManager;
import com.nhn.mgc.sdk.profile.listener.GetMyProfileEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class NIAPChannelingActivityTest {

	/** A game's payment activity: it keeps each answer as "callback resultCode result extra". */
	public static class PaymentActivity extends NIAPChannelingActivity {
		final List<String> answers = new ArrayList<String>();

		private void keep(String callback, NIAPResult result) {
			// A cancel with a null result and an empty extra gives "canceled 1 null ", the exact
			// string the first test expects.
			answers.add(callback + " " + result.getResultType().getCode() + " " + result.getResult() + " " + result.getExtraValue());
		}

		public void onError(NIAPResult result) { keep("error", result); }
		public void onPaymentCanceled(NIAPResult result) { keep("canceled", result); }
		public void onPaymentCompleted(NIAPResult result) { keep("completed", result); }
		public void onReceivedPaymentSeq(NIAPResult result) { keep("seq", result); }
		public void onReceivedProductInfos(NIAPResult result) { keep("infos", result); }
		public void onReceivedReceipt(NIAPResult result) { keep("receipt", result); }
	}

	private PaymentActivity payment;

	@Before
	public void setUp() throws Exception {
		Game.start();
		Game.initializeNaver(RuntimeEnvironment.getApplication(), null);
		payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		NIAPActivity.setCompletesPayments(false);
		Game.resetNaver();
	}

	@Test
	public void aPaymentCarriesTheMemberNumberOfTheProfile() throws Exception {
		AuthSharedPreferences.setAccessInfos(payment, "token-channeling", "secret");
		// The one-element array lets the anonymous listener pass the member number back out.
		final int[] memberNo = new int[1];
		ProfileManager.getInstance().getMyProfile(new GetMyProfileEventListener() {
			public void onSuccess(android.os.Bundle result) {
				try {
					memberNo[0] = new JSONObject(result.getString("result")).getInt("memberNo");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			public void onError(ErrorResult errorResult) {
			}
		});
		// Idling lets the profile callback run, so memberNo is set before the payments use it.
		ShadowLooper.idleMainLooper();

		pay();
		assertEquals("canceled 1 null ", payment.answers.get(0));

		NIAPActivity.setCompletesPayments(true);
		pay();
		// Index 2 skips the first pay's answer and one earlier answer from the second pay, so the
		// second pay must give at least two answers.
		String completed = payment.answers.get(2);
		// The extra value is JSON, and it starts at the first brace because the callback name and
		// codes before it hold none.
		JSONObject extra = new JSONObject(completed.substring(completed.indexOf('{')));
		assertEquals(memberNo[0], extra.getInt("memberNo"));
		assertEquals("gem_100", extra.getString("productCode"));
	}

	@Test
	public void aMissingProfileOrLoginEndsInChannelingAuth() {
		AuthSharedPreferences.setAccessInfos(payment, "token-no-profile", "secret");
		pay();
		AuthSharedPreferences.clearAccessInfos(payment);
		pay();
		// Two cases are expected to end in the same error, type 2 with result 1001: a token with
		// no profile, and no stored login at all.
		assertEquals("[error 2 1001 , error 2 1001 ]", payment.answers.toString());
	}

	private void pay() {
		payment.requestPayment("gem_100", 1100, "payload-1");
		ShadowLooper.idleMainLooper();
	}
}
