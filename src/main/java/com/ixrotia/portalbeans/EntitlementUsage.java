/*
 * Declares one method that maps each used web service to its level.
 */
package com.ixrotia.portalbeans;

import java.util.Map;

public interface EntitlementUsage
{

    public abstract Map getWebServiceMap();
}
