/*
 * A CacheException subtype declared by both CacheFactory.defineCacheRegion methods, with an
 * optional message.
 */
package com.ixrotia.cache;

public class CacheAlreadyExistsException extends CacheException {

  public CacheAlreadyExistsException() {
    super();
  }

  public CacheAlreadyExistsException(String message) {
    super(message);
  }

}
