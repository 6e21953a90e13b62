/*
 * Declares a rewrite step that reports whether it handled a string, writing its output to the
 * given Writer.
 */
package com.ixrotia.common.jsinterpret;

import java.io.IOException;
import java.io.Writer;

public abstract interface MethodInterpretor
{
  public abstract boolean interpret(String paramString, Writer paramWriter)
    throws IOException;
}
