/*
 * Looks up the page ID configured for a view ID, null if unconfigured, and lists every configured
 * view ID.
 */
package com.ixrotia.portalbeans.viewutils;

import java.util.Enumeration;

public class GenericViewToPageMapping extends GenericMappingService
    implements ViewToPageMapping
{

    public GenericViewToPageMapping()
    {
    }

    public String getPageID(String viewID)
    {
        return props.getProperty(viewID);
    }

    public Enumeration getAllViewIDs()
    {
        return props.keys();
    }
}
