/*
 * Reads a display element from deployment XML into four class and ID names. The id and class
 * attributes are required, and a missing or empty one raises UnrecognizedNodeException. The
 * helperclass and stateclass attributes are optional, and an empty value becomes null, so callers
 * test for null only.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DisplayConfig implements Serializable
{
    private static final long serialVersionUID = 1L;
    public static final String XML_ATTR_ID = "id";
    public static final String XML_ATTR_CLASS = "class";
    public static final String XML_ATTR_HELPER_CLASS = "helperclass";
    public static final String XML_ATTR_STATE_CLASS = "stateclass";
    
    private String id;
    private String displayClass;
    private String helperClass;
    private String stateClass;
    
    /**
     * The node must be an Element, or the cast throws ClassCastException. DOM getAttribute returns
     * "" for an absent attribute, so absent and empty values are treated the same.
     */
    DisplayConfig(Node xmlDisplayNode) throws UnrecognizedNodeException
    {
        Element xmlDisplayEle = (Element)xmlDisplayNode;
                
        id = xmlDisplayEle.getAttribute(XML_ATTR_ID);
        if (StringUtils.isEmpty(id))
        {
            throw new UnrecognizedNodeException("display doesn't have the id attribute in the xml.");
        }
        
        displayClass = xmlDisplayEle.getAttribute(XML_ATTR_CLASS);
        if (StringUtils.isEmpty(displayClass))
        {
            throw new UnrecognizedNodeException("display doesn't have the class attribute in the xml.");
        }

        helperClass = xmlDisplayEle.getAttribute(XML_ATTR_HELPER_CLASS);
        // An absent helperclass attribute reads as "" and is turned into null here; stateclass is
        // handled the same way below.
        if( (helperClass != null) && (helperClass.length() == 0) )
        {
          helperClass = null;
        }
        
        stateClass = xmlDisplayEle.getAttribute(XML_ATTR_STATE_CLASS);
        if( (stateClass != null) && (stateClass.length() == 0) )
        {
          stateClass = null;
        }
    }

    public String getID()
    {
        return id;
    }

    public String getDisplayClassName()
    {
        return displayClass;
    }

    public String getHelperClassName()
    {
        return helperClass;
    }

    public String getStateClassName()
    {
        return stateClass;
    }
}
