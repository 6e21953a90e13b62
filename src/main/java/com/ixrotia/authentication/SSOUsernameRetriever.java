package com.ixrotia.authentication;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides a means to get the current Single Sign-On user from a user's
 * http request. Implementers of this interface should also add the configuration
 * properties "implementedby=<binary name of implementing class>" and "id=<id>"
 * to indicate the class by which it is implemented and it's ID.
 *
 */
public interface SSOUsernameRetriever {
    /**
     * Gets the current logon on a user's request.
     * 
     * @param request The HttpServletRequest object associated with the user's
     * servlet request
     * @return The username if one could be found, null otherwise
     */
    String getSSOUsername(HttpServletRequest request);
}
