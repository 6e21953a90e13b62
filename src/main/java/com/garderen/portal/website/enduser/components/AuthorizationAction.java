/*
 * Runs a fixed chain of authorization checks against the portal context and returns the first
 * forward URI any check produces. It returns null when every check that runs finds nothing to
 * forward to.
 */
package com.garderen.portal.website.enduser.components;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.common.website.AuthorizationUtils;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

public class AuthorizationAction extends BaseAction
{
   public PortalURI execute(PortalContext portalContext) throws ActionException
   {
     PortalURI templateForward = AuthorizationUtils.checkSSOGuestUser(portalContext); 
     
     // Each later check runs only while no earlier one has produced a forward, so this order
     // decides which forward wins.
     if (templateForward == null) 
     {
       templateForward = AuthorizationUtils.checkDisabledOrUnresolvedSiteAuthorization(portalContext);
     }

    if (templateForward == null) 
    {
      templateForward = AuthorizationUtils.checkTemplateAuthorization(portalContext);
    }
    
    if (templateForward == null) 
    {
      templateForward = AuthorizationUtils.checkUserAuthorization(portalContext);
    }

    // Site re-authentication is checked only when the default authentication manager has no SSO
    // realm; with a realm set, this step is skipped.
    if (templateForward == null && AuthenticationManager.getDefaultAuthenticationManager().getSSORealm() == null) 
    {
      templateForward = AuthorizationUtils.checkSiteReAuthentication(portalContext);
    }

    if (templateForward == null) 
    {
      templateForward = AuthorizationUtils.checkMenuItemAuthorization(portalContext);
    }
    
    return templateForward;           
  }
}
