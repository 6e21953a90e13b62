/*
 * Looks up the configured navigation-root string for a view ID, null if unconfigured, and lists
 * every configured view ID.
 */
package com.ixrotia.portalbeans.viewutils;

import java.util.Enumeration;

public class GenericViewToIsRootMapping extends GenericMappingService
    implements ViewToIsRootMapping
{

    public GenericViewToIsRootMapping()
    {
    }

    public String isNavigationRoot(String viewID)
    {
        return props.getProperty(viewID);
    }

    public Enumeration getAllViewIDs()
    {
        return props.keys();
    }
}
