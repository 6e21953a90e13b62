/*
 * Declares per-session admin state: the current user, console and locale, plus a queue that holds
 * messages tied to a request.
 */
package com.garderen.portal.website.admin.external.control;

import com.ixrotia.user.User;
import com.garderen.portal.website.admin.external.message.Message;

import java.util.Locale;

public abstract interface AdminContext
{
  public abstract User getUser();

  public abstract Console getConsole();

  public abstract void queueMessage(AdminRequest request, Message message);

  public abstract Locale getLocale();
}
