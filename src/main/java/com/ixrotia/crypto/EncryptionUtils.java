package com.ixrotia.crypto;

import com.ixrotia.crypto.internal.EncryptionBootstrap;
import com.ixrotia.crypto.internal.EncryptionConfiguration;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.naming.NamingException;

public final class EncryptionUtils {

/*====================================================================
  Data members
  ====================================================================*/
	private static EncryptionConfiguration encryptionConfiguration;

	/** The expected JCE Provider to use. */
	private static String EXPECTED_PROVIDER;


/*====================================================================
  Constructors
  ====================================================================*/

	/** Private constructor ensures this class can not be instantiated. */
	private EncryptionUtils() {
	}

	static {
		encryptionConfiguration = EncryptionBootstrap.getEncryptionConfiguration();
		EXPECTED_PROVIDER = EncryptionBootstrap.getExpectedProvider();
	}


/*====================================================================
  Public methods
  ====================================================================*/


  /**
   * Initializes the cipher with the given algorithm.  If the provider
   * cannot be found, the default JCE provider will be used.
   *
   * @param algorithm The algorithm to use.
   */
  public static Cipher initializeCipher(String algorithm)
      throws NoSuchPaddingException, NoSuchAlgorithmException {
    try {
      return Cipher.getInstance(algorithm, EXPECTED_PROVIDER);
    } catch (NoSuchProviderException e) {
      return Cipher.getInstance(algorithm);
    }
  }

  /**
   * Initializes the key generator with the given algorithm and specified
	 * key size.
   *
   * @param algorithm The algorithm to use.
	 * @param keysize The size (in bits) of the key.
   */
  public static KeyGenerator initializeKeyGenerator(String algorithm, int keysize)
      throws GeneralSecurityException {
		KeyGenerator generator = KeyGenerator.getInstance(algorithm);
		generator.init(keysize);
    return generator;
  }

  /**
   * Initializes the key generator.  This will use the default generator
	 * for the crypto provider.
   *
   * @param algorithm The algorithm to use.
   */
  public static KeyGenerator initializeKeyGenerator(String algorithm)
      throws GeneralSecurityException {
		return KeyGenerator.getInstance(algorithm);
  }

  /**
   * Initializes the secure random with the given algorithm.
   *
   * @param algorithm The algorithm to use.
   */
  public static SecureRandom initializeSecureRandom(String algorithm)
      throws GeneralSecurityException {
		return SecureRandom.getInstance(algorithm);
  }

	/** Loads the master key from the specified file. */
	public static SecretKey loadKey(File keyFile) throws IOException, ClassNotFoundException {
		return EncryptionConfiguration.loadKey(keyFile);
	}

	/** Loads the master key from the specified input stream. */
	public static SecretKey loadKey(InputStream in) throws IOException, ClassNotFoundException {
		return EncryptionConfiguration.loadKey(in);
	}

	/** Saves the master key to the specified file. */
	public static void saveKey(SecretKey key, File keyFile) throws GeneralSecurityException, IOException {
		EncryptionConfiguration.saveKey(key, keyFile);
	}

	/** Replaces the master key for the system. */
	static void replaceMasterKey(SecretKey newMasterKey) throws GeneralSecurityException {
		encryptionConfiguration.replaceMasterKey(newMasterKey);
	}

  /**
   * Encrypts an object to a byte array using the system key for encryption.
   * Throws a <code>GeneralSecurityException</code> if the encryption
   * fails for any reason.
   *
   * @param obj the object to encrypt
   * @return the encrypted byte array
   */
  public static byte[] encryptObject(Object obj)
      throws IOException, GeneralSecurityException {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject(obj);
    baos.close();

    byte[] cleartext = baos.toByteArray();
    return encrypt(cleartext);
  }

  /**
   * Encrypts a block of data using the system key for encryption.
   * Throws a <code>GeneralSecurityException</code> if the encryption
   * fails for any reason.
   *
   * @param cleartext the data to encrypt
   * @return the encrypted byte array
   */
  public static byte[] encrypt(byte[] cleartext)
      throws GeneralSecurityException {
	  SecretKey key = encryptionConfiguration.getSystemKey();
		String cipherAlgorithm = encryptionConfiguration.getStandardCipherAlgorithm();
		return encrypt(cleartext, initializeCipher(cipherAlgorithm), key);
  }

