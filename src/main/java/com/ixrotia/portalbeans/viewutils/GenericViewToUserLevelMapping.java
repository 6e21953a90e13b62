/*
 * Looks up the configured user-level string for a view ID, null if unconfigured, and lists every
 * configured view ID.
 */
package com.ixrotia.portalbeans.viewutils;

import java.util.Enumeration;

public class GenericViewToUserLevelMapping extends GenericMappingService
    implements ViewToUserLevelMapping
{

    public GenericViewToUserLevelMapping()
    {
    }

    public String getUserLevel(String viewID)
    {
        return props.getProperty(viewID);
    }

    public Enumeration getAllViewIDs()
    {
        return props.keys();
    }
}
