package com.garderen.portal.website.enduser.components;

/**
 * Checked error thrown by an Action; it carries only a message, no cause.
 */
public class ActionException extends Exception
{
  /**
   * Used for all content driven or component specific error conditions. 
   */
  public ActionException(String message)
  {
    super(message);
  }
}
