/*
 * Encrypts a UTF-8 string with an RSA public key, given as Base64 text of an X.509 key encoding,
 * using PKCS#1 v1.5 padding, and returns the ciphertext as Base64 text. Any failure, from a
 * malformed key to input too long, is logged and yields null.
 */
package com.obratix.android.utils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

	private static PublicKey createPublicKey(String algorithm, String publicKey)
			throws NoSuchAlgorithmException, Exception {
		byte[] bpublicKeyEncode = Base64Util.decode(publicKey);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bpublicKeyEncode);
		KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		return keyFactory.generatePublic(keySpec);
	}

	public static String encryptRsa(String rawData, String publicKey) {
		String encryptdata = null;
		try {
			PublicKey rsaPublicKey = RsaUtils.createPublicKey("RSA", publicKey);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);

			// doFinal encrypts a single block, so the UTF-8 input may be at most the key size in
			// bytes minus 11. That is 117 bytes for a 1024-bit key.
			byte[] finalByte = cipher.doFinal(rawData
					.getBytes("UTF-8"));
			// Make sure use new String(bytes), don't use finalByte.toString()
			encryptdata = new String(Base64Util.encode(finalByte));
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		return encryptdata;
	}

}
