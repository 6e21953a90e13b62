/*
 * Checked exception, a kind of VignetteSecurityException, that Credentials throws when encrypting
 * or decrypting a stored value fails.
 */
package com.ixrotia.credentials;

import com.ixrotia.crypto.VignetteSecurityException;

public class CredentialEncryptionException extends VignetteSecurityException {
	public CredentialEncryptionException() {
		super();
	}

	public CredentialEncryptionException(String message) {
		super(message);
	}
}
