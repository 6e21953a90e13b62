package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to parse the permission element in a
 * component.xml file.  It holds the group and display-name configuration
 * of the permission.
 */
public class PermissionConfig implements Serializable {
    private static final long serialVersionUID = 1;

    public static final String XML_ELE_GROUP = "group";
    public static final String XML_ELE_DISPLAY_NAME = "display-name";
    public static final String XML_ATTR_ENABLED_BY_DEFAULT = "enabled-by-default";

    private PermissionGroupConfig group;
    private PermissionDisplayConfig display;
    private boolean defaultValue = false;

    /*
     * Constructor
     * @param xmlPermissionNode The permission DOM node
     * @exception UnrecognizedNodeException
     */
    PermissionConfig(Node xmlPermissionNode) throws UnrecognizedNodeException {
        Element xmlPermissionEle = (Element) xmlPermissionNode;
        defaultValue = false;
        // getElementsByTagName searches all descendants, not only direct children. Only the first
        // match in document order is used, and any later group elements are ignored.
        NodeList groupList = xmlPermissionEle.getElementsByTagName(XML_ELE_GROUP);
        if(groupList.getLength() > 0){
            group = new PermissionGroupConfig(groupList.item(0));
        }else{
            // Group is checked before display-name, so a permission missing both reports the
            // missing group.
            throw new UnrecognizedNodeException("permission doesn't have the " + XML_ELE_GROUP + " element in the xml.");
        }
        // Like group, only the first display-name descendant is used, and it is required.
        NodeList displayNameList = xmlPermissionEle.getElementsByTagName(XML_ELE_DISPLAY_NAME);
        if(displayNameList.getLength() > 0){
            display = new PermissionDisplayConfig(displayNameList.item(0));
        }else{
            throw new UnrecognizedNodeException("permission doesn't have the " + XML_ELE_DISPLAY_NAME + " element in the xml.");
        }
    }

    /*************************
     * Public Methods        *
     *************************/

    /**
     * returns the group configuration for the permission
     * @return PermissionGroupConfig
     */
    public PermissionGroupConfig getGroupConfig() {
        return group;
    }

    /**
     * <p>returns the display name for the permission</p>
     * @return PermissionDisplayConfig
     */
    public PermissionDisplayConfig getDisplayConfig() {
        return display;
    }

    /**
     * is the permission enabled by default
     * @return boolean
     */
    public boolean getDefaultValue() {
        return defaultValue;
    }

}
