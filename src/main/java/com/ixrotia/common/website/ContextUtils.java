/*
 * Checks whether a context string is one of the two context constants, system or site. The logger
 * uses a class object that loadClass resolves once and caches in contextUtilsClass.
 */
package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

public class ContextUtils {

    private static final LogWrapper LOG = new LogWrapper(ContextUtils.contextUtilsClass == null ? (ContextUtils.contextUtilsClass = loadClass("com.ixrotia.common.website.ContextUtils")) : ContextUtils.contextUtilsClass, "com.ixrotia.common.website");

    /**
     * Null gives false, and matching is exact and case-sensitive, so "epi_context_site" passes
     * while "EPI_CONTEXT_SITE" fails.
     */
    public static boolean isValidContext (String context) {
        return (context != null &&
                (context.equals(SITE_CONTEXT) ||
                 context.equals(SYSTEM_CONTEXT)));
    }

    // resolves the class used for the logger
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class contextUtilsClass;

    public static final String SYSTEM_CONTEXT = "epi_context_system";
    public static final String SITE_CONTEXT = "epi_context_site";
}
