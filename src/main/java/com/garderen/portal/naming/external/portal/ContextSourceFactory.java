/*
 * Creates the single portal naming container lazily under the class lock, and lets the shutdown
 * path read it without creating one.
 */
package com.garderen.portal.naming.external.portal;

import com.garderen.portal.naming.external.ContextSource;

import javax.naming.NamingException;

/**
 * Hands out the portal's own naming container, created once per class loader.
 */
public final class ContextSourceFactory {

    private static PortalContextSource contextSource;

    private ContextSourceFactory() {
    }

    public static synchronized ContextSource getContextSource() throws NamingException {
        if (contextSource == null) {
            contextSource = new PortalContextSource();
        }
        return contextSource;
    }

    /**
     * Null until the first getContextSource call.
     */
    static synchronized PortalContextSource getPortalContextSource() {
        return contextSource;
    }
}
