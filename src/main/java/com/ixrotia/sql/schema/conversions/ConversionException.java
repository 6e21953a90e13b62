/*
 * Signals a conversion failure, such as a list element that is not a Conversion or an upgrade
 * class that could not be loaded or run, optionally wrapping the cause.
 */
package com.ixrotia.sql.schema.conversions;

import com.ixrotia.common.internal.WrapperException;

@SuppressWarnings("serial")
public class ConversionException extends WrapperException {

  public ConversionException() {
    super();
  }

  public ConversionException(String msg) {
    super(msg);
  }

  public ConversionException(Throwable nestedEx) {
    super(nestedEx);
  }

  public ConversionException(String msg, Throwable nestedEx) {
    super(msg, nestedEx);
  }
}
