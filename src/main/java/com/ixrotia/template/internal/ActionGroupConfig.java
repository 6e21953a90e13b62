/*
 * Extends ActionConfig with a group id and an isStyle flag that chooses between two element forms.
 * A "group" element carries an id and holds actions, while a "group-reference" carries only a
 * group-id. The element constructor reads the group or reference itself. The three-argument
 * constructor reads an action inside an already known group. getGroupElementForXMLNode writes the
 * group element, placing the action under it for non-style groups.
 */
package com.ixrotia.template.internal;

/** This class represents the group/action configuration and its XML form.
 */
public class ActionGroupConfig extends com.ixrotia.template.internal.ActionConfig {
  public static final String XML_ELE_GROUP_REF = "group-reference";
  public static final String XML_ELE_GROUP     = "group";

  /**
   * Hides the inherited constant of the same name and value.
   */
  public static final String XML_ATTR_ID       = "id";
  public static final String XML_ATTR_GROUP_ID = "group-id";

  public static final String RESERVED_VALUE_INHERIT_ALL = "INHERIT_ALL";
  public static final String RESERVED_VALUE_NULL        = "-";
/**
* Group ID, or null if there is none.
*/
private String group_id = null;
/**
* Determines whether this is a group or a group reference.
*/
private boolean isStyle = false;
/**
 * For serialization
 */
  private static final long serialVersionUID = 1L;

  /**
   * group ID can be null,
   * group ID can also be "-" to represent null
   */
  public ActionGroupConfig(String groupName, String actionID, int actionType, String classname, boolean isStyle) {
    super(actionID, actionType, classname);
    // Both null and "-" leave group_id null. For example, groupName "-" stores no group.
    if( groupName != null && !RESERVED_VALUE_NULL.equals(groupName) ) {
        group_id = groupName;
    }
    this.isStyle = isStyle;
  }

  /**
   * Reads only the group or reference element. The action fields stay null through the implicit
   * no-argument super call. The isStyle argument must match the tag, or the constructor throws.
   */
  ActionGroupConfig(org.w3c.dom.Node xmlGroupNode, boolean isStyle) throws com.ixrotia.deployment.UnrecognizedNodeException {
    org.w3c.dom.Element xmlGroupEle = (org.w3c.dom.Element)xmlGroupNode;

    if(!isStyle && XML_ELE_GROUP.equals(xmlGroupEle.getTagName())) {
      // isStyle is assigned before verifyID so that its error messages name the right element and
      // attribute.
      this.isStyle = false;

      group_id = xmlGroupEle.getAttribute(XML_ATTR_ID);
      verifyID(group_id);
    }else if( isStyle && XML_ELE_GROUP_REF.equals(xmlGroupEle.getTagName()) ) {
      this.isStyle = true;

      group_id = xmlGroupEle.getAttribute(XML_ATTR_GROUP_ID);
      verifyID(group_id);
    }else {
      throw new com.ixrotia.deployment.UnrecognizedNodeException(XML_ELE_GROUP + " or " + XML_ELE_GROUP_REF + " element doesn't exist in the xml.");
    }
  }

  ActionGroupConfig(String groupID, org.w3c.dom.Node xmlActionNode, boolean isStyle) throws com.ixrotia.deployment.UnrecognizedNodeException {
    super(xmlActionNode);
    // The given group id is stored without verifyID checks.
    group_id = groupID;
    this.isStyle = isStyle;
  }

