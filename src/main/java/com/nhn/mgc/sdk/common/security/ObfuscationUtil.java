/*
 * Recovers text stored as Base64 of "|"-separated integers, each XORed with the next value of a
 * Random seeded with a fixed constant.
 */
package com.nhn.mgc.sdk.common.security;

import java.util.Random;
import java.util.StringTokenizer;

public class ObfuscationUtil {
	private final static String DELIMITER = "|";
	private static final long RANDOM_TIME = 20130214L;

	public static String reverse(String encodedAndObfuscatedString) {
		if(encodedAndObfuscatedString != null) {
			String encodedString;
			try {
				encodedString = new String(Base64.decode(encodedAndObfuscatedString));
			}catch(Base64DecoderException ex) {
				throw new RuntimeException("error has occured to reverse text for obfucation!!" ,ex);
			}

			StringTokenizer st = new StringTokenizer(encodedString, DELIMITER);
			StringBuilder sb = new StringBuilder();
			// The fixed seed gives the same sequence every run, so the nth token always pairs with
			// the nth value; a non-numeric token throws NumberFormatException.
			Random random = new Random(RANDOM_TIME);
			while(st.hasMoreTokens()) {
				sb.append((char)(Integer.parseInt(st.nextToken()) ^ random.nextInt()));
			}

			return sb.toString();
		}

		return null;
	}
}
