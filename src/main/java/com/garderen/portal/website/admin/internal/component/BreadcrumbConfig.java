/*
 * Parses one breadcrumb element of the admin XML into a serializable holder of four strings with
 * read-only getters. The i18n-key and title attributes are required. The component-id and
 * display-id attributes are optional, with an empty value normalised to null.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BreadcrumbConfig
    implements Serializable
{

    /**
     * Casting to Element means a non-element node fails with ClassCastException. DOM getAttribute
     * returns an empty string for an absent attribute, which is why emptiness rather than null is
     * tested. Example: component-id absent and display-id="list" leave componentID null and
     * displayID set, so construction throws; component-id alone is accepted.
     */
    BreadcrumbConfig(Node pXmlTrailNode)
        throws UnrecognizedNodeException
    {
        Element xmlTrailEle = (Element)pXmlTrailNode;
        i18n_key = xmlTrailEle.getAttribute("i18n-key");
        if(StringUtils.isEmpty(i18n_key))
            throw new UnrecognizedNodeException("breadcrumb doesn't have the i18n-key attribute in the xml.");
        title = xmlTrailEle.getAttribute("title");
        if(StringUtils.isEmpty(title))
            throw new UnrecognizedNodeException("breadcrumb doesn't have the title attribute in the xml.");
        componentID = xmlTrailEle.getAttribute("component-id");
        if(componentID != null && componentID.length() == 0)
            componentID = null;
        displayID = xmlTrailEle.getAttribute("display-id");
        if(displayID != null && displayID.length() == 0)
            displayID = null;
        if(componentID == null && displayID != null)
            throw new UnrecognizedNodeException("breadcrumb has a display-id attribute, but no component-id. either both attributes must be defined or neither attribute must be defined.");
        else
            return;
    }

    public String getComponentID()
    {
        return componentID;
    }

    public String getTitle()
    {
        return title;
    }

    public String getI18nKey()
    {
        return i18n_key;
    }

    public String getDisplayID()
    {
        return displayID;
    }

    private static final long serialVersionUID = 1L;
    public static final String XML_ATTR_I18N_KEY = "i18n-key";
    public static final String XML_ATTR_TITLE = "title";
    public static final String XML_ATTR_COMPONENT_ID = "component-id";
    public static final String XML_ATTR_DISPLAY_ID = "display-id";
    private String componentID;
    private String title;
    private String i18n_key;
    private String displayID;
}
