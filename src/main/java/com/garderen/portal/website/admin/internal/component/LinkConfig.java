package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.WindowState;
import com.garderen.portal.website.admin.internal.control.WindowStateImpl;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configures the information displayed within links.
 */
public class LinkConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String XML_ELE_WINDOW_STATE = "window-state";
    
    public static final String XML_ATTR_WINDOW_NAME = "window-name";
    public static final String XML_ATTR_FRAME_NAME = "frame-name";
    public static final String XML_ATTR_WIDTH = "width";
    public static final String XML_ATTR_HEIGHT = "height";
    public static final String XML_ATTR_CHROME_SPEC = "chrome-spec";
    public static final String XML_ATTR_IS_DETACHED = "is-detached";
    public static final String XML_ATTR_COMPONENT_ID = "component-id";
    public static final String XML_ATTR_DISPLAY_ID = "display-id";
    public static final String XML_ATTR_URL = "url";    
    
    /** 
     * The internal link type.
     */
    public static final int TYPE_INTERNAL = 0;
    
    /** 
     * The external link type.
     */
    public static final int TYPE_EXTERNAL = 1;
    
    /**
     * This is only the initial value. The constructor always overwrites it or throws.
     */
    private int type = TYPE_INTERNAL;
    private String componentUID = null;
    private String displayID = null;
    private String url = null; 
    private WindowState windowState = null;
    
    /**
     * linkType decides which attribute is required: component-id for internal links, url for
     * external ones. Any other value throws IllegalArgumentException instead of
     * UnrecognizedNodeException.
     */
    LinkConfig(Node xmlLinkNode, int linkType) throws UnrecognizedNodeException {
        
        Element xmlLinkEle = (Element)xmlLinkNode;
        if (linkType == TYPE_INTERNAL) {
            
            type = TYPE_INTERNAL;
            // DOM getAttribute returns an empty string for an absent attribute, so an empty value
            // counts as missing.
            componentUID = xmlLinkEle.getAttribute(XML_ATTR_COMPONENT_ID);
            if (StringUtils.isEmpty(componentUID)) {
                
                throw new UnrecognizedNodeException("internal-link doesn't have the " 
                    + XML_ATTR_COMPONENT_ID + " attribute in the xml.");
            }
            displayID = xmlLinkEle.getAttribute(XML_ATTR_DISPLAY_ID);
            // An absent display-id comes back as "" and is stored as null, so callers only need to
            // test for null.
            if (displayID != null && displayID.length() == 0)
                displayID = null;
        } else if (linkType == TYPE_EXTERNAL) {
            
            type = TYPE_EXTERNAL;
            url = xmlLinkEle.getAttribute(XML_ATTR_URL);
            if (StringUtils.isEmpty(url)) {
                
                throw new UnrecognizedNodeException("external-link doesn't have the " 
                    + XML_ATTR_URL + " attribute in the xml.");
            } 
        } else {
            
            throw new IllegalArgumentException("linkType " + linkType
                + " is invalid. valid links types are LinkConfig.TYPE_INTERNAL and LinkConfig.LINK_EXTERNAL.");    
        }
        
        Element xmlWsEle = null;
        NodeList nodes = xmlLinkEle.getChildNodes(); 
        // Only the first direct child named window-state is used, and any later ones are ignored.
        for (int i = 0; i < nodes.getLength() && xmlWsEle == null; i++) {
            
            Node node = nodes.item(i);
            if (node.getNodeName().equals(XML_ELE_WINDOW_STATE)) {

                xmlWsEle = (Element)node;
            }
        }
        if (xmlWsEle != null) {
            
            String windowName = xmlWsEle.getAttribute(XML_ATTR_WINDOW_NAME);
            String frameName = xmlWsEle.getAttribute(XML_ATTR_FRAME_NAME);
            // A missing or non-numeric size uses the fallback of 0 passed here.
            int width = StringUtils.parseInt(xmlWsEle.getAttribute(XML_ATTR_WIDTH), 0);
            int height = StringUtils.parseInt(xmlWsEle.getAttribute(XML_ATTR_HEIGHT), 0);
            String chromeSpec = xmlWsEle.getAttribute(XML_ATTR_CHROME_SPEC);
            // Only "true", in any letter case, gives true. An absent attribute gives false.
            boolean isDetached = Boolean.valueOf(xmlWsEle.getAttribute(XML_ATTR_IS_DETACHED)).booleanValue();
            if (isDetached) {
                
                if (StringUtils.isEmptyIgnoreWhitespace(windowName)) {
                    
                    throw new UnrecognizedNodeException(XML_ELE_WINDOW_STATE + " must have a value for "
                        + XML_ATTR_WINDOW_NAME + " if " + XML_ATTR_IS_DETACHED + " is set to true.");
                }
                // Non-detached windows accept 0 for width and height, but detached windows need at
                // least 1 for each.
                if (width < 1 || height < 1) {
                    
                    throw new UnrecognizedNodeException(XML_ELE_WINDOW_STATE
                        + " must have values greater than 0 for " + XML_ATTR_WIDTH + " and " 
                        + XML_ATTR_HEIGHT + " if " + XML_ATTR_IS_DETACHED + " is set to true.");
                }
            }
            // windowState stays null when the link has no window-state element.
            windowState = new WindowStateImpl(windowName, frameName, width, height, chromeSpec, isDetached);
        } 
    }

    /**
     * Returns the type of this link. Valid values are {@link #TYPE_INTERNAL} or {@link #TYPE_EXTERNAL}.
     */
    public int getType() {
        
        return type;
    }
    
    /**
     * Returns the component UID.
     * <br>
     * <i>Note:</i> this method will be return null for external links.
     * 
     * @return component UID
     */
    public String getComponentUID() {
        
        return componentUID;
    }
    
    /**
     * Returns the display ID.
     * <br>
     * <i>Note:</i> this method will be return null for external links.
     * 
     * @return display ID
     */
    public String getDisplayID() {
        
        return displayID;
    }
    
    /**
     * Returns the URL the link points to.
     * <br>
     * <i>Note:</i> this method will be return null for internal links.
     * 
     * @return URL
     */
    public String getURL() {
        
        return url;
    }
    
	/**
	 * Returns a {@code WindowState} object that contains all the data associated
	 * with the link's window state.
	 * @return {@code WindowState} object. If no window state is defined in configuration,
	 *                            this will be null.
	 */
	public WindowState getWindowState() {
    	
		return windowState;
    }
}
