/*
 * Base for per-component display settings looked up by display ID: framing, raw output,
 * breadcrumbs, trail menus, sharing and trail icons, and content type. Every default except
 * getContentType is false, an empty list or null, so subclasses override only what differs.
 */
package com.garderen.portal.website.admin.external.display;

import com.ixrotia.common.website.CharacterEncodingUtils;
import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.trail.TrailMenu;

import java.util.ArrayList;
import java.util.List;

public abstract class DisplayHelper
{
  /**
   * Protected so subclasses can read the value given to setComponentID; it stays null until that
   * call.
   */
  protected String componentID;

  public void setComponentID(String componentID)
  {
    this.componentID = componentID;
  }

  /**
   * Both flags default to false for every display ID; subclasses override them per display.
   */
  public boolean isFramed(String displayID)
  {
    return false;
  }

  public boolean isRaw(String displayID)
  {
    return false;
  }

  /**
   * Returns an empty list rather than null when a display has no breadcrumbs.
   */
  public List getTrailBreadcrumbs(AdminRequest request, AdminResponse response, String displayID)
  {
    return new ArrayList(0);
  }

  public TrailMenu getPrimaryTrailMenu(AdminRequest request, AdminResponse response, String displayID)
  {
    return null;
  }

  public TrailMenu getSecondaryTrailMenu(AdminRequest request, AdminResponse response, String displayID)
  {
    return null;
  }

  public String getSharingIconPath(AdminRequest request, String displayID)
  {
    return null;
  }

  public Formattable getSharingIconTitle(AdminRequest request, String displayID)
  {
    return null;
  }

  public String getTrailIcon(AdminRequest request, String displayID)
  {
    return null;
  }

  public Formattable getTrailIconTitle(AdminRequest request, String displayID)
  {
    return null;
  }

  /**
   * Builds the header from the platform character encoding and ignores displayID. With an encoding
   * of UTF-8 it returns text/html; charset=UTF-8 for every display.
   */
  public String getContentType(String displayID)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("text/html; charset=").append(CharacterEncodingUtils.getCharacterEncoding());
    return buffer.toString();
  }
}
