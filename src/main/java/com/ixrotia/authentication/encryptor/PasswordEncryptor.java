package com.ixrotia.authentication.encryptor;

/**
 * Interface that must be implemented by an Encryptor. A PasswordEncryptor is
 * any class that runs an algorithm on a string (password) that consistently
 * produces the same result, and that is not "reversible" (short of a brute
 * force attack). Examples might be digesters like MD5.
 */
public interface PasswordEncryptor {

  /**
   * Apply the algorithm of the receiving encryptor to the password,
   * concatenated with a seed.
   * 
   * @param password
   *          the string to be hashed with the encryptor
   * @param seed
   *          a character string to be concatenated with the String prior to
   *          hashing
   * @param digestAlgorithm
   *          the algorithm being used for hashing
   * @return the encrypted string
   */
  public String encryptPassword(String password, String seed, String digestAlgorithm);

}
