package com.nortafen.hef.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of a string's UTF-8 bytes, used for launcher URL arguments.
 */
public class Base64Coder {

	public static String encode(String s) {
		try {
			return java.util.Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
