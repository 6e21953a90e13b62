package com.ixrotia.portalbeans;

import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents PortalBean deployment configuration data.
 * It contains the information necessary to deploy a PortalBean.
 */
public class PortalBeanDeploymentConfiguration implements Serializable
{
    // Private variables --------------------------------------------------------------------------    
    
    /** ConfigNode constant for top-level <i>config file</i> XML. */
    static final String E_CONFIG = "module-config";
    
    /** ConfigNode constant for top-level <i>config file</i> XML attribute. */
    private static final String A_AUTO_DEPLOY = "auto-deploy";
    
    /** ConfigNode constant for top-level <i>config file</i> XML attribute. */
    private static final String A_REPLACING_COMPONENT_UID = "replacing-component-uid";
    
    /** ConfigNode constant for the descriptor ID information of a PortalBean. */
    private static final String E_DESCRIPTOR_ID = "descriptor-id";
    
    /** ConfigNode constant to specify the deployment path of the <b>WAR</b> file for a PortalBean. */
    private static final String E_WEB_DEPLOYMENT_PATH = "web-deployment-path";
    
    /** ConfigNode constant to specify the <i>property file</i> base name.  Note, however, that this is not the
     * full <i>property file</i> name (which would normally include the locale data as well).  
     */
    private static final String E_LOCALE_KEY = "locale-key";
       
    /** Locale resource key for the PortalBean title. */
    public static final String I18N_TITLE_KEY = "title";
    
    /** Locale resouce key for the PortalBean description. */
    public static final String I18N_DESCRIPTION_KEY = "description";
    
    
    
    // Static variables ---------------------------------------------------------------------------
    
    /** Preferences access value for a PortalBean: full access. */
    public static final String ACCESS_FULL = "full";
    
    /** Preferences access value for a PortalBean: may be delegated. */
    public static final String ACCESS_DELEGATION = "can-delegate";
    
    /** Preferences access value for a PortalBean: administrators only. */    
    public static final String ACCESS_ADMIN = "admin-only";
    
    /** serialization */
    private static final long serialVersionUID = 1L;
    
    // Private instance variables ------------------------------------------------------------------
    
    /** The deployment auto-flag status. */
    private boolean autoDeploy = false;
    
    /** The deployment descriptor ID. */
    private String portalBeanType;
    
    /** The offset value for the path of the <b>WAR</b> file (on the server filesystem). */
    private String webDeploymentPathOffset;
    
    /** The base name for the locale files, as specified in the configuration. */
    private String localeResourceKey;
    
    /** The replacing component's UID. */
    private String replacingComponentUID;
    
    /** The descriptor ID (non-persistent field). */
    private transient DescriptorID descriptorID;
    
    /** The archive ID (non-persistent field). */
    private transient String archiveID;
    
    
    //********************************************************************************************
    // PUBLIC METHODS - API
    //********************************************************************************************
    
    /**
     * Return the auto-deployment status for this PortalBean.
     * @return boolean status
     */
    public boolean isAutoDeploy() {
        return autoDeploy;
    }
    
    /**
     * Return the UID of the component that is being replaced, or <b>null</b> if none was configured.
     * @return replaced component UID
     */
    public String getReplacingComponentUID() {
        return replacingComponentUID;
    }
    
    /**
     * Return the <i>type</i> value for this PortalBean.
     * This corresponds to a descriptor ID.
     * @return PortalBean type value
     */
    public String getPortalBeanType() {
        return portalBeanType;
    }
    
    /**
     * Return the webapp deployment path offset.
     * @return path offset
     */
    public String getWebDeploymentOffset() {
        return webDeploymentPathOffset;
    }
    
    /**
     * Return the locale resource key.
     * @return locale resource key
     */
    public String getLocaleResourceKey() {
        return localeResourceKey;
    }
    
    /** Deployment descriptor getter. */
    public String getID() {
        // descriptorID is transient and only setDetails assigns it, so after construction or
        // deserialization these getters throw NullPointerException until setDetails has been
        // called.
        return descriptorID.getComponentID();
    }
    
    /** Deployment descriptor getter. */
    public int getMajorVersion() {
        return descriptorID.getMajorVersion();
    }
    
    /** Deployment descriptor getter. */
    public int getMinorVersion() {
        return descriptorID.getMinorVersion();
    }
    
    /** Deployment descriptor getter. */
    public String getBuild() {
        return descriptorID.getBuild();
    }
    
