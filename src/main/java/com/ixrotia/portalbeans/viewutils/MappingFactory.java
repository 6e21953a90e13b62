/*
 * Finds the default service for each of four mapping types through the ServiceManager registered
 * under that type's service code. Each getter returns null when no manager is registered for its
 * code. Otherwise it casts the manager's default service to the requested interface, so a service
 * of another type fails with ClassCastException.
 */
package com.ixrotia.portalbeans.viewutils;

import com.ixrotia.services.ServiceManager;

public class MappingFactory
{

    public MappingFactory()
    {
    }

    public static PageIDToURLMapping getDefaultPageIDToURLMapping()
    {
        // The lookup is repeated on every call, in all four getters; nothing is cached here.
        ServiceManager manager = ServiceManager.getServiceManager("page_id_to_url_mapping");
        if (manager != null)
            return (PageIDToURLMapping)manager.getDefaultService();
        else
            return null;
    }

    public static ViewToPageMapping getDefaultViewToPageMapping()
    {
        ServiceManager manager = ServiceManager.getServiceManager("view_to_page_mapping");
        if (manager != null)
            return (ViewToPageMapping)manager.getDefaultService();
        else
            return null;
    }

    public static ViewToIsRootMapping getDefaultViewToIsRootMapping()
    {
        ServiceManager manager = ServiceManager.getServiceManager("view_to_is_root_mapping");
        if (manager != null)
            return (ViewToIsRootMapping)manager.getDefaultService();
        else
            return null;
    }

    public static ViewToUserLevelMapping getDefaultViewToUserLevelMapping()
    {
        ServiceManager manager = ServiceManager.getServiceManager("view_to_user_level_mapping");
        if (manager != null)
            return (ViewToUserLevelMapping)manager.getDefaultService();
        else
            return null;
    }

    /**
     * The getters pass the same literal codes rather than these constants, so changing a code here
     * alone does not change which manager is looked up.
     */
    public static final String PAGE_ID_TO_URL_MAPPING_SERVICE_CODE = "page_id_to_url_mapping";
    public static final String VIEW_TO_PAGE_MAPPING_SERVICE_CODE = "view_to_page_mapping";
    public static final String VIEW_TO_IS_ROOT_MAPPING_SERVICE_CODE = "view_to_is_root_mapping";
    public static final String VIEW_TO_USER_LEVEL_MAPPING_SERVICE_CODE = "view_to_user_level_mapping";
    public static final String PAGE_ID_TO_URL_MAPPING_SERVICE_ID = "default";
    public static final String VIEW_TO_PAGE_MAPPING_SERVICE_ID = "default";
    public static final String VIEW_TO_IS_ROOT_MAPPING_SERVICE_ID = "default";
    public static final String VIEW_TO_USER_LEVEL_MAPPING_SERVICE_ID = "default";
}
