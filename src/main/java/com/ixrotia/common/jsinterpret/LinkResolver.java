/*
 * Declares a single conversion from a link string to an absolute form.
 */
package com.ixrotia.common.jsinterpret;

public abstract interface LinkResolver
{
  public abstract String toAbsolute(String paramString);
}
