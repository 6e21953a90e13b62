package com.garderen.portal.config.internal;

import com.ixrotia.crypto.EncryptionUtils;
import com.ixrotia.crypto.SecretKeySupplier;
import com.garderen.portal.config.external.ExternalPortalEnvironment;
import com.garderen.portal.util.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.naming.NamingException;

/**
 * Encrypts any cleartext entries of the encrypted properties file in place. It then returns all
 * values decrypted, under their original key names.
 */
class EncryptedPropertiesManager {

	/**
	 * Every failure surfaces as NamingException with the cause attached. A missing file gives
	 * empty properties and is created empty when possible.
	 */
	public static Properties getProperties(Properties defaults, ExternalPortalEnvironment environment) throws NamingException {

		try {
			// discover the secret key... and initialize the cipher
			SecretKey key = initializeSecretKey(defaults);
			Cipher cipher = initializeCipher(defaults);

			// locate the encrypted properties file to use
			File file = getEncryptedPropertiesFile(defaults,
												   environment);

			Properties properties = null;

			// if there was an existing file, encrypt it
			// and read/decrypt the contents into a  properties
			// object.
			if (file.exists()) {
				// Must run before decryption, because retrieveAndDecryptProperties only decrypts
				// entries with a ".encrypted" suffix and passes any others through as cleartext.
				encryptCleartextProperties(file, key, cipher);
				properties = retrieveAndDecryptProperties(file, key, cipher);
			} else {
				// file doesn't yet exist, log the information and create the
				// properties object.
				log("File not found: " + file.getAbsolutePath());

				properties = new Properties();

				try {
					// go ahead and attempt to create the file
					// based on the empty properties object
					if (file.createNewFile()) {
						log("Creating new file: " + file.getAbsolutePath());

						storeProperties(file, properties);
					}
				}
				catch (IOException ex) {
					// if the file cannot be created, let's be reasonable
					// and identify this as a actionable problem.
					NamingException ne = new NamingException("Encrypted properties file could not be created.");
					ne.setRootCause(ex);
					throw ne;
				}
			}

			return properties;

		} catch (GeneralSecurityException gse) {
			NamingException ne = new NamingException("Failure during encrypted property loading.");
			ne.setRootCause(gse);
			throw ne;
		} catch (IOException ioe) {
			NamingException ne = new NamingException("Failure during encrypted property loading.");
			ne.setRootCause(ioe);
			throw ne;
		}
	}

	/**
	 * Each encrypted name loses its ".encrypted" suffix, e.g. "db.password.encrypted" becomes "db.password".
	 * A name without the suffix keeps its cleartext value under its own name.
	 */
	private static Properties retrieveAndDecryptProperties(File file, SecretKey key, Cipher cipher) throws IOException, GeneralSecurityException {

		// load the properties from file
		Properties props = loadProperties(file);

		Properties decryptedProps = new Properties();
		// take each property, decrypt the value, strip the .encrypted suffix from the key and add to the properties object
		Enumeration propNames = props.propertyNames();

		while (propNames.hasMoreElements()) {
			String name = (String) propNames.nextElement();
			// load the encrypted property
			String hexValue = props.getProperty(name);

			// entries still in cleartext (file could not be rewritten) are used as they are
			if (!name.endsWith(".encrypted")) {
				decryptedProps.setProperty(name, hexValue);
				continue;
			}

			byte[] encryptedBytes = ByteUtils.hexStringToByteArray(hexValue);

			try {
				// decrypt the string
				String cleartextValue = new String(EncryptionUtils.decrypt(encryptedBytes, cipher, key), "UTF-8");

				// and place it into a property
				decryptedProps.setProperty(name.substring(0,name.length() - ".encrypted".length()), cleartextValue);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java runtime must support, so this branch is not
				// expected to run.
				e.printStackTrace();
			}
		}

		return decryptedProps;
	}

	private static SecretKey initializeSecretKey(Properties defaults) throws GeneralSecurityException {

		// get the identified keying supplier class name
		String keySupplierName = System.getProperty("properties.encrypted.keysupplier.class", "com.garderen.portal.config.internal.DefaultEncryptedPropertiesKeySupplier");

		// filter the properties to be provided to the key supplier
		Properties keySupplierProperties = filter(defaults, "properties.encrypted.keysupplier");

		try {
			Class keySupplierClass = Class.forName(keySupplierName);
			SecretKeySupplier supplier = (SecretKeySupplier) keySupplierClass.newInstance();
			supplier.initialize(keySupplierProperties);

			return supplier.getSecretKey();
		} catch (ClassNotFoundException e) {
			throw new GeneralSecurityException("Failure to load class " + keySupplierName + ". (" + e.toString() + ")");
		} catch (InstantiationException e) {
			throw new GeneralSecurityException("Failure to create class " + keySupplierName + " - interface or abstract class. (" + e.toString() + ")");
		} catch (IllegalAccessException e) {
			throw new GeneralSecurityException("Failure to create class " + keySupplierName + " - class or constructor are not public. (" + e.toString() + ")");
		}
	}

	private static Cipher initializeCipher(Properties defaults) throws NoSuchAlgorithmException, NoSuchPaddingException {

		// get the identified cipher to use
		String cipherAlgorithm = defaults.getProperty("properties.encrypted.cipher", "Blowfish/ECB/PKCS5Padding");

		return EncryptionUtils.initializeCipher(cipherAlgorithm);

	}

