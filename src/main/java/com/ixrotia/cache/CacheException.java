/*
 * Checked base exception for the cache package, optionally carrying a message.
 */
package com.ixrotia.cache;

public class CacheException extends Exception {

  public CacheException() {
    super();
  }

  public CacheException(String message) {
    super(message);
  }

}
