/*
 * Holds one menu entry: an id, a title, optional link targets filled in by the setters, and two
 * flags for selection and list-state reset. The setters never clear each other's targets, so more
 * than one target can be set at once. getLink resolves them by a fixed precedence: external URL,
 * then help context with a component, help context alone, display, and finally action. It returns
 * null when none applies. setWindowState needs setExternalURL to have been called first.
 */
package com.garderen.portal.website.admin.internal.trail;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.WindowState;
import com.garderen.portal.website.admin.external.trail.TrailMenuItem;

import java.util.Map;

/**
 * Represents an entry in a menu.
 *
 */
public class TrailMenuItemImpl implements TrailMenuItem
{
  private static final long serialVersionUID = 1L;

  /**
   * Every target starts null and both flags start false, so getLink returns null until a setter
   * supplies a target.
   */
  public TrailMenuItemImpl(String id, Formattable title)
  {
    if ((id == null) || (title == null))
    {
      throw new IllegalArgumentException("id and title parameters may not be null");
    }

    this.id=id;
    this.title=title;
    this.componentID=null;
    this.displayID=null;
    this.actionID=null;
    this.helpContext=null;
    this.helpComponentID=null;
    this.externalURL=null;
    this.windowState=null;
    this.extraParameters = null;
    this.isSelected=false;
    this.resetListState=false;
  }


  /**
   * displayID may be null. In that case getLink reaches the display branch only if it is non-null,
   * and otherwise falls through to the action branch.
   */
  public void setInternalDisplayURL(String componentID, String displayID, Map extraParameters)
  {
    if (componentID == null)
    {
      throw new IllegalArgumentException("componentID parameter cannot be null");
    }

    this.componentID=componentID;
    this.displayID=displayID;
    this.extraParameters=extraParameters;
  }

  /**
   * displayID is left as it was, so if a display was set earlier it still wins over this action in
   * getLink.
   */
  public void setInternalActionURL(String componentID, String actionID, Map extraParameters)
  {
    if (componentID == null)
    {
      throw new IllegalArgumentException("componentID parameter cannot be null");
    }

    this.componentID=componentID;
    this.actionID=actionID;
    this.extraParameters=extraParameters;
  }

  public void setExternalURL(String externalURL)
  {
    if (externalURL == null)
    {
      throw new IllegalArgumentException("externalURL parameter cannot be null");
    }

    this.externalURL=externalURL;
  }
  
  /**
   * This only works after setExternalURL; called on an internal or help item, it throws.
   */
  public void setWindowState(WindowState windowState)
  {
    if(externalURL == null) 
    {
      throw new IllegalArgumentException("window state cannot be set on menu items that don't have an external url.");
    }
    
    this.windowState=windowState;
    
  }
  
  public void setHelpContext(String helpContext, String helpComponentID)
  {
    if (helpContext == null)
    {
      throw new IllegalArgumentException("helpContext parameter cannot be null");
    }

    this.helpContext=helpContext;
    this.helpComponentID=helpComponentID;
  }

  public String getID()
  {
    return id;
  }

  public Formattable getTitle()
  {
    return title;
  }

  public AdminURL getLink(AdminResponse response)
  {
    if (response == null)
    {
      throw new IllegalArgumentException("response parameter cannot be null");    
    }

    AdminURL link = null;
    // The first matching branch wins. For example, an item with both externalURL and helpContext
    // set gets the external link, and the help context is ignored.
    if (externalURL != null)
    {
      link = response.createExternalAdminURL(externalURL);
      // A null windowState leaves the window state of the link as response created it.
      if(windowState != null){
        link.setWindowState(windowState);        
      }
    }
    else if ((helpContext != null) && (helpComponentID != null))
    {
      link = response.createHelpAdminURL(helpContext, helpComponentID);
    }
    else if (helpContext != null)
    {
      link = response.createHelpAdminURL(helpContext);
    }
    else if ((componentID != null) && (displayID != null))
    {
      link = response.createDisplayAdminURL(componentID, displayID, extraParameters);
    }
    else if ((componentID != null) && (actionID != null))
    {
      link = response.createActionAdminURL(componentID, actionID, extraParameters);
    }

    // The reset is applied only to help, display and action links. For an external item with
    // resetListState true, the link is returned without a reset.
    if ((link != null) && resetListState && (externalURL == null))
    {
      link.resetListState();
    }

    return link;
  }

  public boolean isSelected()
  {
    return isSelected;
  }

  /**
   * This changes only this item; TrailMenuImpl.setSelectedMenuItem clears the other items.
   */
  public void setSelected(boolean isSelected)
  {
    this.isSelected=isSelected;
  }

  /**
   * Specifies whether the ListState for list or tree views is reset when the menu item is clicked. Note that this option is
   * ignored for external URLs.
   */
  public void setResetListState(boolean resetListState)
  {
    this.resetListState=resetListState;
  }

  protected String id;
  protected Formattable title;
  protected String componentID;
  protected String displayID;
  protected String actionID;
  protected String helpContext;
  protected String helpComponentID;
  protected String externalURL;
  protected WindowState windowState;
  protected Map extraParameters;
  protected boolean resetListState;
  protected boolean isSelected;
}
