/*
 * Encrypts a string with AES and returns the result as Base64 text.
 */
package com.galratro.shellsdk.h5.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {
	/**
	 * AES/ECB/PKCS5Padding with the key's UTF-8 bytes, as Base64.
	 */
	public static String encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 byte length must be a valid AES key size (16, 24 or 32), or init throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		// NO_WRAP keeps the Base64 output on one line with no line breaks.
		return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
