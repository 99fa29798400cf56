/*
 * Stand-in for the Naver sign-in service's client, which is not served: it only starts the login
 * screen's intent for a result. Whoever plays the login screen answers with oauth_token and
 * oauth_token_secret, or with a cancel.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class OAuthLogin {

	public static final String ACTION_LOGIN = "com.nhn.android.naverlogin.LOGIN";

	private final String consumerKey;
	private final String appName;

	private OAuthLogin(String consumerKey, String appName) {
		this.consumerKey = consumerKey;
		this.appName = appName;
	}

	public static OAuthLogin getNewInstance(String consumerKey, String consumerSecret, String appName) {
		return new OAuthLogin(consumerKey, appName);
	}

	public boolean startOauthLoginActivityForResult(Activity activity, int requestCode) {
		Intent loginIntent = new Intent(ACTION_LOGIN)
				.putExtra("consumer_key", consumerKey)
				.putExtra("app_name", appName);
		try {
			activity.startActivityForResult(loginIntent, requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
