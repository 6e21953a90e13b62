/*
 * Declares the console an admin works in: its authorization context, whether it is a server or
 * site console, the site it serves, the user's admin rights and its locale.
 */
package com.garderen.portal.website.admin.external.control;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.site.Site;

import java.util.Locale;

public abstract interface Console
{
  public abstract AuthorizationContext getAuthorizationContext();

  public abstract boolean isServerConsole();

  public abstract boolean isSiteConsole();

  public abstract Site getSiteForConsole();

  public abstract boolean isUserConsoleAdmin();

  public abstract boolean isUserServerAdmin();

  public abstract Locale getLocale();
}
