/*
 * Holds the settings of one style: IDs, title, description, primary filename, flags, processing
 * type and, for action-based styles, an ActionsConfig. One constructor fills these from a
 * SQLStyle, using UIDRegistry, TemplateManager and BrandingManager for the system, visible and
 * template-default flags. The other reads them from the attributes of a "style-info" XML element.
 * toXMLNode writes the same attributes back. A processing type of 1 is written as ACTION_BASED and
 * any other value as JSP_BASED. The two ID setters ignore null or empty input, while null title
 * and description become empty strings.
 */
package com.ixrotia.template.internal;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.sqltemplatemanager.SQLActionsWrapper;
import com.ixrotia.template.sqltemplatemanager.SQLStyle;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StyleConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String XML_VAL_TYPE_JSP_BASED    = "JSP_BASED";
    public static final String XML_VAL_TYPE_ACTION_BASED = "ACTION_BASED";

    public static final String XML_ELE_STYLE_INFO            = "style-info";
    public static final String XML_ATTR_ID                   = "id";
    public static final String XML_ATTR_FRIENDLY_ID          = "friendly-id";
    public static final String XML_ATTR_TITLE                = "title";
    public static final String XML_ATTR_DESCRIPTION          = "description";
    public static final String XML_ATTR_IS_SYSTEM            = "is-system";
    public static final String XML_ATTR_VISIBLE              = "visible";
    public static final String XML_ATTR_APPLY_HEADER         = "apply-template-header";
    public static final String XML_ATTR_PRIMARY_FILENAME     = "primary-filename";
    public static final String XML_ATTR_TEMPLATE_DEFAULT     = "template-default";
    public static final String XML_ATTR_TEMPLATE_UID         = "template-uid";
    public static final String XML_ATTR_PROCESSING_TYPE      = "processing-type";


    private String  styleUID         = null;
    private String  templateUID      = null;
    private String  friendlyID       = null;
    private String  title            = null;
    private String  description      = null;
    private String  primaryFilename  = null;
    private boolean system           = false;
    private boolean visible          = true;
    private boolean templateDefault  = false;
    private boolean applyHeader      = true;
    /**
     * Stays null for a JSP-based style built from SQLStyle. The XML constructor still fills it
     * whenever an actions element is present, whatever the processing type.
     */
    private ActionsConfig actionsConfig = null;
    // 0 = JSP based, 1 = action based
    private int processingType = 0;


    //======================= constructors =======================//

    public StyleConfiguration(SQLStyle style) {
        // A null style is rejected up front.
        if (style == null) {
	        throw new IllegalArgumentException("StyleConfiguration: Cannot create StyleConfiguration with null style.");
        } else {
        	styleUID = style.getUID();
        	templateUID = style.getTemplateUID();
            friendlyID = style.getFriendlyID();
            title = style.getTitle();
            description = style.getDescription();
            primaryFilename = style.getPrimaryFilename();
            system = UIDRegistry.getInstance().isSystem(style);
            visible = UIDRegistry.getInstance().isVisible(style);
            Template template = TemplateManager.getInstance().getTemplateByID(templateUID);
            Style defStyle = BrandingManager.getInstance().getSystemPageContentStyle(template, false);
            // Marks the style as the template default when it equals the system page content style
            // BrandingManager returns for this style's template.
            templateDefault = style.equals(defStyle);
            applyHeader = style.applyHeader();
            processingType = style.getProcessingType();
            if (processingType == 1) {
                SQLActionsWrapper actionsWrapper = style.getActionsWrapper();
                // An empty wrapper list gets a fresh empty style-mode ActionsConfig instead of the
                // wrapper's own list.
                if (! actionsWrapper.getActionsList().isEmpty()) {
		    actionsConfig = new ActionsConfig(actionsWrapper, true);
                } else {
		    actionsConfig = new ActionsConfig();
                }
            }
        }
    }

    StyleConfiguration(Node xmlStyleInfoNode, String styleUID, String styleDesc)throws UnrecognizedNodeException {
        Element xmlStyleInfoEle = (Element)xmlStyleInfoNode;
        // When the given element is not style-info, the first style-info descendant in document
        // order is used instead; if there is none, the constructor throws.
        if ((xmlStyleInfoEle == null) || !XML_ELE_STYLE_INFO.equals(xmlStyleInfoEle.getTagName())) {
            if (xmlStyleInfoEle != null) {
                NodeList childList = xmlStyleInfoEle.getElementsByTagName(XML_ELE_STYLE_INFO);
                if (childList.getLength() > 0) {
                    xmlStyleInfoEle = (Element)childList.item(0);
                } else {
                    xmlStyleInfoEle = null;
                }
            }
            if (xmlStyleInfoEle == null) {
                throw new UnrecognizedNodeException(XML_ELE_STYLE_INFO + " element doesn't exist in the xml.");
            }
        }
        //styleUID
        this.styleUID = xmlStyleInfoEle.getAttribute(XML_ATTR_ID);
        // DOM getAttribute returns an empty string for a missing attribute, so the styleUID
        // argument serves as fallback; the constructor throws only when both are empty.
        if (StringUtils.isEmpty(this.styleUID))
            this.styleUID = styleUID;    
        if (StringUtils.isEmpty(this.styleUID))
            throw new UnrecognizedNodeException(XML_ELE_STYLE_INFO + " doesn't have the " + XML_ATTR_ID + " attribute in the xml.");
        //template uid
        templateUID = xmlStyleInfoEle.getAttribute(XML_ATTR_TEMPLATE_UID);
        // A template UID is required and has no fallback.
        if (StringUtils.isEmpty(templateUID))
            throw new UnrecognizedNodeException(XML_ELE_STYLE_INFO + " doesn't have the " + XML_ATTR_TEMPLATE_UID + " attribute in the xml.");
        //title
        title = xmlStyleInfoEle.getAttribute(XML_ATTR_TITLE);
        if (title == null)
            title = "";
        //description
        description = xmlStyleInfoEle.getAttribute(XML_ATTR_DESCRIPTION);
        // The styleDesc argument replaces a missing description, and a null argument finally gives
        // an empty string.
        if (StringUtils.isEmpty(description))
            description = styleDesc;   
        if (description == null)
            description = "";
        //friendlyID
        friendlyID = xmlStyleInfoEle.getAttribute(XML_ATTR_FRIENDLY_ID);
        // A present but empty friendly-id is stored as null rather than an empty string.
        if ((friendlyID != null) && (friendlyID.length() == 0))
            friendlyID = null;
        //system
        if (Boolean.valueOf(xmlStyleInfoEle.getAttribute(XML_ATTR_IS_SYSTEM)))
            system = true;
        //visible
        String visibleAttr = xmlStyleInfoEle.getAttribute(XML_ATTR_VISIBLE);
        // Visible keeps its default of true when the attribute is absent. Boolean.valueOf yields
        // true only for "true" in any case, so a value such as "yes" sets it to false.
        if (!StringUtils.isEmpty(visibleAttr))
            visible = Boolean.valueOf(visibleAttr);
        //templateDefault
        if (Boolean.valueOf(xmlStyleInfoEle.getAttribute(XML_ATTR_TEMPLATE_DEFAULT)))
            templateDefault = true;
        //applyHeader
        String applyHeaderAttr = xmlStyleInfoEle.getAttribute(XML_ATTR_APPLY_HEADER);
        // Apply-header follows the same rule as visible: the default true holds unless the
        // attribute has a value.
        if (!StringUtils.isEmpty(applyHeaderAttr))
            applyHeader = Boolean.valueOf(applyHeaderAttr);
        //primaryFilename
        primaryFilename = xmlStyleInfoEle.getAttribute(XML_ATTR_PRIMARY_FILENAME);
        // An empty primary-filename is stored as null; setPrimaryFilename does the opposite,
        // turning null into an empty string.
        if ((primaryFilename != null) && (primaryFilename.length() == 0))
            primaryFilename = null;
        //processingType
        String typeAttr = xmlStyleInfoEle.getAttribute(XML_ATTR_PROCESSING_TYPE);
        // The match ignores case, so "action_based" selects type 1; an absent or unknown value
        // gives 0.
        if (XML_VAL_TYPE_ACTION_BASED.equalsIgnoreCase(typeAttr)) {
            processingType = 1;
        } else {
            processingType = 0;
        }
        //actions
        NodeList nodeList = xmlStyleInfoEle.getElementsByTagName(ActionsConfig.XML_ELE_ACTIONS);
        // Only the first actions element anywhere under style-info is used, and it is always
        // parsed in style mode.
        if (nodeList.getLength() > 0) {
            actionsConfig = new ActionsConfig(nodeList.item(0), true);
        } else if (processingType == 1) {
            // An action-based style with no actions element gets a single INHERIT_ALL group entry.
            actionsConfig = new ActionsConfig();
	    ActionGroupConfig inheritAllGrp = new ActionGroupConfig("INHERIT_ALL", null, 0, null, true);
            actionsConfig.addActions(inheritAllGrp);
        }
    }

    
    public String getStyleUID() {
        return styleUID;
    }

    /**
     * Null or empty input leaves the current UID unchanged.
     */
    public void setStyleUID(String newStyleUID) {
        if ((newStyleUID != null) && (newStyleUID.length() > 0))
            styleUID = newStyleUID;
    }
	
    public String getTemplateUID() {
        return templateUID;
    }

    /**
     * Null or empty input leaves the current template UID unchanged.
     */
    public void setTemplateUID(String newTemplateUID) {
        if ((newTemplateUID != null) && (newTemplateUID.length() > 0))
            templateUID = newTemplateUID;
    }
	
    public String getFriendlyID() {
        return friendlyID;
    }

    /**
     * Unlike the XML constructor, this stores an empty string as given instead of turning it into
     * null.
     */
    public void setFriendlyID(String newFriendlyID) {
        friendlyID = newFriendlyID;
    }
	
    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        if(newTitle == null)
            title = "";
        else
            title = newTitle;
    }
	
    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        if(newDescription == null)
            description = "";  
        else
            description = newDescription;
    }

    public String getPrimaryFilename() {
        return primaryFilename;
    }
	
    /**
     * Null is stored as an empty string.
     */
    public void setPrimaryFilename(String newName) {
        if (newName != null)
            primaryFilename = newName;
        else
            primaryFilename = "";
    }
	
    public boolean isSystem() {
        return system;
    }
	
    public void setIsSystem(boolean isSystem) {
        system = isSystem;
    }
	
    public boolean isVisible() {
        return visible;
    }
	
    public void setIsVisible(boolean isVisible) {
        visible = isVisible;
    }
	
    public boolean isTemplateDefault() {
        return templateDefault;
    }
	
    public void setIsTemplateDefault(boolean isDefault) {
        templateDefault = isDefault;
    }
	
    public boolean applyHeader() {
        return applyHeader;
    }
	
    public void setApplyHeader(boolean apply) {
        applyHeader = apply;
    }

    public ActionsConfig getActionsConfig() {
        return actionsConfig;
    }

    public int getProcessingType() {
        return processingType;
    }

    /**
     * Any value other than 1 is written out as JSP_BASED by toXMLNode.
     */
    public void setProcessingType(int newType) {
        processingType = newType;
    }

    /**
     * Holds the array reference as passed in; neither toXMLNode nor toString includes it.
     */
    private byte[] validationXmlBytes = null;

    protected void setValidationXmlBytes(byte[] xmlBytes) {
        validationXmlBytes = xmlBytes;
    }

    public byte[] getValidationXmlBytes() {
        return validationXmlBytes;
    }
	
    /**
     * Builds a style-info element in a new document, which can then be passed to toXMLNode.
     */
    public static Node createXMLStyleInfoELementNode() {
        return DOMUtils.createElement(DOMUtils.createDocument(), XML_ELE_STYLE_INFO, null);
    }

    private Element createDOMStyleInfoElement(Node parentNode) {
        Element domEle = DOMUtils.createElement(parentNode.getOwnerDocument(), XML_ELE_STYLE_INFO, null);
        parentNode.appendChild(domEle);
        return domEle;
    }

    /**
     * A null node is ignored. Any node other than style-info gets a new style-info child, and
     * every call overwrites the attributes on the target element.
     */
    public void toXMLNode(Node xmlStyleInfoNode) {
        if (xmlStyleInfoNode == null) {
            return ;
        }
        Element xmlStyleInfoEle = (Element)xmlStyleInfoNode;
        if (!XML_ELE_STYLE_INFO.equals(xmlStyleInfoEle.getTagName())) {
            xmlStyleInfoEle = createDOMStyleInfoElement(xmlStyleInfoNode);
        }

        xmlStyleInfoEle.setAttribute(XML_ATTR_ID, styleUID);
        xmlStyleInfoEle.setAttribute(XML_ATTR_TEMPLATE_UID, templateUID);
        xmlStyleInfoEle.setAttribute(XML_ATTR_FRIENDLY_ID, friendlyID);
        xmlStyleInfoEle.setAttribute(XML_ATTR_TITLE, title);
        xmlStyleInfoEle.setAttribute(XML_ATTR_DESCRIPTION, description);
        xmlStyleInfoEle.setAttribute(XML_ATTR_PRIMARY_FILENAME, primaryFilename);
        xmlStyleInfoEle.setAttribute(XML_ATTR_IS_SYSTEM, String.valueOf(system));
        xmlStyleInfoEle.setAttribute(XML_ATTR_VISIBLE, String.valueOf(visible));
        xmlStyleInfoEle.setAttribute(XML_ATTR_TEMPLATE_DEFAULT, String.valueOf(templateDefault));
        xmlStyleInfoEle.setAttribute(XML_ATTR_APPLY_HEADER, String.valueOf(applyHeader));
        // Actions are written only for type 1, so actions read from XML on a JSP-based style are
        // not written back.
        if (processingType == 1) {
            xmlStyleInfoEle.setAttribute(XML_ATTR_PROCESSING_TYPE, String.valueOf(XML_VAL_TYPE_ACTION_BASED));
            if (actionsConfig != null) {
                actionsConfig.toXMLNode(xmlStyleInfoEle);
            }
        } else {
            xmlStyleInfoEle.setAttribute(XML_ATTR_PROCESSING_TYPE, String.valueOf(XML_VAL_TYPE_JSP_BASED));
        }
    }   

    /**
     * Appends the actions section only when actionsConfig is set.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("StyleConfiguration:\n");
        buf.append("    styleUID:").append(styleUID).append("\n");
        buf.append("    templateUID:").append(templateUID).append("\n");
        buf.append("    friendlyID:").append(friendlyID).append("\n");
        buf.append("    title:").append(title).append("\n");
        buf.append("    description:").append(description).append("\n");
        buf.append("    primaryFilename:").append(primaryFilename).append("\n");
        buf.append("    system:").append(system).append("\n");
        buf.append("    visible:").append(visible).append("\n");
        buf.append("    templateDefault:").append(templateDefault).append("\n");
        buf.append("    applyHeader:").append(applyHeader).append("\n");
        buf.append("    processingType:").append(processingType).append("\n");
        if (actionsConfig != null) {
            buf.append(actionsConfig.toString());
        }
        return buf.toString();
    }
}
