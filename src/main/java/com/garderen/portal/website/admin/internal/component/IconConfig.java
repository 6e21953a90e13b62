/*
 * Reads an icon element from deployment XML: the path and title are required and checked first; an
 * empty or absent i18n-key becomes null; and is-system-file-asset is parsed as a boolean. Missing
 * required values raise UnrecognizedNodeException.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IconConfig implements Serializable
{
    private static final long serialVersionUID = 1L;
    public static final String XML_ATTR_PATH = "path";
    public static final String XML_ATTR_TITLE = "title";
    public static final String XML_ATTR_I18N_KEY = "i18n-key";
    public static final String XML_ATTR_IS_SYSTEM_FILE_ASSET = "is-system-file-asset";
    
    private String  path;
    private String  title;
    private String  i18nKey;
    private boolean isSystemFileAsset;
    
    IconConfig(Node node) throws UnrecognizedNodeException
    {
        Element element = (Element)node;
     
        path = element.getAttribute(XML_ATTR_PATH);
        if (StringUtils.isEmpty(path))
        {
            throw new UnrecognizedNodeException("icon must define the path attribute.");
        }

        title = element.getAttribute(XML_ATTR_TITLE);
        if (StringUtils.isEmpty(title))
        {
            throw new UnrecognizedNodeException("icon must define the title attribute.");
        }
        
        i18nKey = element.getAttribute(XML_ATTR_I18N_KEY);
        if( (i18nKey != null) && (i18nKey.length() == 0) )
        {
          i18nKey = null;
        }
        
        // Boolean.valueOf is true only for "true", ignoring case. An absent attribute reads as ""
        // and so gives false, as does "yes" or "1".
        isSystemFileAsset = Boolean.valueOf(element.getAttribute(XML_ATTR_IS_SYSTEM_FILE_ASSET)).booleanValue();
    }
    
    public String getPath()
    {
        return path;
    }

    public String getTitle()
    {
        return title;
    }
    
    public String getI18nKey()
    {
        return i18nKey;
    }
    
    public boolean isSystemFileAsset()
    {
        return isSystemFileAsset;
    }
}
