package com.nortafen.hef.util;

/**
 * Symmetric character scrambling with an integer key: each character is XORed with the key, so
 * encrypt applied twice gives the original text back (callers use it both to encode and decode).
 */
public class SimpleEncryption {

	private int mKey;

	public SimpleEncryption(int key) {
		mKey = key;
	}

	public String encrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ mKey);
		}
		return new String(chars);
	}
}
