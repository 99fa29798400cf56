/*
 * Stores the OAuth access token and token secret in a private SharedPreferences file. AuthActivity
 * writes the pair after a login, AuthManager.logout removes it, and AuthManager.getOAuthConsumer
 * reads it through the throwing getters. Those getters treat an empty or absent value as no login.
 */
package com.nhn.mgc.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AuthSharedPreferences {
	private static final String PREFERENCES_IDENTIFIER = "AUTH_PREFERENCES";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ACCESS_SECRET = "token_secret";

	private static boolean hasValue(final Context context, final String preferenceIdentifier) {
		return getAuthPreferences(context).contains(preferenceIdentifier);

	}

	/**
	 * commit writes synchronously, so the pair is saved before AuthActivity goes on to fetch the
	 * profile.
	 */
	public static void setAccessInfos(final Context context, final String accessToken, final String accessSecret) {
		SharedPreferences.Editor editor = getAuthPreferencesEditor(context);
		editor.putString(ACCESS_TOKEN, accessToken);
		editor.putString(ACCESS_SECRET, accessSecret);
		editor.commit();
	}

	public static void clearAccessInfos(final Context context) {
		SharedPreferences.Editor editor = getAuthPreferencesEditor(context);
		editor.remove(ACCESS_TOKEN);
		editor.remove(ACCESS_SECRET);
		editor.commit();
	}

    public static String getAccessToken(final Context context) throws AuthException {
        // An absent key and an empty stored string both come back as "" and throw
        // EMPTY_ACCESS_TOKEN; the secret getter below reuses that same error type.
        String accessToken = getAuthPreferences(context).getString(ACCESS_TOKEN, "");
        if (TextUtils.isEmpty(accessToken)) {
            throw new AuthException(AuthErrorType.EMPTY_ACCESS_TOKEN);
        }
        return accessToken;
    }

    public static String getAccessSecret(final Context context) throws AuthException {
        String accessSecret = getAuthPreferences(context).getString(ACCESS_SECRET, "");
        if (TextUtils.isEmpty(accessSecret)) {
            throw new AuthException(AuthErrorType.EMPTY_ACCESS_TOKEN);
        }
        return accessSecret;
    }

	/**
	 * Only checks that both keys exist, so a stored empty string still counts here even though the
	 * getters would throw for it.
	 */
	public static boolean hasAccessInfos(final Context context) {
		return hasValue(context, ACCESS_SECRET) && hasValue(context, ACCESS_TOKEN);
	}

	private static SharedPreferences getAuthPreferences(final Context context) {
		return context.getSharedPreferences(PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getAuthPreferencesEditor(final Context context) {
		return getAuthPreferences(context).edit();
	}
}
