package com.garderen.portal.website.admin.components.c_shared_displays;

/**
 * A list display that offers the shared advanced user search; the search reports back to the
 * client by this ID.
 */
public interface AdvancedUserSearchClient
{
    public String getClientID();
}
