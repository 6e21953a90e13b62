/*
 * Wraps a single AES key in two JCE ciphers, one for encryption and one for decryption, and turns
 * text into Base64 ciphertext and back. The constructor must succeed before encrypt2 or decrypt2
 * is used, since both reuse the ciphers it initializes.
 */
package com.nortafen.hef.util;

import com.garderen.portal.util.Base64Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesEncrypter {

  /**
   * Set once by the constructor with the same key and reused by every later call; either one may
   * stay null if the algorithm or padding lookup fails.
   */
  Cipher ecipher = null;
  Cipher dcipher = null;
  protected static Logger mLogger = Logger.getLogger(AesEncrypter.class.getName());

  public AesEncrypter(byte[] key){
    SecretKeySpec skeySpec = null;
    try {
      // A null or empty key makes SecretKeySpec throw IllegalArgumentException, and cipher init
      // rejects lengths other than 16, 24 or 32 bytes.
      skeySpec = new SecretKeySpec(key, "AES");
      ecipher = Cipher.getInstance("AES");
      dcipher = Cipher.getInstance("AES");
      ecipher.init(Cipher.ENCRYPT_MODE,skeySpec);
      dcipher.init(Cipher.DECRYPT_MODE,skeySpec);
    } catch (NoSuchAlgorithmException e) {
      mLogger.log(Level.SEVERE, "No Such Alogorithm Exception", e);
    } catch (NoSuchPaddingException e) {
      mLogger.log(Level.SEVERE, "No Such Padding Exception", e);
    } catch (InvalidKeyException e) {
      mLogger.log(Level.SEVERE, "Invalid Key Exception", e);
      // Only a bad key is rethrown; the lookup failures above are just logged.
      throw new IllegalArgumentException("Invalid AES key", e);
    }
  }

  public String encrypt2(String plainText){
    byte[] utf8 = null;
    byte[] enc = null;
    String encode = null;
    try {
      utf8 = plainText.getBytes("UTF8");
      // The UTF-8 bytes are encrypted and then passed to Base64Utils; any caught failure leaves
      // the result null.
      enc = ecipher.doFinal(utf8);
      encode = Base64Utils.encode(enc);
    } catch (BadPaddingException e) {
        mLogger.log(Level.SEVERE, "BadPadding", e);
    } catch (IllegalBlockSizeException e) {
        mLogger.log(Level.SEVERE, "Illegal Block Size Exception", e);
    } catch (UnsupportedEncodingException e) {
      mLogger.log(Level.SEVERE, "Unsupported Encoding Exception", e);
    }
    return encode;
  }

   public String decrypt2(String cipherText){
     byte[] dec = null;
     byte[] utf8 = null;
     String decode = null;
     try {
       dec = Base64Utils.decodeGetBytes(cipherText);
       // Ciphertext from another key or a damaged string usually fails here and makes the method
       // return null.
       utf8 = dcipher.doFinal(dec);
       decode = new String(utf8, "UTF8");
     } catch (BadPaddingException e) {
        mLogger.log(Level.SEVERE, "BadPadding", e);
     } catch (IllegalBlockSizeException e) {
        mLogger.log(Level.SEVERE, "Illegal Block Size Exception", e);
     } catch (UnsupportedEncodingException e) {
        mLogger.log(Level.SEVERE, "Unsupported Encoding Exception", e);
     }
     return decode;
   }
}
