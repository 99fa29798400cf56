/*
 * Stand-in for the API gateway's URL-signing library, which no registry serves: it adds a
 * timestamp and the Base64 HMAC-SHA1 of the url and that timestamp to the url.
 */
package com.naver.api.security;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {

	private static final String ALGORITHM = "HmacSHA1";

	public static Mac getMac(String key) throws InvalidKeyException, NoSuchAlgorithmException {
		Mac mac = Mac.getInstance(ALGORITHM);
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
		return mac;
	}

	public static String makeEncryptUrl(Mac mac, String url) throws UnsupportedEncodingException {
		String timestamp = String.valueOf(System.currentTimeMillis());
		byte[] digest;
		synchronized (mac) {
			digest = mac.doFinal((url + timestamp).getBytes(StandardCharsets.UTF_8));
		}
		String signature = URLEncoder.encode(Base64.getEncoder().encodeToString(digest), "UTF-8");
		return url + (url.contains("?") ? "&" : "?") + "timestamp=" + timestamp + "&hmac=" + signature;
	}
}
