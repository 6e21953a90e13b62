/*
 * Declares a name test, a rewrite of a name and value, and a check for whether it has been used.
 */
package com.ixrotia.common.jsinterpret;

public abstract interface ParameterInterpretor
{
  public abstract boolean fitsInterests(String paramString);

  public abstract String interpret(String paramString1, String paramString2);

  public abstract boolean hasBeenUsed();
}
