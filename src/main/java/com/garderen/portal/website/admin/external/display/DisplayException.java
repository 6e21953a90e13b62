/*
 * Exception that a display or display state uses to abort. It can wrap a cause and carry an
 * AdminURL, such as the error page URL that Display and DisplayState build.
 */
package com.garderen.portal.website.admin.external.display;

import com.ixrotia.common.internal.WrapperException;
import com.garderen.portal.website.admin.external.control.AdminURL;

public class DisplayException extends WrapperException
{
  private AdminURL adminURL;

  public DisplayException(String message)
  {
    this(message, null, null);
  }

  public DisplayException(String message, Throwable throwable)
  {
    this(message, throwable, null);
  }

  public DisplayException(String message, AdminURL adminURL)
  {
    this(message, null, adminURL);
  }

  /**
   * Every other constructor delegates here and passes null for an omitted cause or URL. So
   * getAdminURL returns null for exceptions built without a URL.
   */
  public DisplayException(String message, Throwable throwable, AdminURL adminURL)
  {
    super(message, throwable);
    this.adminURL = adminURL;
  }

  public AdminURL getAdminURL()
  {
    return this.adminURL;
  }
}
