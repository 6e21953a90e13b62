/*
 * Reads a permission group element into an id, title, i18n key and numeric weight, rejecting the
 * element with UnrecognizedNodeException when any of the three string attributes is absent or
 * empty.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is used to parse the group element of a permission in a
 * component.xml file.
 */
public class PermissionGroupConfig implements Serializable{
    private static final long serialVersionUID = 1;

    public static final String XML_ATTR_WEIGHT = "weight";
    public static final String XML_ATTR_ID = "id";
    public static final String XML_ATTR_TITLE = "title";
    public static final String XML_ATTR_I18N_KEY = "i18n-key";

    private String id;
    private String title;
    private String i18n_key;
    /**
     * Sort weight; stays 0 when the attribute is missing or not a number.
     */
    private float weight = 0f;

    /*
     * Constructor
     * @param xmlGroupNode The group DOM node
     * @exception UnrecognizedNodeException
     */
    PermissionGroupConfig(Node xmlGroupNode) throws UnrecognizedNodeException {
        Element xmlGroupEle = (Element) xmlGroupNode;
        try{
            // A missing weight becomes "0" before parsing, and a value Float.parseFloat rejects,
            // such as "heavy", is caught and also yields 0, so the weight never stops the parse;
            // "2.5" yields 2.5f.
            String weightStr = xmlGroupEle.getAttribute(XML_ATTR_WEIGHT);
            if(StringUtils.isEmpty(weightStr)){
                weightStr = "0";
            }
            weight = Float.parseFloat(weightStr);
        }catch(NumberFormatException nfe){
            weight = 0f;
        }
        // The required attributes are checked in the order id, title, i18n-key, so the exception
        // names only the first one missing; the weight has already been parsed by this point.
        id = xmlGroupEle.getAttribute(XML_ATTR_ID);
        if(StringUtils.isEmpty(id)){
            throw new UnrecognizedNodeException("group doesn't have the " +
                    XML_ATTR_ID + " attribute in the xml.");
        }
        title = xmlGroupEle.getAttribute(XML_ATTR_TITLE);
        if(StringUtils.isEmpty(title)){ 
            throw new UnrecognizedNodeException("group doesn't have the " + 
                    XML_ATTR_TITLE + " attribute in the xml.");
        }
        i18n_key = xmlGroupEle.getAttribute(XML_ATTR_I18N_KEY);
        if (StringUtils.isEmpty(i18n_key)) {
            throw new UnrecognizedNodeException("group doesn't have the " + 
                    XML_ATTR_I18N_KEY + " attribute in the xml.");
        }
    }

    /*************************
     * Public Methods        *
     *************************/

    /**
     * returns the ID
     * @return java.lang.String
     */
    public String getID() {
        return id;
    }

    /**
     * get the title name
     * @return java.lang.String
     */
    public String getTitle() {
        return title;
    }

    /**
     * get the i18n key
     * @return java.lang.String
     */
    public String getI18nKey() {
        return i18n_key;
    }

    /**
     * get the weight
     * @return float
     */
    public float getWeight() {
        // Returned as parsed; no range is enforced, so a negative weight passes through unchanged.
        return weight;
    }

}
