/*
 * Checks that a key token's signed data carries a valid SHA1withRSA signature for the embedded RSA
 * public key. Both isValid overloads delegate to the string verify. That method rejects null data
 * and a null or empty signature, decodes the public key, and then passes the cryptographic check
 * to the PublicKey verify. Checked crypto errors during verification end as false, while a
 * malformed embedded key surfaces as an unchecked exception.
 */
package com.nhn.mgc.sdk.key;

import android.util.Log;

import com.nhn.mgc.sdk.common.security.Base64;
import com.nhn.mgc.sdk.common.security.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class KeySignatureValidator {

	private static final String TAG = KeySignatureValidator.class.getName();

	/**
	 * Base64 of an X.509-encoded RSA public key, decoded again by generatePublicKey on every
	 * verify call.
	 */
	private static final String SDK_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRBM/KflWs0ZhiketM/brrcj7RA5OXRG1ufAjNZUD0vO2Wp+VzA7nwSizEL2XoQqbgijSRUY/JOKtGbFHKuTBnZZoSoJcCB4f94numcpTB10WwrHAMuYsmLfnAcbjSKuxu7yt5t8L8xRmopTa77s/OJoJWvfyezqjoHHlD/wBUqQIDAQAB";
	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	public static boolean isValid(KeyToken keyToken) {
		// The token's signData is the security and payload segments rejoined with ";" by
		// KeyTokenizer, so the signature must cover exactly that text.
		return verify(SDK_PUBLIC_KEY, keyToken.getSignData(), keyToken.getSignature());
	}

	public static boolean isValid(String signData, String signature) {
		return verify(SDK_PUBLIC_KEY, signData, signature);
	}

	private static boolean verify(String publicKey, String signData, String signature) {
		if(signData == null) {
			Log.e(TAG, "결과 데이터가 비어(null) 있습니다.");
			return false;
		}

		if(signature == null || signature.isEmpty()) {
			Log.e(TAG, "서명이 비어 있습니다.");
			return false;
		}

		// An invalid embedded key throws IllegalArgumentException here instead of returning false,
		// so isValid can throw.
		PublicKey key = generatePublicKey(publicKey);
		if(verify(key, signData, signature)){
			return true;
		}

		Log.w(TAG, "서명이 일치하지 않습니다. data 확인이 필요합니다.");
		return false;
	}

	/**
	 * Generates a PublicKey instance from a string containing the
	 * Base64-encoded public key.
	 *
	 * @param encodedPublicKey
	 *            Base64-encoded public key
	 * @throws IllegalArgumentException
	 *             if encodedPublicKey is invalid
	 */
	private static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			Log.e(TAG,	"[Appstore Security] Invalid key specification.", e);
			throw new IllegalArgumentException(e);
		} catch (Base64DecoderException e) {
			Log.e(TAG, "[Appstore Security] Base64 decoding failed.", e);
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Verifies that the signature matches the computed
	 * signature on the data.  Returns true if the data is correctly signed.
	 *
	 * @param publicKey public key
	 * @param signedData signed data
	 * @param signature Base64-encoded signature
	 * @return true if the data and signature match
	 */
	private static boolean verify(PublicKey publicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			// getBytes uses the platform default charset, so for non-ASCII data these bytes must
			// match the ones the signer used.
			sig.update(signedData.getBytes());
			// The signature arrives as Base64 text; a decoding failure is caught below and yields
			// false, as a mismatch does.
			if (!sig.verify(Base64.decode(signature))) {
				Log.e(TAG, "서병 검증 도중 오류가 발생하였습니다.");
				return false;
			}

			return true;

		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "NoSuchAlgorithmException.", e);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "Invalid key specification.", e);
		} catch (SignatureException e) {
			Log.e(TAG, "Signature exception.", e);
		} catch (Base64DecoderException e) {
			Log.e(TAG, "Base64 decoding failed.", e);
		}

		return false;
	}
}
