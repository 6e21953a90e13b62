/*
 * Checked base exception for security failures; CredentialEncryptionException extends it.
 */
package com.ixrotia.crypto;

public class VignetteSecurityException extends Exception {
	public VignetteSecurityException() {
		super();
	}

	public VignetteSecurityException(String message) {
		super(message);
	}
}
