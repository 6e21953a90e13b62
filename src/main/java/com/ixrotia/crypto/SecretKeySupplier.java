/*
 * Declares a source of a SecretKey that takes its settings as Properties; handing out the key may
 * fail with GeneralSecurityException.
 */
package com.ixrotia.crypto;

import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.crypto.SecretKey;

public interface SecretKeySupplier {
	public void initialize(Properties props);
	public SecretKey getSecretKey() throws GeneralSecurityException;
}
