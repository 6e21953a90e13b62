package com.garderen.portal.website.admin.internal.trail;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.trail.TrailBreadcrumb;

import java.util.Map;

/**
 * Represents a breadcrumb that points to a particular action in the administration console.
 *
 */
public class ActionTrailBreadcrumbImpl implements TrailBreadcrumb
{
  private static final long serialVersionUID = 1L;

  /**
   * An actionID is required whenever a componentID is given.
   */
  public ActionTrailBreadcrumbImpl(Formattable title, String componentID, String actionID, Map extraParameters)
  {
    if (title == null)
    {
      throw new IllegalArgumentException("title parameter cannot be null");
    }
    // An action link needs both IDs. A null componentID is allowed and gives a breadcrumb with no
    // link.
    if ((componentID != null) && (actionID == null))
    {
      throw new IllegalArgumentException("actionID parameter cannot be null if componentID is non-null");
    }
    this.title=title;
    this.componentID=componentID;
    this.actionID=actionID;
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
    // No componentID means a text-only breadcrumb. The response is still checked first.
    if (componentID == null)
    {
      return null;
    }

    return response.createActionAdminURL(componentID, actionID, extraParameters);
  }

  Formattable title;
  String componentID;
  String actionID;
  Map extraParameters;

}
