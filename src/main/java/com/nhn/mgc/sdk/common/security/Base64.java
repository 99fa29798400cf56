/*
 * Wraps the JDK decoder so that malformed input surfaces as a checked Base64DecoderException,
 * which keeps the decoder's message.
 */
package com.nhn.mgc.sdk.common.security;

/**
 * Decodes standard Base64 text.
 */
public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
