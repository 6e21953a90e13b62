/*
 * Checked exception thrown by the parse methods when an element is rejected or cannot be read.
 */
package com.ixrotia.entitlement;

public class InvalidDataException extends Exception {

  public InvalidDataException() {
    super();
  }

  public InvalidDataException(String arg) {
    super(arg);
  }

}
