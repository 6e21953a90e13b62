package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.deployment;

import java.io.Serializable;

/**
 * This class is used to store the state from an exported portlet.  This data can be
 * used to make a copy of a portlet.
 */
public class WsrpPortletExportState implements Serializable
{
    /**
     * The serialized form depends on this value. Changing it makes instances serialized earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String portletSPIID;
    private String portletHandle; 
    private String friendlyID;
    private byte[] configurationState; 
    private String typeName; 
    private boolean typeIsVisible;

    /**
     * Construct an <code>WsrpPortletExportState</code>.
     * @param portletSPIID The SPI ID of the exported portlet.
     */
    public WsrpPortletExportState(String portletSPIID, String portletHandle,
        String friendlyID, byte[] configurationState, String typeName, boolean typeIsVisible) 
    {
        // No argument is checked, so any of the strings or the array may be null.
        this.portletSPIID = portletSPIID;
        this.portletHandle = portletHandle;
        
        this.friendlyID = friendlyID;        
        // The array is stored as given, not copied, so later changes made by the caller show up
        // here.
        this.configurationState = configurationState;
        this.typeName = typeName;
        this.typeIsVisible = typeIsVisible;
    }
    
    
    /**
     * <p>Return the handle of the exported portlet.</p>
     *
     * @return a String handle of a portlet
     */
    public String getPortletHandle()
    {    
        return this.portletHandle;
    }
    
    /**
     * <p>Return the friendly ID.
     * @return String
     */
    public String getFriendlyID()
    {
        return this.friendlyID;
    }
    
    public byte[] getConfigurationState()
    {
        // Returns the stored array itself, so a caller that modifies it changes this state.
        return this.configurationState;
    }
    
    /**
     * <p>Returns the name of the portlet type that this portlet instance
     * represents.
     *
     * @return The name as a String
     */
    public String getTypeName() 
    {
        return this.typeName;
    }   
    
    /**
     * Returns whether or not the portlet type is visible
     * to all groups in the portal.
     * 
     * @return Whether or not the portlet type is visible
     * to all groups.
     */
    public boolean getTypeIsVisible()
    {
        return this.typeIsVisible;
    }    
    public String getPortletSPIID()
    {
        return this.portletSPIID;
    }    
}
