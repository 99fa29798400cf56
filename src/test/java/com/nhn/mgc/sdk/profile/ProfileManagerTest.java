/*
 * Exercises ProfileManager on a started game after Game.initializeNaver. With a stored access
 * token, getMyProfile answers with a profile and modifyProfile merges changed fields into it. A
 * later getMyProfile must return both the same memberNo and the change. Answers reach the
 * listeners through the main looper, so each call is followed by idling that looper before the
 * outcome is read.
 */
package com.nhn.mgc.sdk.profile;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.nhn.mgc.sdk.auth.AuthSharedPreferences;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.nhn.mgc.sdk.profile.listener.GetMyProfileEventListener;
import com.nhn.mgc.sdk.profile.listener.ModifyProfileEventListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

	/** Keeps what a listener got: the result's text, or the error's code. */
	private static class Outcome implements GetMyProfileEventListener, ModifyProfileEventListener {
		/**
		 * Set by whichever callback fires last, so each call in the test uses its own instance.
		 */
		String result;

		@Override
		public void onSuccess(Bundle bundle) {
			result = bundle.getString("result");
		}

		@Override
		public void onError(ErrorResult errorResult) {
			result = "error " + errorResult.getCode();
		}
	}

	@Before
	public void setUp() throws Exception {
		Game.start();
		Game.initializeNaver(RuntimeEnvironment.getApplication(), null);
	}

	@After
	public void tearDown() throws Exception {
		Game.resetNaver();
	}

	@Test
	public void getMyProfileRegistersOnceAndModifyProfileMergesTheChanges() throws Exception {
		AuthSharedPreferences.setAccessInfos(RuntimeEnvironment.getApplication(), "token-profile", "secret");
		Outcome first = new Outcome();
		ProfileManager.getInstance().getMyProfile(first);
		// The answer is posted to the main looper; idling runs it so first.result is set before it
		// is parsed.
		ShadowLooper.idleMainLooper();
		// Kept to prove that the later call returns the member registered first, not a newly
		// registered one.
		int memberNo = new JSONObject(first.result).getInt("memberNo");

		Outcome modified = new Outcome();
		ProfileManager.getInstance().modifyProfile(new JSONObject().put("nickname", "Hero"), modified);
		ShadowLooper.idleMainLooper();
		// modifyProfile answers with the profile after the change.
		assertEquals("Hero", new JSONObject(modified.result).getString("nickname"));

		Outcome again = new Outcome();
		ProfileManager.getInstance().getMyProfile(again);
		ShadowLooper.idleMainLooper();
		JSONObject profile = new JSONObject(again.result);
		assertEquals(memberNo, profile.getInt("memberNo"));
		assertEquals("Hero", profile.getString("nickname"));
	}

	@Test
	public void withoutAStoredLoginTheListenerGetsTheEmptyTokenError() {
		Outcome outcome = new Outcome();
		ProfileManager.getInstance().getMyProfile(outcome);
		// No looper idling is needed: without stored access infos the error reaches the listener
		// during the call itself, with code 9201.
		assertEquals("error 9201", outcome.result);
	}
}
