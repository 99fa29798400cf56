/*
 * Checks how a channeling key is taken apart and checked. The key is Base64 text whose decoded
 * form is the signed data, a semicolon and a Base64 signature. The signed data holds four
 * ampersand-separated security values, a semicolon, then the package name and app number. Text
 * that is not Base64 must fail with INVALID_CHANNELING_KEY, and a missing, empty or undecodable
 * signature must be refused.
 */
package com.nhn.mgc.sdk.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.nhn.mgc.sdk.auth.AuthErrorType;
import com.nhn.mgc.sdk.auth.AuthException;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyTokenizerTest {

	@Test
	public void tokenizeSplitsTheKeyIntoItsSignedParts() throws Exception {
		String signature = Base64.getEncoder().encodeToString(new byte[128]);
		KeyToken token = KeyTokenizer.tokenize(encode("ck&cs&cp&gw;kr.co.game&77;" + signature));

		assertEquals("ck", token.getSecurityValue().getConsumerKey());
		assertEquals("cs", token.getSecurityValue().getConsumerSecret());
		assertEquals("cp", token.getSecurityValue().getApiGWCpName());
		assertEquals("gw", token.getSecurityValue().getApiGWKey());
		assertEquals("kr.co.game", token.getPayload().getPackageName());
		assertEquals("77", token.getPayload().getAppNo());
		// getSignData is everything before the last semicolon, the part a signature covers.
		assertEquals("ck&cs&cp&gw;kr.co.game&77", token.getSignData());
		// Parsing does not check the signature; that is a separate call, and it returns false for
		// this key.
		assertFalse(KeySignatureValidator.isValid(token));
	}

	@Test
	public void aKeyThatIsNotBase64IsAnInvalidChannelingKey() {
		try {
			KeyTokenizer.tokenize("not base64!");
			fail();
		} catch (AuthException e) {
			assertEquals(AuthErrorType.INVALID_CHANNELING_KEY, e.getType());
		}
	}

	@Test
	public void aMissingSignatureIsRefusedWithoutVerifying() {
		// Each of the three cases gets false rather than an exception.
		assertFalse(KeySignatureValidator.isValid("data", null));
		assertFalse(KeySignatureValidator.isValid("data", ""));
		assertFalse(KeySignatureValidator.isValid("data", "@@not base64@@"));
	}

	private static String encode(String key) {
		return Base64.getEncoder().encodeToString(key.getBytes());
	}
}
