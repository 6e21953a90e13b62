package com.garderen.portal.website.admin.components.c_shared_displays;

import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.DisplayResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * URLs of the displays that the shared displays component offers to other components.
 */
public final class SharedDisplayURLFactory
{
    public static final String COMPONENT_ID = "c_shared_displays";
    public static final String ADVANCED_USER_SEARCH_ACTION_ID = "a_advanced_user_search";
    public static final String CLIENT_ID_PARAMETER = "client_id";

    private SharedDisplayURLFactory()
    {
    }

    /** The advanced user search, started for the given client. */
    public static AdminURL createAdvancedUserSearchURL(AdminRequest request, DisplayResponse response,
        AdvancedUserSearchClient client)
    {
        Map parameters = new HashMap(2);
        parameters.put(CLIENT_ID_PARAMETER, client.getClientID());
        return response.createActionAdminURL(COMPONENT_ID, ADVANCED_USER_SEARCH_ACTION_ID, parameters);
    }
}
