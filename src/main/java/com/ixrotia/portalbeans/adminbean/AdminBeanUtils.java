package com.ixrotia.portalbeans.adminbean;

import com.ixrotia.portalbeans.PortalPageContext;

import java.util.Map;

/**
 * Utility methods used to aid the implementation of {@link AdminBean}s.
 */
public class AdminBeanUtils {
    /**
     * Constructs a new AdminBeanUtils.
     */
    private AdminBeanUtils() {
        // Prohibit callers from creating a AdminBeanUtils.
    }

    /**
     * Trail link generation is not supported; this method always returns an empty string.
     * 
     * @param bean
     * @param portalPageContext
     * @param parameters
     * @param trailType
     * @return an empty string
     */
    public static String getTrailLink(AdminBean bean, PortalPageContext portalPageContext, Map parameters,
            int trailType) {
        // No argument is read, so every bean, map and trail type gives the empty string, including
        // null arguments.
        return "";
    }

    /**
     * Full screen link generation is not supported; this method always returns an empty string.
     * 
     * @param bean
     * @param portalPageContext
     * @param parameters
     * @return an empty string
     */
    public static String getFullScreenLink(AdminBean bean, PortalPageContext portalPageContext, Map parameters) {
        // The bean and parameters are ignored, and the result is never null.
        return "";
    }

    /**
     * Body link generation is not supported; this method always returns an empty string.
     * 
     * @param bean
     * @param portalPageContext
     * @param parameters
     * @param processPage
     * @return an empty string
     */
    public static String getBodyLink(AdminBean bean, PortalPageContext portalPageContext, Map parameters,
            boolean processPage) {
        return "";
    }

    /**
     * Standard image URLs are not supported; this method always returns an empty string.
     * 
     * @param image
     * @return an empty string
     */
    public static String getStandardImageURL(String image) {
        // The image name is not used, so any input, including null, gives the empty string.
        return "";
    }
}
