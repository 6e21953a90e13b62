package com.garderen.portal.website.internal.css;

import com.ixrotia.site.Site;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.CascadingPrecedenceBranding;
import com.ixrotia.user.User;

import java.util.Hashtable;

/** @exclude */
public class FontColorBranding extends CascadingPrecedenceBranding
{

  /**
   * Constructor.
   * @param site The site
   * @param user The user
   * @param customTable The custom user values
   */
  public FontColorBranding(Site site, User user, Hashtable customTable)
  {
    super();
    this.site = site;
    this.user = user;

    // A null user is treated as a guest. This only ever sets userIsGuest to true, and otherwise
    // leaves the inherited value.
    if ((user == null) || (user.isGuestUser()))
    {
      userIsGuest = true;
    }
    // Custom user values are always enabled, even when customTable is null.
    useCustomUserValues = true;
    customUserValues = customTable;
    bm = BrandingManager.getInstance();
  }

  /**
   * Set the userIsGuest variable
   */
  protected void setUserIsGuest (boolean isGuest)
  {
    userIsGuest = isGuest;
  }
    
  
}
