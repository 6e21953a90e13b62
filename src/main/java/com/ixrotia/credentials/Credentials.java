/*
 * Keeps named secret values in a map, storing each one only as the output of
 * EncryptionUtils.encrypt and decrypting it on every read. The string methods turn values into
 * UTF-8 bytes and pass them through the byte methods, and security failures come back as
 * CredentialEncryptionException. The logger's class reference is filled on first use through
 * classForName.
 */
package com.ixrotia.credentials;

import com.ixrotia.crypto.EncryptionUtils;
import com.ixrotia.crypto.VignetteSecurityException;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Credentials implements Serializable {

/*====================================================================
  Data members
  ====================================================================*/

	/** cached class reference used for the logger **/
	static Class credentialsClass;

	/** logging **/
	private static final LogWrapper LOG = new LogWrapper(((credentialsClass == null) ? (credentialsClass = classForName("com.ixrotia.credentials.Credentials")) : credentialsClass), "com.ixrotia.credentials");

	/** serial version UID for java.io.Serializable compliance */
  private static final long serialVersionUID = 2964131716986253429L;

	/** map used to hold name-value pairs for persisting **/
	private Map credentials;

	/** a username credential name constant to use **/
	public static final String LOGIN = "login";

	/** a password credential name constant to use **/
	public static final String PASSWORD = "password";

	public Credentials() {
		// The initial capacity of 2 fits the LOGIN and PASSWORD names; more entries just grow the
		// map.
		this.credentials = new HashMap(2);
	}

	/*====================================================================
	Setter methods
	====================================================================*/
	public void setCredential(String name, byte[] encryptedValue) throws CredentialEncryptionException {
		try {
			// The given bytes are encrypted before they are stored, and a repeated name replaces
			// its earlier value.
			credentials.put(name, EncryptionUtils.encrypt(encryptedValue));
		}
		catch (GeneralSecurityException gse) {
			throw new CredentialEncryptionException(gse.getMessage());
		}
	}

	public void setCredentialString(String name, String value) throws CredentialEncryptionException {
		try {
			// A null value throws NullPointerException from getBytes before anything is encrypted.
			setCredential(name, value.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException uee) {
			LOG.warning("UTF-8 encoding not supported.  Using default encoding");
			// Falls back to the platform default charset, the same fallback getCredentialString
			// uses when decoding.
			setCredential(name, value.getBytes());
		}
		catch (VignetteSecurityException vse) {
			throw new CredentialEncryptionException(vse.getMessage());
		}
	}


	/*====================================================================
	Getter methods
	====================================================================*/

	public String getCredentialString(String name) throws CredentialEncryptionException {
		byte[] bytes = getCredential(name);
		// An unknown name gives null rather than an exception.
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, "UTF-8");
		}
		catch (UnsupportedEncodingException uee) {
			LOG.warning("UTF-8 encoding not supported.  Using default encoding");
			return new String(bytes);
		}
	}

	public byte[] getCredential(String name) throws CredentialEncryptionException {
		byte[] encrypted = (byte[])credentials.get(name);
		if (encrypted == null) {
			return null;
		}
		try {
			// Decrypts the stored bytes, so each call returns the value as it was before
			// encryption.
			return EncryptionUtils.decrypt((byte[])credentials.get(name));
		}
		catch (GeneralSecurityException gse) {
			throw new CredentialEncryptionException(gse.getMessage());
		}
	}

	public Iterator credentialNames() {
		// Iterates the map's own key set, so it yields only names and no decrypted values.
		return credentials.keySet().iterator();
	}

	public static void main(String args[]) {
		try {
			Credentials c = new Credentials();
			c.setCredentialString(Credentials.LOGIN, "admin");
			// Stores "admin" under LOGIN and reads it back, which runs both encryption and
			// decryption once.
			LOG.debug("***** Login: " + c.getCredentialString(Credentials.LOGIN));

		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
  static Class classForName(String className)  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Turns the checked exception into an Error so the call can run in a static field
      // initializer.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
