package com.garderen.portal.website.admin.internal.trail;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.trail.TrailBreadcrumb;

import java.util.Map;

/**
 * Represents a breadcrumb that points to a particular display in the administration console.
 *
 */
public class TrailBreadcrumbImpl implements TrailBreadcrumb
{
  private static final long serialVersionUID = 1L;

  /**
   * The css parameter is not used.
   */
  public TrailBreadcrumbImpl(Formattable title, String componentID, String displayID, Map extraParameters, String css)
  {
    this(title, componentID, displayID, extraParameters);
  }

  /**
   * Only title is required. A null componentID gives a breadcrumb with no link.
   */
  public TrailBreadcrumbImpl(Formattable title, String componentID, String displayID, Map extraParameters)
  {
    if (title == null)
    {
      throw new IllegalArgumentException("title parameter cannot be null");
    }

    this.title=title;
    this.componentID=componentID;
    this.displayID=displayID;
    // The map is kept by reference, so later changes to it show up in the link.
    this.extraParameters=extraParameters;
  }

  /**
   * Returns the title that will be displayed to the user.
   */
  public Formattable getTitle()
  {
    return title;
  }

  /**
   * Returns the URL that will direct the user to the breadcrumb.
   */
  public AdminURL getLink(AdminResponse response)
  {
    if (response == null)
    {
      throw new IllegalArgumentException("response parameter cannot be null");    
    }
    // A null componentID yields no link, but a null response is still rejected above.
    if (componentID == null)
    {
      return null;
    }

    return response.createDisplayAdminURL(componentID, displayID, extraParameters);
  }

  Formattable title;
  String componentID;
  String displayID;
  Map extraParameters;
}
