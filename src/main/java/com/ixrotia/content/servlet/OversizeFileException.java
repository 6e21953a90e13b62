/*
 * Signals an upload whose content length exceeds the configured limit, naming both sizes.
 */
package com.ixrotia.content.servlet;

import java.io.IOException;

public class OversizeFileException extends IOException {

  public OversizeFileException(int size, int maxsize) {
    super("Posted content length of " + size + " exceeds limit of " + maxsize);
  }
}
