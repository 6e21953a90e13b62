/*
 * Reads a display-ref element from deployment XML. It requires non-empty id, component-id and
 * display-id attributes, and throws UnrecognizedNodeException at the first one that is missing or
 * empty. None of the attributes is optional, so each getter returns a non-empty string once
 * construction succeeds.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DisplayRefConfig implements Serializable
{
    private static final long serialVersionUID = 1L;
    public static final String XML_ATTR_ID = "id";
    public static final String XML_ATTR_COMPONENT_ID = "component-id";
    public static final String XML_ATTR_DISPLAY_ID = "display-id";
    
    private String id;
    private String componentID;
    private String displayID;
    
    /**
     * Checks run in order id, component-id, display-id, so the exception message names only the
     * first attribute that is missing.
     */
    DisplayRefConfig(Node xmlDisplayNode) throws UnrecognizedNodeException
    {
        Element xmlDisplayEle = (Element)xmlDisplayNode;
                
        id = xmlDisplayEle.getAttribute(XML_ATTR_ID);
        if (StringUtils.isEmpty(id))
        {
            throw new UnrecognizedNodeException("display-ref must have an id attribute value.");
        }
        
        componentID = xmlDisplayEle.getAttribute(XML_ATTR_COMPONENT_ID);
        if (StringUtils.isEmpty(componentID))
        {
            throw new UnrecognizedNodeException("display-ref must have a component-id attribute value.");
        }

        displayID = xmlDisplayEle.getAttribute(XML_ATTR_DISPLAY_ID);
        if (StringUtils.isEmpty(displayID))
        {
            throw new UnrecognizedNodeException("display-ref must have a display-id attribute value.");
        }
    }

    public String getID()
    {
        return id;
    }

    public String getComponentID()
    {
        return componentID;
    }

    public String getDisplayID()
    {
        return displayID;
    }
}
