/*
 * Read-only window or frame description: names, size, chrome spec, detached flag and opener. It is
 * Serializable and redeclares equals as part of its contract.
 */
package com.garderen.portal.website.admin.external.control;

import java.io.Serializable;

public abstract interface WindowState extends Serializable
{
  public abstract String getWindowName();

  public abstract String getFrameName();

  public abstract int getWidth();

  public abstract int getHeight();

  public abstract String getChromeSpec();

  public abstract boolean isDetached();

  public abstract String getOpener();

  public abstract boolean equals(Object obj);
}
