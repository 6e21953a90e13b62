/*
 * Holds one portlet's name together with the context name it broadcasts on and the list of context
 * names it listens to. The constructor sets all three values once, and the getters hand them back
 * unchanged.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.VignettePortletDescriptor;

import java.util.List;

/**
 * Provides the broadcasting and listening context names of a particular portlet.
 * 
 */
public class VignettePortletDescriptorImpl implements VignettePortletDescriptor {

    private String portletName;
    private String broadcastingContextName;
    private List listeningContextNames;
    
    public VignettePortletDescriptorImpl(String portletName, String broadcastingContextName,
            List listeningContextNames) {

        this.portletName = portletName;
        this.broadcastingContextName = broadcastingContextName;
        // The list is stored by reference, and getListeningContextNames returns that same list.
        // Changes made through the caller's reference or the returned one are therefore seen by
        // both. Nothing here checks for null.
        this.listeningContextNames = listeningContextNames;
    }
    /* (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.VignettePortletDescriptor#getBroadcastingContextName()
     */
    public String getBroadcastingContextName() {
        return broadcastingContextName;
    } 

    /* (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.VignettePortletDescriptor#getListeningContextNames()
     */
    public List getListeningContextNames() {
        return listeningContextNames;
    }
    /* (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.VignettePortletDescriptor#getPortletName()
     */
    public String getPortletName() {
        return portletName;
    } // end of getPortletName method

} // end of VignettePortletDescriptorImpl class.
