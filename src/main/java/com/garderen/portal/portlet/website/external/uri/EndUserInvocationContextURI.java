/*
 * Adapts a PortalURI to the InvocationContextURI interface: parameter and page-context calls are
 * forwarded to the wrapped PortalURI, and toString returns its serialized form. Whether a secure
 * URI may be requested is fixed at construction from the security of the current request.
 */
package com.garderen.portal.portlet.website.external.uri;

import com.garderen.portal.website.enduser.PortalURI;

import java.util.Iterator;
import java.util.Map;

public class EndUserInvocationContextURI implements InvocationContextURI {
    private final PortalURI portalURI;
    private final boolean isRequestSecure;
    
    public EndUserInvocationContextURI(PortalURI portalURI, 
                                       boolean isRequestSecure) {
        this.portalURI = portalURI;
        this.isRequestSecure = isRequestSecure;
    }
    
    public void setParameter(String name, String value) {
        portalURI.addParameter(name, value);
    }
    
    public void setParameter(String name, String[] value) {
        portalURI.addParameter(name, value);
    }
    
    public void setPageParameter(String contextName, 
                                 String parameterName, 
                                 String parameterValue) {
        portalURI.setPageContextParameter(contextName, parameterName, 
                                          parameterValue);
    }
    
    public void setParameters(Map parameters) {
        // Each entry's key and value are converted with toString and added as one single-valued
        // parameter; a null key or value throws NullPointerException.
        Iterator parametersIterator = parameters.entrySet().iterator();
        while (parametersIterator.hasNext()) {
            Map.Entry nextParameter = (Map.Entry)parametersIterator.next();
            portalURI.addParameter(nextParameter.getKey().toString(), 
                                   nextParameter.getValue().toString());
        }
    }
    
    public boolean canSetSecure() {
        // True only when the request this URI was built for was secure; the value never changes
        // after construction.
        return this.isRequestSecure;
    }
    
    public void setSecure(boolean secure) {
        // Asking for a secure URI on a non-secure request throws IllegalArgumentException; passing
        // false, or passing true on a secure request, returns without error.
        if (secure && ! canSetSecure()) {
            StringBuffer errorMessage = 
                new StringBuffer("Secure URL's not supported.");
            errorMessage.append("  Please invoke canSetSecure() before calling " + 
                                "this method.");
            throw new IllegalArgumentException(errorMessage.toString());
        }
    }
    
    public String toString() {
        return this.portalURI.toString();
    }
}