    /** Archive ID getter. */
    public String getArchiveID() {
        return archiveID;
    }
    
    /** Descriptor ID & archive ID inner storage setter.  Package visibility. */
    void setDetails(String archiveID, DescriptorID descriptorID) {
        // Sets the two transient fields; deserialization does not restore them, so call this again
        // after reading a serialized instance.
        this.archiveID = archiveID;
        this.descriptorID = descriptorID;
    }
    
    //********************************************************************************************
    /** Check to see if the version details represented in a passed DescriptorID are the 
     * same as those of this configuration's DescriptorID.
     * @param otherDescriptorID the DescriptorID to compare.
     * @return the check's result
     */    
    public boolean isSameVersion(DescriptorID otherDescriptorID) {
        // The build is ignored in this comparison. The same rule holds as for the getters:
        // descriptorID must already be set.
        return descriptorID.equalsExcludingBuild(otherDescriptorID);
    }
    
    //********************************************************************************************
    // PACKAGE METHODS
    //********************************************************************************************
    
    /** Constructor. */
    PortalBeanDeploymentConfiguration(Node configNode) throws UnrecognizedNodeException {
        // A null node is rejected with the same exception as a root whose name is not
        // module-config.
        if (configNode == null || !(configNode.getNodeName().equals(E_CONFIG)))
            throw new UnrecognizedNodeException("The node \"" + E_CONFIG + "\" was not the root node.");
        String tempStr = DOMUtils.getAttribute(configNode, A_AUTO_DEPLOY);
        // A missing or empty attribute keeps the default of false. Boolean.valueOf is true only
        // for "true" in any letter case, so "yes" gives false.
        if (!(StringUtils.isEmpty(tempStr))) {
            autoDeploy = Boolean.valueOf(tempStr).booleanValue();
        }
        
        tempStr = DOMUtils.getAttribute(configNode, A_REPLACING_COMPONENT_UID);
        // An empty attribute leaves the field null, so the getter never returns an empty string.
        if (!(StringUtils.isEmpty(tempStr))) {
            replacingComponentUID = tempStr;
        }
        
        // descriptor-id is optional; without it portalBeanType stays null.
        Node temp = DOMUtils.getChild(configNode, E_DESCRIPTOR_ID);
        if (temp != null)
            portalBeanType = DOMUtils.getContents(temp);
        
        // locale-key is checked before web-deployment-path, so if both are missing the exception
        // names locale-key.
        if ((temp = DOMUtils.getChild(configNode, E_LOCALE_KEY)) != null)
            localeResourceKey = DOMUtils.getContents(temp);
        else
            throw new UnrecognizedNodeException("The required node \"" + E_LOCALE_KEY + "\" was not found in the configuration.");
        
        if ((temp = DOMUtils.getChild(configNode, E_WEB_DEPLOYMENT_PATH)) != null) 
            webDeploymentPathOffset = DOMUtils.getContents(temp);
        else
            throw new UnrecognizedNodeException("The required node \"" + E_WEB_DEPLOYMENT_PATH + "\" was not found in the configuration.");
    }   
    
    //********************************************************************************************
    /** Add this descriptor as an XML node to the parent node. */
    void addAsElement(Node parent) {
        // Elements are written in the order descriptor-id, locale-key, web-deployment-path. When
        // autoDeploy is false the attribute is left out, and the constructor reads that absence
        // back as false.
        Document doc = DOMUtils.getOwnerDocument(parent);
        Element e = null;
        Element topElement = doc.createElement(E_CONFIG);
        parent.appendChild(topElement);
        if (autoDeploy) {
            topElement.setAttribute(A_AUTO_DEPLOY, "true");
        }
        if (replacingComponentUID != null) {
            topElement.setAttribute(A_REPLACING_COMPONENT_UID, replacingComponentUID);
        }
        if (portalBeanType != null) {
            Element typeElement = doc.createElement(E_DESCRIPTOR_ID);
            topElement.appendChild(typeElement);
            typeElement.appendChild(doc.createTextNode(portalBeanType));
        }
        e = doc.createElement(E_LOCALE_KEY);
        topElement.appendChild(e);
        e.appendChild(doc.createTextNode(localeResourceKey));
        e = doc.createElement(E_WEB_DEPLOYMENT_PATH);
        topElement.appendChild(e);
        e.appendChild(doc.createTextNode(webDeploymentPathOffset));
    }
}
