/*
 * Adds a key type and a display name to the processor contract.
 */
package com.garderen.portal.website.enduser.internal.requestprocessing;

public interface CustomRequestProcessor
  extends RequestProcessor
{
  public abstract String getKeyType();

  public abstract String getDisplayName();
}
