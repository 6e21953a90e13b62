package com.garderen.portal.naming.external;

import javax.naming.NamingException;

/**
 * A source of the portal's named objects, such as the portal's own naming container.
 */
public interface ContextSource {

    /**
     * @return the object served under <code>name</code>.
     * @throws NamingException if nothing is served under the name or it could not be created.
     */
    Object lookup(String name) throws NamingException;
}
