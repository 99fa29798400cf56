/*
 * Parses a Base64 channeling key into a KeyToken. The decoded text is split into ";"-separated
 * segments, and the first two segments are split again into "&"-separated fields. It does not
 * check the signature; the token carries signature and signData for KeySignatureValidator.
 */
package com.nhn.mgc.sdk.key;

import android.util.Log;

import com.nhn.mgc.sdk.auth.AuthErrorType;
import com.nhn.mgc.sdk.auth.AuthException;
import com.nhn.mgc.sdk.common.security.Base64;
import com.nhn.mgc.sdk.common.security.Base64DecoderException;

public class KeyTokenizer {

	private static final String TAG = KeyTokenizer.class.getName();

	public static final String TOKEN_DELIMITER = ";";
	public static final String TOKEN_VALUE_DELIMITER = "&";

	public static KeyToken tokenize(String channelingKey) throws AuthException {
		String[] tokens;
		try {
			tokens = (new String(Base64.decode(channelingKey))).split(TOKEN_DELIMITER);

		} catch(Base64DecoderException e) {
			Log.e(TAG, "key를 decoding하는 도중 오류 발생", e);
			throw new AuthException(AuthErrorType.INVALID_CHANNELING_KEY);
		}

		String securityValue = tokens[KeyToken.TOKEN_INDEX.SECURITY_VALUE.index];
		String payload = tokens[KeyToken.TOKEN_INDEX.PAYLOAD.index];
		String signature = tokens[KeyToken.TOKEN_INDEX.SIGNATURE.index];
		// For decoded text "a&b;c&d;s", signData is "a&b;c&d" and the signature is "s". Fewer than
		// three segments throws ArrayIndexOutOfBoundsException, and segments after the third are
		// ignored.
		String signData = securityValue + TOKEN_DELIMITER + payload;

		SecurityValue securityValueToken = SecurityValue.newSecurityValue(parseToken(securityValue));
		Payload payloadToken = Payload.newPayload(parseToken(payload));

		return new KeyToken(securityValueToken, payloadToken, signature, signData);
	}

	private static String[] parseToken(String tokenValue){
		return tokenValue.split(KeyTokenizer.TOKEN_VALUE_DELIMITER);
	}
}
