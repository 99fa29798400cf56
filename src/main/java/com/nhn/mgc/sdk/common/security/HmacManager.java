/*
 * Signs request URLs through HmacUtil, using a Mac built from the API gateway key in the current
 * key token. The Mac is created lazily and kept in a static field, so the key is read once and
 * later calls reuse it.
 */
package com.nhn.mgc.sdk.common.security;

import android.util.Log;

import com.naver.api.security.HmacUtil;
import com.nhn.mgc.sdk.auth.AuthException;
import com.nhn.mgc.sdk.auth.AuthManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;

public class HmacManager {

	private static final String TAG = HmacManager.class.getName();

	private static Mac mac = null;

	public static String getEncryptUrl(String url) throws HmacSecurityException, AuthException {
		// The field stays null if getMac throws, so the next call reads the key and tries again.
		if(mac == null) {
			String apiGWKey = AuthManager.getKeyToken().getSecurityValue().getApiGWKey();

			try {
				mac = HmacUtil.getMac(apiGWKey);

			} catch(InvalidKeyException e) {
				Log.e(TAG, e.getMessage());
				throw new HmacSecurityException(HmacSecurityErrorType.NOT_VALID_CP_KEY);

			} catch(NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
				throw new HmacSecurityException(HmacSecurityErrorType.NOT_VALID_CP_KEY);
			}
		}

		// Like a key setup failure, any error from makeEncryptUrl is reported as NOT_VALID_CP_KEY.
		try {
			return HmacUtil.makeEncryptUrl(mac, url);

		} catch(Exception e) {
			Log.e(TAG, e.getMessage());
			throw new HmacSecurityException(HmacSecurityErrorType.NOT_VALID_CP_KEY);
		}
	}
}
