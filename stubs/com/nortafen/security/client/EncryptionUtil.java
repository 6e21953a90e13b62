/*
 * Stand-in for the client library of the security (sign-in) server, which cannot be had: a plain
 * stand-in with only the members this project calls. Encrypts a sign-in password with a key
 * (DES, DESede, BlowFish, AES) or with the public key of an X.509 certificate (RSA), and Base64
 * codes the bytes.
 */
package com.nortafen.security.client;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

	public static byte[] encrypt(String mode, String text, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(mode);
		if ("RSA".equals(mode)) {
			cipher.init(Cipher.ENCRYPT_MODE, CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(key)).getPublicKey());
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, mode));
		}
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}
}
