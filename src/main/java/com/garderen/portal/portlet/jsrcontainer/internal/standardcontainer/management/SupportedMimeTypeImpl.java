/*
 * Pairs one declared MIME type with the portlet modes allowed for it, and answers whether a given
 * mode is allowed. Both values come from the constructor and are not changed afterwards.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.SupportedMimeType;

/**
 * This is implemenatation of the the supported MIME Type part 
 * of the deployment descriptor.
 */

public class SupportedMimeTypeImpl implements SupportedMimeType {

    private String mimeType;
    private String[] allowedPortletModes;

    public SupportedMimeTypeImpl(String mimeType,
            String[] allowedPortletModes) {

        this.mimeType = mimeType;
        this.allowedPortletModes = allowedPortletModes;
        
    }
    
    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.SupportedMimeType#getMimeType()
     */    
    public String getMimeType() {
        return mimeType;
    }
    

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.SupportedMimeType#getAllowedPortletModes()
     */    
    public String[] getAllowedPortletModes() {
        // This returns the same array the constructor received, so changes made through it are
        // seen by isPortletModeAllowed.
        return allowedPortletModes;
    }

    
    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.SupportedMimeType#isPortletModeAllowed(java.lang.String)
     */
    public boolean isPortletModeAllowed(String portletMode) {
        
        // The mode array must be non-null, or reading its length throws NullPointerException. Null
        // entries are skipped, and matching ignores case, so "VIEW" is allowed when "view" is
        // declared.
        for(int i = 0; i < allowedPortletModes.length; i++) {
            String allowedPortletMode = allowedPortletModes[i];
            if(allowedPortletMode != null && 
                    allowedPortletMode.equalsIgnoreCase(portletMode)) {
                return true; 
            }
        }
        return false;
    }
  
}