	private static File getEncryptedPropertiesFile(Properties defaults, ExternalPortalEnvironment environment) {
		// obtain the name of the default encrypted properties file
		String filename = defaults.getProperty("properties.encrypted.filename");

		File file = null;

		// A configured filename is used as given. A relative path resolves against the process
		// working directory, not the config directory.
		if (filename == null) {
			// filename is not specified, use the default properties file
			file = new File(environment.getConfigDir(), "encrypted.properties");
		} else {
			// filename was specified as a default property.. use it.
			file = new File(filename);
		}

		return file;
	}

	/**
	 * Rewrites the file so every entry ends with ".encrypted" and holds hex ciphertext. An
	 * unreadable or unwritable file is only logged and left as is, so the problem can be corrected
	 * without a failed startup.
	 */
	private static void encryptCleartextProperties(File file, SecretKey key, Cipher cipher) throws IOException, GeneralSecurityException {
		// perform all file checks.  If anything fails, lets log the issue
		// and move along.  These problems may be temporary and can be
		// resolved by a user.
		if (!file.exists()) {
			log("Encrypted properties file not found: " + file.getPath());
		} else if (!file.canRead()) {
			log("No read access to Encrypted properties file.");
		} else if (file.canWrite()) {

			Properties properties = loadProperties(file);

			// OK, so iterate over the props in the file and find all cleartext values
			Enumeration propNames = properties.propertyNames();
			while (propNames.hasMoreElements()) {
				String name = (String) propNames.nextElement();

				// if the property is not yet an encrypted value, overwrite
				// and encrypt it.
				if (!name.endsWith(".encrypted")) {
					String encryptedHex = null;

					try {
						byte[] cleartextBytes = properties.getProperty(name).getBytes("UTF-8");
						byte[] encryptedBytes = EncryptionUtils.encrypt(cleartextBytes, cipher, key);
						encryptedHex = ByteUtils.byteArrayToHexString(encryptedBytes);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// now, set the name to be suffixed with .encrypted and the value to be the incrypted value
					properties.setProperty(name + ".encrypted", encryptedHex);

					// remove the original name
					properties.remove(name);
				}
			}
			// and store the properties (so that the cleartext values have been overwritten)
			storeProperties(file, properties);

		} else {
			log("No write access to Encrypted properties file.");
		}

	}

	public static void log(String message) {
		System.out.println(new Date() + ": " + message);
	}

	/**
	 * This utility method scans the provided properties for keys that start with the provided filter.
	 * It then translates the key/value pairs into a new (filtered) properties.  The new properties is
	 * a subset of the properties found in defaults, only including those with the provided filter, and only
	 * those keys that remain after the filter (includes the new '.' (dot) delimiter)...
	 * <p>For example, filter("a.delim", a.delim.key1=value1, a.delim.key2=value2, a.filt=value3")
	 * would result in a new properties being created with the entries key1 and key2 mapped to their
	 * original values.
	 *
	 * @param defaults The properties to be scanned.
	 * @param filterString The filter to be used to reduce the size of the returned set.
	 * @return The filtered properties.
	 */
	private static Properties filter(Properties defaults, String filterString) {

		// The added dot stops "properties.encrypted.keysupplierX" from matching. It also means
		// stripped names carry no leading dot.
		filterString += ".";

		Properties props = new Properties();

		// loop through all each name in the properties...
		Enumeration names = defaults.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();

			// if the name starts with filter...
			if (name.startsWith(filterString)) {

				// add it to props with the filterString removed...
				props.setProperty(name.substring(filterString.length()), defaults.getProperty(name));
			}
		}
		return props;

	}

	private static Properties loadProperties(File propertyFile) throws IOException {

		// create a new streamed input
		Properties props = new Properties();
		// Opened before the try so that close only runs on a stream that exists. A close failure
		// is ignored once loading has finished.
		InputStream in = new FileInputStream(propertyFile);

		try {
			// load the properties from the file
			props.load(in);
		}  finally {
			try {
				in.close();
			} catch (IOException e) {}
		}

		return props;

	}

	private static void storeProperties(File propertyFile, Properties props) throws IOException {

		// store the provided props within the specified propertyFile
		OutputStream out = new FileOutputStream(propertyFile);

		try {
			props.store(out, getPropertyHeader());
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	private static String getPropertyHeader() {
		// 300 is only the starting capacity. The buffer grows to fit the full header.
		StringBuffer buffer = new StringBuffer(300);
		String EOL = System.getProperty("line.separator");

		buffer.append("########################################").append(EOL);
		buffer.append("# Encrypted Properties File").append(EOL);
		buffer.append("#").append(EOL);
		buffer.append("# Use this file to encrypt sensitive properties").append(EOL);
		buffer.append("# such as database passwords for connection pools.").append(EOL);
		buffer.append("# To use, simple move the property from properties.txt").append(EOL);
		buffer.append("# into this file.  Upon system startup, the property").append(EOL);
		buffer.append("# will be encrypted (overwriting the cleartext value).").append(EOL);
		buffer.append("# The property will also be renamed to end with the").append(EOL);
		buffer.append("# suffix \".encrypted\", however the property").append(EOL);
		buffer.append("# should be looked up using the original property key.").append(EOL);
		buffer.append("#").append(EOL);
		buffer.append("########################################").append(EOL);

		return buffer.toString();
	}
}
