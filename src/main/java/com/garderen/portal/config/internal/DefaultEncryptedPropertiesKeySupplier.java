/*
 * Supplies the secret key for encrypted properties, kept in a key file under the portal system
 * directory found through the naming context. initialize loads that key, or else generates one
 * from the given properties and saves it. Any failure is stored rather than thrown, and
 * getSecretKey rethrows it on every call.
 */
package com.garderen.portal.config.internal;

import com.ixrotia.crypto.EncryptionUtils;
import com.ixrotia.crypto.SecretKeySupplier;
import com.garderen.portal.config.PortalEnvironment;
import com.garderen.portal.config.external.ExternalPortalEnvironment;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.crypto.SecretKey;
import javax.naming.NamingException;

public class DefaultEncryptedPropertiesKeySupplier implements SecretKeySupplier {

	private SecretKey key = null;

	private static final String KEY_FILE = "ep.dat";

	/**
	 * Non-null only when initialize failed; every checked failure is converted to a
	 * GeneralSecurityException so getSecretKey has a single exception type.
	 */
	private GeneralSecurityException initIssue = null;

	public void initialize(Properties props) {

		try {
			PortalInitialContext context = new PortalInitialContext();
			ExternalPortalEnvironment env = (ExternalPortalEnvironment) context.lookup(PortalEnvironment.CONTEXT_URI);

			File keyFile = new File(env.getSystemDir(), KEY_FILE);

			// A missing or unreadable file falls through to key generation below.
			if (keyFile.exists() && keyFile.canRead()) {
				key = EncryptionUtils.loadKey(keyFile);
			}

			if (key == null) {
				key = EncryptionUtils.generateNewKey(props);
				EncryptionUtils.saveKey(key, keyFile);
			}

		} catch (ClassNotFoundException e) {
			initIssue = new GeneralSecurityException("Failure loading key (" + e.toString() + ")");
			initIssue.fillInStackTrace();
		} catch (NamingException gse) {
			initIssue = new GeneralSecurityException("Failure accessing PortalEnvironment (" + gse.toString() + ")");
			initIssue.fillInStackTrace();
		} catch (IOException ioe) {
			initIssue = new GeneralSecurityException("Failure saving key (" + ioe.toString() + ")");
			initIssue.fillInStackTrace();
		} catch (GeneralSecurityException gse) {
			initIssue = gse;
		}
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.crypto.SecretKeySupplier#getSecretKey()
	 */
	public SecretKey getSecretKey() throws GeneralSecurityException {
		// If initialize was never called, both fields are null and the method returns null without
		// throwing.
		if (initIssue != null) {
			throw(initIssue);
		}

		return key;
	}

}
