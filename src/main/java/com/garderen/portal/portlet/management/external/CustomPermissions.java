package com.garderen.portal.portlet.management.external;

import com.ixrotia.authorization.AuthorizationSpaceException;

import java.util.Iterator;

/**
* Provides access to the custom permissions defined by the portlet 
* application developer in the portlet application descriptor file.
*/
public interface CustomPermissions {

    /**
     * Provides an iterator over the custom permissions.
     * 
     * @return an iterator of the custom permissions.
     */
    public Iterator iterator();    

    /** Retrieves a custom permission by name. The name parameter is the name of the permission 
     *  specified by the developer in the portlet application descriptor file.
     * @param name
     *    The name of the custom permission. This is the name specified by the developer in the portlet.
     *  application descriptor file.
     * @return
     *    The custom permission that matches the name.
     * @throws AuthorizationSpaceException
     */    
    public PortletPermission getCustomPermissionByName(String name) throws AuthorizationSpaceException;
  
}
