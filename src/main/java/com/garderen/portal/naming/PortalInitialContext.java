package com.garderen.portal.naming;

import com.garderen.portal.naming.external.ContextSource;
import com.garderen.portal.naming.external.PortalInitialContextProxy;
import com.garderen.portal.naming.external.portal.ContextSourceFactory;

import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;

/**
 * The context that serves the portal's names (PortalSystem.CONTEXT_URI, CacheFactory.CONTEXT_URI,
 * class names of the portal's managers...). Lookups go to the context source provided through
 * PortalInitialContextProxy, or to the portal's own naming container when none is provided.
 */
public class PortalInitialContext extends InitialContext {

    public PortalInitialContext() throws NamingException {
        // Lazy: the JVM's default JNDI provider is only consulted by operations other than lookup.
        super(true);
    }

    public Object lookup(String name) throws NamingException {
        ContextSource source = PortalInitialContextProxy.getContextSource();
        if (source == null) {
            source = ContextSourceFactory.getContextSource();
        }
        return source.lookup(name);
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }
}
