/*
 * Builds a module's preferences on the MetaStore-backed parent, using the module's mode, its
 * bean's admin folder and its own folder; a private helper pulls a user id segment out of a path.
 */
package com.nortafen.hef.portal.preferences;

import com.nortafen.hef.portal.PortalModule;

/**
 * User specific preferences for a portal module.
 */
public class PortalModulePreferences extends MetaStorePreferences
{
    //The module
    private PortalModule mModule;

    public PortalModulePreferences(PortalModule module)
    {
        super(module.getMode(), module.getBean().getAdminFolder(), module.getFolder());
    }

    private static String getUserId(String path)
    {
        String userId = path;

        int index = -1;

        if (path != null)
        {
            index = path.indexOf("user_");
            if (index > 0)
            {
                // "/a/user_42/x" becomes "user_42/x"; a match at index 0 already starts there.
                userId = path.substring(index);
            }

            index = userId.indexOf("/");

            if (index > 0)
            {
                // Continuing the example, "user_42/x" becomes "user_42"; a null path is returned
                // as null.
                userId = userId.substring(0, index);
            }
        }

        return userId;
    }
}
