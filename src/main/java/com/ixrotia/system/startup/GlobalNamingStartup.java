/*
 * Installs a global initial-context proxy backed by the factory's context source when init is
 * called, and removes it on shutdown; the source is kept in a field until then.
 */
package com.ixrotia.system.startup;

import com.garderen.portal.naming.external.ContextSource;
import com.garderen.portal.naming.external.PortalInitialContextProxy;
import com.garderen.portal.naming.external.portal.ContextSourceFactory;

import javax.naming.NamingException;

public class GlobalNamingStartup
{

    private ContextSource contextSource;

    public void init() throws NamingException
    {
        contextSource = ContextSourceFactory.getContextSource();
        PortalInitialContextProxy.provideGlobalInitialContextProxy(contextSource);
    }

    public void shutdown()
    {
        contextSource = null;

        PortalInitialContextProxy.clearGlobalInitialContextProxy();
    }
}
