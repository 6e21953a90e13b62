package com.garderen.portal.portlet.website.external;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.UserUnauthorizedException;

/**
 * <code>UserUnauthorizedPortletWindowBean</code> represents aggregate portlet defnition
 * information for the user not beign authorized case.
 */
public class UserUnauthorizedPortletWindowBean extends BaseErrorPortletWindowBean {

    /**
     * Construct new <code>UserUnauthorizedPortletWindowBean</code>. 
     * @param portlet portlet.
     */
    public UserUnauthorizedPortletWindowBean(Portlet portlet) {
        super(portlet);
    }
    
    /*
     * Always throws a UserUnauthorizedException naming the portlet.
     */
    public String getContent() throws PortletRenderException {
        // Example message: "The current user is not authorized for portlet, News. (portletUID =
        // 42)", built from the configured title and UID.
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("The current user is not authorized for portlet, ");
        errorMessage.append(getConfiguredTitle());
        errorMessage.append(". (portletUID = ");
        errorMessage.append(getPortletUID());
        errorMessage.append(")");
        // Always thrown, so this bean never returns content.
        throw new UserUnauthorizedException(errorMessage.toString());
    }
}