  /**
   * Uses the same rules as ActionConfig's id check and its acceptChar, with messages that depend
   * on isStyle.
   */
  private void verifyID(String id) throws com.ixrotia.deployment.UnrecognizedNodeException {
    if ( com.garderen.portal.util.StringUtils.isEmpty(id) ) {
      throw new com.ixrotia.deployment.UnrecognizedNodeException((isStyle ? XML_ELE_GROUP_REF : XML_ELE_GROUP) + " doesn't have the " + (isStyle ? XML_ATTR_GROUP_ID : XML_ATTR_ID) + " attribute in the xml."); 
    }
    if( id.length() > 64 ) {
      throw new com.ixrotia.deployment.UnrecognizedNodeException((isStyle ? XML_ELE_GROUP_REF : XML_ELE_GROUP) + " element's id[" + id + "] exceeds 64 chars limit.");
    }
    for(int i = 0; i < id.length(); i++) {
      if( !acceptChar(id.charAt(i)) ) {
        throw new com.ixrotia.deployment.UnrecognizedNodeException((isStyle ? XML_ELE_GROUP_REF : XML_ELE_GROUP) + " element's id[" + id + "] contains unacceptable char[" + id.charAt(i) + "]");
      }
    }
  }

  public String getGroupID() {
    return group_id;
  }

  private org.w3c.dom.Element createDOMGroupElement(org.w3c.dom.Node parentNode) {
    String eleName = ( isStyle ? XML_ELE_GROUP_REF : XML_ELE_GROUP );

    org.w3c.dom.Element domEle = com.ixrotia.dom.DOMUtils.createElement(parentNode.getOwnerDocument(), eleName, null);
    parentNode.appendChild(domEle);
    return domEle;
  }

  // Returns group reference if isStyle, otherwise
  // returns group.
  org.w3c.dom.Element getGroupElementForXMLNode(org.w3c.dom.Node xmlNode) {
    org.w3c.dom.Element xmlGroupEle = (org.w3c.dom.Element)xmlNode;

    // A style config writes only the group-reference with its group-id and never writes its
    // action.
    if (isStyle) {
      // Only write group-reference if there is a group-id.

      if (group_id != null) {
        if(!XML_ELE_GROUP_REF.equals(xmlGroupEle.getTagName())) {
          xmlGroupEle = createDOMGroupElement(xmlNode);
        }
        xmlGroupEle.setAttribute(XML_ATTR_GROUP_ID, group_id);
      }
    } else {
      if(group_id != null) {
        if(XML_ELE_GROUP.equals(xmlGroupEle.getTagName())) {
            String grpID = xmlGroupEle.getAttribute(XML_ATTR_ID);
            if (!com.garderen.portal.util.StringUtils.isEmpty(grpID))
            {
                // When xmlNode is a group with another id, a new group is appended to xmlNode's
                // parent instead. For example, xmlNode <group id="a"> with group_id "b" gets a
                // sibling <group id="b">, and the action goes there.
                if (!group_id.equals(grpID))
                {
                    // Asked to put action with different group id
                    xmlGroupEle = createDOMGroupElement(xmlNode.getParentNode());
                }
            }

        }else {
          xmlGroupEle = createDOMGroupElement(xmlNode);
        }
        xmlGroupEle.setAttribute(XML_ATTR_ID, group_id);
      }

      // With no group id, the action is written into xmlNode itself.
      if(getActionID() != null) {
        super.toXMLNode(xmlGroupEle); //call ActionConfig
      }

    }
 
    // The caller gets null whenever there is no group id, even though an action may already have
    // been written into xmlNode.
    if (group_id == null) xmlGroupEle = null;
    
    return xmlGroupEle;
  }

  // Add this ActionGroupConfig to xmlNode
  void toXMLNode(org.w3c.dom.Node xmlNode) {
    // The returned element is not needed here. Only the side effect on the DOM matters.
    getGroupElementForXMLNode(xmlNode);
  }

public String toString(){
    StringBuffer buf = new StringBuffer();
    buf.append("ActionGroupConfig:\n");
    if ( isStyle){
      buf.append("    group-reference group-id:");
    }else{
      buf.append("    group id:");
    }
    buf.append(group_id).append("\n");
    // Action details are appended only when an action id exists, which is not the case for configs
    // built from a bare group element.
    if ( getActionID() != null ){
      buf.append(super.toString());
    }
    return buf.toString();
}
}