  /**
   * Encrypts a block of data using the given <tt>Cipher</tt> and
	 * symmetric key.
   * Throws a <code>GeneralSecurityException</code> if the encryption
   * fails for any reason.
   *
   * @param cleartext the data to encrypt
   * @param cipher the cipher to use
	 * @param key the symmetric key to use
   * @return the encrypted byte array
   */
  public static byte[] encrypt(byte[] cleartext,
															 Cipher cipher,
															 SecretKey key) throws GeneralSecurityException {
		synchronized(cipher) {
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(cleartext);
		}
  }

  /**
   * Decrypts a byte array to an object using the system key.
   * Throws a <code>GeneralSecurityException</code> if the decryption
   * fails for any reason.
   *
   * @param ciphertext the data to decrypt
   * @return the object from the encrypted byte array
   */
  public static Object decryptObject(byte[] ciphertext)
      throws IOException, ClassNotFoundException, GeneralSecurityException {

    byte[] cleartext = decrypt(ciphertext);
    ByteArrayInputStream bais = new ByteArrayInputStream(cleartext);
    ObjectInputStream ois = new ObjectInputStream(bais);
    Object obj = ois.readObject();
    bais.close();

    return obj;
  }

  /**
   * Decrypts a block of data using the system key.
	 * Throws a <code>GeneralSecurityException</code> if the decryption
   * fails for any reason.
   *
   * @param ciphertext the data to decrypt
   * @return the decrypted byte array
   */
  public static byte[] decrypt(byte[] ciphertext)
      throws GeneralSecurityException {
    SecretKey key = encryptionConfiguration.getSystemKey();
		String cipherAlgorithm = encryptionConfiguration.getStandardCipherAlgorithm();
		return decrypt(ciphertext, initializeCipher(cipherAlgorithm), key);
  }

  /**
   * Decrypts a block of data using the given <tt>Cipher</tt> and
	 * symmetric key.
   * Throws a <code>GeneralSecurityException</code> if the decryption
   * fails for any reason.
   *
   * @param ciphertext the data to decrypt
   * @param cipher the cipher to use
	 * @param key the symmetric key to use
   * @return the decrypted byte array
   */
  public static byte[] decrypt(byte[] ciphertext,
															  Cipher cipher,
															  SecretKey key) throws GeneralSecurityException {
		synchronized(cipher) {
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(ciphertext);
		}
  }

  /**
   * Generates a new <tt>SecretKey</tt>.  This generates and
   * returns a brand new key, but does not install this key.  To do
   * that, use {@link #replaceMasterKey}.
   * @return a brand new master key
   */
  public static SecretKey generateNewKey()
      throws GeneralSecurityException {
    PortalSystem portalSystem;
    try {
      PortalInitialContext pic = new PortalInitialContext();
      portalSystem = (PortalSystem) pic.lookup(PortalSystem.CONTEXT_URI);
    } catch (NamingException ne) {
      throw new GeneralSecurityException(
        "Properties were unavailable: " + ne.toString());
    }

    return generateNewKey(portalSystem.getProperties());
  }

  /**
   * Generates a new <tt>SecretKey</tt>, based on the supplied configuration.
   * This generates and returns a brand new key, but does not install
	 * this key.
   * @param config the configuration describing how to generate the
	 * new key
   * @return a brand new master key
   */
  public static SecretKey generateNewKey(Properties config)
      throws GeneralSecurityException {
    byte[] seedBytes = RandomUtils.getSeed();

		SecureRandom secureRandom = SecureRandom.getInstance(encryptionConfiguration.getSecureRandomAlgorithum());
    secureRandom.setSeed(seedBytes);

    KeyGenerator keyGenerator =
      KeyGenerator.getInstance(
        config.getProperty("vignette.crypto.algorithm.KeyGenerator",
							         "Blowfish"));

		keyGenerator.init(secureRandom);
		log("Generating default master key...");
		SecretKey key = keyGenerator.generateKey();
		if (key == null) {
			log("WARNING - Generated default master key is null!");
		}

    return key;
  }


/*====================================================================
  Implementation
  ====================================================================*/

  private static void log(String msg) {
    System.out.println(new Date() + ": " + "[EncryptionUtils] " + msg);
  }

}
