/*
 * Exception for metastore failures; each of its four constructors passes its arguments unchanged
 * to the matching WrapperException constructor.
 */
package com.ixrotia.metastore;

import com.ixrotia.common.internal.WrapperException;

/**
 * Exception class for the MetaStore classes.
 */
public class MetaStoreException extends WrapperException {

  public MetaStoreException() {
    super();
  }

  public MetaStoreException(Exception e) {
    super(e);
  }

  public MetaStoreException(String msg) {
    super(msg);
  }

  public MetaStoreException(String msg, Exception ex) {
    super(msg, ex);
  }

}
