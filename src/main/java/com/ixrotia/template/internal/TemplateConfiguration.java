/*
 * Carries the descriptive settings of one template between an SQLTemplate, a DOM template-info
 * element and callers: ids, title, description, type, header file name, four flags and an optional
 * actions block. The public constructor copies values from an SQLTemplate and asks UIDRegistry for
 * the system and visible flags. The package-level constructor reads the same values from XML and
 * fills gaps with caller defaults. toXMLNode writes them back as attributes. The setters keep
 * title, description and header file name from becoming null, and setTemplateUID and setType
 * ignore the values they reject.
 */
package com.ixrotia.template.internal;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.template.sqltemplatemanager.SQLActionsWrapper;
import com.ixrotia.template.sqltemplatemanager.SQLTemplate;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds template configuration data and reads it from / writes it to XML.
 */
public class TemplateConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The tag name is searched for when reading and created when writing; the XML_ATTR_ constants
     * below name its attributes.
     */
    public static final String XML_ELE_TEMPLATE_INFO = "template-info";

    public static final String XML_ATTR_ID = "id";
    public static final String XML_ATTR_FRIENDLY_ID = "friendly-id";
    public static final String XML_ATTR_TITLE = "title";
    public static final String XML_ATTR_DESCRIPTION = "description";
    public static final String XML_ATTR_TYPE = "type";
    public static final String XML_ATTR_IS_SYSTEM = "is-system";
    public static final String XML_ATTR_SYS_SEC_PAGE_TYPE = "system-secondary-page-type";
    public static final String XML_ATTR_VISIBLE = "visible";
    public static final String XML_ATTR_HEADER_FILENAME = "header-filename";
    public static final String XML_ATTR_ALLOW_GUEST_ACCESS = "allow-guest-access";

    private String templateUID;
    private String friendlyID;
    private String title;
    private String description;
    private String type;
    private String headerFileName;
    /**
     * These defaults matter for the XML constructor: the first two stay false unless their
     * attribute reads "true", and the last two stay true unless their attribute is present and not
     * "true".
     */
    private boolean system = false;
    private boolean systemSecondaryPageType = false;
    private boolean visible = true;
    private boolean guestAccess = true;
    /**
     * Null when there are no actions; toXMLNode and toString then skip it.
     */
    private ActionsConfig actionsConfig;

    public TemplateConfiguration(SQLTemplate template) {
        if (template == null) {
            throw new IllegalArgumentException("TemplateConfiguration: Cannot create TemplateConfiguration with null template.");
        }

        templateUID = template.getUID();
        friendlyID = template.getFriendlyID();
        title = template.getTitle();
        description = template.getDescription();
        type = template.getTemplateType();
        headerFileName = template.getTemplateHeader();
        // system and visible come from UIDRegistry rather than from the template, so they reflect
        // the registry state at construction time.
        system = UIDRegistry.getInstance().isSystem(template);
        systemSecondaryPageType = template.isSystemSecondaryPageType();
        visible = UIDRegistry.getInstance().isVisible(template);
        guestAccess = template.allowsGuestAccess();

        SQLActionsWrapper actionsWrapper = template.getActionsWrapper();
        // An empty actions list leaves actionsConfig null rather than creating an empty config,
        // matching the XML constructor when there is no actions element; a null wrapper would
        // throw NullPointerException here.
        if (!actionsWrapper.getActionsList().isEmpty()) {
            actionsConfig = new ActionsConfig(actionsWrapper, false);
        } else {
            actionsConfig = null;
        }
    }

    /**
     * Creates a new template info object from data retrieved from xml. The node is either the template-info element
     * itself or an element containing one.
     * 
     * @param xmlTemplateInfoNode The DOM node that the new object will be read from.
     * @param templateUID template UID, which will be used to set the templateUID, if the "id" in
     *            xmlTemplateInfoNode is null, or empty.
     * @param templateDesc The default description of the template, which will be used to set the description, if the
     *            "description" in xmlTemplateInfoNode is null, or empty.
     * @throws UnrecognizedNodeException if some of the needed attr values are missing.
     */
    TemplateConfiguration(Node xmlTemplateInfoNode, String templateUID, String templateDesc) throws UnrecognizedNodeException {

        // The cast runs before the null check; a null node passes it and reaches the exception
        // below, but a node that is not an Element throws ClassCastException.
        Element xmlTemplateInfoEle = (Element) xmlTemplateInfoNode;
        if (xmlTemplateInfoEle == null || !XML_ELE_TEMPLATE_INFO.equals(xmlTemplateInfoEle.getTagName())) {
            if (xmlTemplateInfoEle != null) {
                // getElementsByTagName searches all descendants in document order, so the first
                // template-info at any depth is used; for example, a wrapper whose grandchild is
                // template-info is accepted.
                NodeList childList = xmlTemplateInfoEle.getElementsByTagName(XML_ELE_TEMPLATE_INFO);
                if (childList.getLength() > 0) {
                    xmlTemplateInfoEle = (Element) childList.item(0);

                } else {
                    xmlTemplateInfoEle = null;
                }
            }
            if (xmlTemplateInfoEle == null) {
                throw new UnrecognizedNodeException(XML_ELE_TEMPLATE_INFO + " element doesn't exist in the xml.");
            }
        }

        // DOM getAttribute returns an empty string for an absent attribute, so the caller's
        // templateUID serves as the fallback; if both are empty, the element is rejected.
        this.templateUID = xmlTemplateInfoEle.getAttribute(XML_ATTR_ID);
        if (StringUtils.isEmpty(this.templateUID))
            this.templateUID = templateUID;
        if (StringUtils.isEmpty(this.templateUID)) {
            throw new UnrecognizedNodeException(XML_ELE_TEMPLATE_INFO + " doesn't have the " + XML_ATTR_ID + " attribute in the xml.");
        }

        title = xmlTemplateInfoEle.getAttribute(XML_ATTR_TITLE);//attribute has default value "" if not found.
        if (title == null)
            title = "";

        // An empty description falls back to templateDesc, and a null templateDesc then leaves "";
        // for example, no attribute with templateDesc "Main" gives "Main".
        description = xmlTemplateInfoEle.getAttribute(XML_ATTR_DESCRIPTION);//attribute has default value "" if not found.
        if (StringUtils.isEmpty(description))
            description = templateDesc;
        if (description == null)
            description = "";

        // Unlike title, friendly id and type store an empty attribute as null, so getFriendlyID
        // and getType may return null.
        friendlyID = xmlTemplateInfoEle.getAttribute(XML_ATTR_FRIENDLY_ID);
        if (friendlyID != null && friendlyID.length() == 0)
            friendlyID = null;

        type = xmlTemplateInfoEle.getAttribute(XML_ATTR_TYPE);
        if (type != null && type.length() == 0)
            type = null;

        headerFileName = xmlTemplateInfoEle.getAttribute(XML_ATTR_HEADER_FILENAME);
        if (headerFileName == null)
            headerFileName = "";

        String systemAttr = xmlTemplateInfoEle.getAttribute(XML_ATTR_IS_SYSTEM);
        // Boolean.valueOf is true only for "true" ignoring case, so "TRUE" sets the flag, while
        // "yes" or an absent attribute leaves it false.
        if (Boolean.valueOf(systemAttr).booleanValue()) {
            system = true;
        }

        String isSysTypeAttr = xmlTemplateInfoEle.getAttribute(XML_ATTR_SYS_SEC_PAGE_TYPE);
        if (Boolean.valueOf(isSysTypeAttr).booleanValue()) {
            systemSecondaryPageType = true;
        }

        String visibleAttr = xmlTemplateInfoEle.getAttribute(XML_ATTR_VISIBLE);
        // Only a present value other than "true" turns the flag off: an absent attribute keeps
        // true, "false" or "no" gives false, and "True" keeps true.
        if (!StringUtils.isEmpty(visibleAttr) && !Boolean.valueOf(visibleAttr).booleanValue()) {
            visible = false;
        }

        String guestAccessAttr = xmlTemplateInfoEle.getAttribute(XML_ATTR_ALLOW_GUEST_ACCESS);
        // Same rule as visible: only a present value other than "true" denies guest access.
        if (!StringUtils.isEmpty(guestAccessAttr) && !Boolean.valueOf(guestAccessAttr).booleanValue()) {
            guestAccess = false;
        }

        // Takes the first actions element found at any depth below template-info.
        NodeList childList = xmlTemplateInfoEle.getElementsByTagName("actions");
        if (childList.getLength() > 0) {
            actionsConfig = new ActionsConfig(childList.item(0), false);
        } else {
            actionsConfig = null;
        }
    }

    /**
     * Returns the template UID.
     * 
     * @return templateUID
     */
    public String getTemplateUID() {
        return templateUID;
    }

    /**
     * Null or empty values are ignored, so a non-empty UID is never replaced by an empty one.
     */
    public void setTemplateUID(String newUID) {
        if (newUID != null && newUID.length() > 0) {
            this.templateUID = newUID;
        }
    }

    public String getFriendlyID() {
        return friendlyID;
    }

    /**
     * Unlike the other string setters, this one stores null as given.
     */
    public void setFriendlyID(String newFriendlyID) {
        this.friendlyID = newFriendlyID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        if (newTitle == null) {
            title = "";
        } else {
            title = newTitle;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        if (newDescription == null) {
            description = "";
        } else {
            description = newDescription;
        }
    }

    public String getType() {
        return type;
    }

    /**
     * Null is ignored, but an empty string is stored, whereas the XML reader turns an empty type
     * into null.
     */
    public void setType(String newType) {
        if (newType != null) {
            this.type = newType;
        }
    }

    public String getHeaderFileName() {
        return headerFileName;
    }

    public void setHeaderFileName(String newName) {
        if (newName != null) {
            headerFileName = newName;
        } else {
            headerFileName = "";
        }
    }

    public boolean isSystem() {
        return system;
    }

    public void setIsSystem(boolean isSystem) {
        this.system = isSystem;
    }

    public boolean isSystemSecondaryPageType() {
        return systemSecondaryPageType;
    }

    public void setSystemSecondaryPageType(boolean isSysType) {
        systemSecondaryPageType = isSysType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIsVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    public boolean allowsGuestAccess() {
        return guestAccess;
    }

    public void setAllowsGuestAccess(boolean allow) {
        guestAccess = allow;
    }

    public ActionsConfig getActionsConfig() {
        return actionsConfig;
    }

    /**
     * Creates an Node of type Node.ELEMENT(XML_ELE_TEMPLATE_INFO).
     * 
     * @return An template-info element.
     */
    public static Node createXMLTemplateInfoElementNode() {
        // Each call builds a fresh document through DOMUtils.createDocument for the element.
        return DOMUtils.createElement(DOMUtils.createDocument(), XML_ELE_TEMPLATE_INFO, null);
    }

    private Element createDOMTemplateInfoElement(Node parentNode) {
        // The element is created in the parent's owner document, which DOM requires before
        // appendChild can accept it.
        Element domEle = DOMUtils.createElement(parentNode.getOwnerDocument(), XML_ELE_TEMPLATE_INFO, null);
        parentNode.appendChild(domEle);
        return domEle;
    }

    /**
     * Writes this configuration into the given node. If the node is not a "template-info" element, a new
     * "template-info" child element is appended to it and written instead.
     * 
     * @param xmlTemplateInfoNode
     */
    public void toXMLNode(Node xmlTemplateInfoNode) {
        // A null node is ignored rather than raising an error.
        if (xmlTemplateInfoNode == null) {
            return;
        }

        Element xmlTemplateInfoEle = (Element) xmlTemplateInfoNode;
        // For any other element, a new template-info child is appended on every call, so writing
        // twice to the same parent gives two children.
        if (!XML_ELE_TEMPLATE_INFO.equals(xmlTemplateInfoEle.getTagName())) {
            xmlTemplateInfoEle = createDOMTemplateInfoElement(xmlTemplateInfoNode);
        }
        xmlTemplateInfoEle.setAttribute(XML_ATTR_ID, templateUID);
        xmlTemplateInfoEle.setAttribute(XML_ATTR_FRIENDLY_ID, friendlyID);
        xmlTemplateInfoEle.setAttribute(XML_ATTR_TITLE, title);
        xmlTemplateInfoEle.setAttribute(XML_ATTR_DESCRIPTION, description);
        xmlTemplateInfoEle.setAttribute(XML_ATTR_TYPE, type);
        xmlTemplateInfoEle.setAttribute(XML_ATTR_HEADER_FILENAME, headerFileName);
        // Booleans are written as "true" or "false", which the XML constructor reads back to the
        // same values.
        xmlTemplateInfoEle.setAttribute(XML_ATTR_IS_SYSTEM, String.valueOf(system));
        xmlTemplateInfoEle.setAttribute(XML_ATTR_SYS_SEC_PAGE_TYPE, String.valueOf(systemSecondaryPageType));
        xmlTemplateInfoEle.setAttribute(XML_ATTR_VISIBLE, String.valueOf(visible));
        xmlTemplateInfoEle.setAttribute(XML_ATTR_ALLOW_GUEST_ACCESS, String.valueOf(guestAccess));
        if (actionsConfig != null) {
            // Actions are written inside template-info, where the XML constructor's search finds
            // them.
            actionsConfig.toXMLNode(xmlTemplateInfoEle);
        }
    }

    public String toString() {

        // One field per line for debugging, followed by the actions text when actions are present.
        StringBuffer buf = new StringBuffer();

        buf.append("TemplateConfiguration:\n");

        buf.append("    templateUID:").append(templateUID).append("\n");
        buf.append("    friendlyID:").append(friendlyID).append("\n");
        buf.append("    title:").append(title).append("\n");
        buf.append("    description:").append(description).append("\n");
        buf.append("    type:").append(type).append("\n");
        buf.append("    headerFileName:").append(headerFileName).append("\n");

        buf.append("    system:").append(system).append("\n");
        buf.append("    system-secondary-page-type:").append(systemSecondaryPageType).append("\n");
        buf.append("    visible:").append(visible).append("\n");
        buf.append("    guestAccess:").append(guestAccess).append("\n");

        if (actionsConfig != null) {
            buf.append(actionsConfig.toString());
        }

        return buf.toString();
    }

}
