package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is used to parse the display-name element of a permission in a
 * component.xml file.
 */
public class PermissionDisplayConfig implements Serializable {
    private static final long serialVersionUID = 1;

    public static final String XML_ATTR_WEIGHT = "weight";
    public static final String XML_ATTR_TITLE = "title";
    public static final String XML_ATTR_I18N_KEY = "i18n-key";

    private String title;
    private String i18n_key;
    private float weight = 0f;

    /*
     * Constructor
     * @param xmlPermDisplayNode The display-name DOM node
     * @exception UnrecognizedNodeException
     */
   PermissionDisplayConfig(Node xmlPermDisplayNode) throws UnrecognizedNodeException {
      Element xmlPermDisplayEle = (Element) xmlPermDisplayNode;
      // A missing or empty weight becomes 0. An unparseable weight such as "abc" also becomes 0
      // instead of rejecting the element, and it is read before the required attributes are
      // checked.
      try{
         String weightStr = xmlPermDisplayEle.getAttribute(XML_ATTR_WEIGHT);
         if (StringUtils.isEmpty(weightStr)) {
            weightStr = "0";
         }
         weight = Float.parseFloat(weightStr);
      }catch(NumberFormatException nfe){
         weight = 0f;
      }
      // Title and i18n-key are both required and are checked in that order, so the first one
      // missing is the one reported.
      title = xmlPermDisplayEle.getAttribute(XML_ATTR_TITLE);
      if (StringUtils.isEmpty(title)) {
          throw new UnrecognizedNodeException("display-name doesn't have the " + XML_ATTR_TITLE + " attribute in the xml.");
      }
      i18n_key = xmlPermDisplayEle.getAttribute(XML_ATTR_I18N_KEY);
      if (StringUtils.isEmpty(i18n_key)) {
          throw new UnrecognizedNodeException("display-name doesn't have the " + XML_ATTR_I18N_KEY + " attribute in the xml.");
      }
   }

    /*************************
     * Public Methods        *
     *************************/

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
      return weight;
    }

}
