package com.garderen.portal.portlet.website.external.uri;

import java.util.Map;

/**
 * An <code>InvocationContextURI</code> collects parameters for the URL or URI
 * used to invoke the portal.  It does not provide a <code>get</code> method;
 * the resulting URI is obtained through {@link Object#toString()}.
 */
public interface InvocationContextURI {
    /**
     * Adds a parameter name/value pair to the URI.
     */
    void setParameter(String parameterName, String parameterValue);
    
    /**
     * Adds a parameter name/array of values pair to the URI.
     */
    void setParameter(String parameterName, String[] parameterValues);
    
    /**
     * Adds a page context parameter that will be used by the portal
     * when generating the request URL.
     */
    void setPageParameter(String contextName, 
                          String parameterName, 
                          String parameterValue);
    
    /**
     * Reads in a {@link Map} of name/value pairs and adds the 
     * corresponding parameters to the URI.
     */
    void setParameters(Map parameters);
    
    /**
     * Indicates whether this URI can be made secure.
     */
    boolean canSetSecure();
    
    /**
     * Indicates that the URI to be generated is secure. The invoking class is
     * responsible for making certain that this method can be safely invoked
     * by calling {@link #canSetSecure}.
     */
    void setSecure(boolean secure);
    
    /**
     * Serialize the <code>InvocationContextURI</code>.
     */
    String toString();
}
