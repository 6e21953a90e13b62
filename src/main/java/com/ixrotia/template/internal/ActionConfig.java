/*
 * Holds one action configuration (an id, a numeric type and a class name) and converts it to and
 * from an "action" XML element. The package-private constructor parses and validates such an
 * element, throwing UnrecognizedNodeException for a bad id, an unknown type or a missing class.
 * toXMLNode writes the same fields back, mapping type 0 to PROCESS and 1 to PRE_DISPLAY.
 */
package com.ixrotia.template.internal;

 /** This class represents a process/pre-display action configuration and its XML form.
 */
public class ActionConfig implements java.io.Serializable {
   public static final String XML_ELE_ACTION = "action";
   public static final String XML_ELE_CLASS  = "class";

   public static final String XML_ATTR_ID    = "id";
   public static final String XML_ATTR_TYPE  = "type";
   /**
    * Type values are matched case-insensitively when read, so "process" is accepted, but they are
    * always written in upper case.
    */
   public static final String RESERVED_VALUE_TYPE_PROCESS     = "PROCESS";
   public static final String RESERVED_VALUE_TYPE_PRE_DISPLAY = "PRE_DISPLAY";

  protected String actionID          = null;
  protected String className         = null;
  // 0 = process time, 1 = pre-display time
  protected int type         = 0;
  /**
   * For serialization.
   */
  private static final long serialVersionUID = 1L;

/**
 * Leaves the id and class name null and the type 0.
 */
protected ActionConfig() {
    super();
}

  /**
   * Does no validation: any id, class name or int type is stored, and toXMLNode writes a type
   * other than 0 or 1 as "UNKNOWN_TYPE".
   */
  public ActionConfig(String actionID, int actionType, String classname) {
    this.actionID = actionID;
    type = actionType;
    className = classname;
  }

  /**
   * The node is cast to Element, so any other node type raises ClassCastException before the tag
   * name is checked.
   */
  ActionConfig(org.w3c.dom.Node xmlActionNode) throws com.ixrotia.deployment.UnrecognizedNodeException {
    org.w3c.dom.Element xmlActionEle = (org.w3c.dom.Element)xmlActionNode;
    if(XML_ELE_ACTION.equals(xmlActionEle.getTagName())) {
      actionID = xmlActionEle.getAttribute(XML_ATTR_ID);
      // The id is checked before the type, so an element with both a bad id and a bad type reports
      // the id error.
      verifyID(actionID);
      String actionType = xmlActionEle.getAttribute(XML_ATTR_TYPE);
      if ( com.garderen.portal.util.StringUtils.isEmpty(actionType) ) {
        throw new com.ixrotia.deployment.UnrecognizedNodeException("action doesn't have the " + XML_ATTR_TYPE + " attribute in the xml.");
      }
      if (actionType.equalsIgnoreCase(RESERVED_VALUE_TYPE_PROCESS) ){
        type = 0;
      }else if ( actionType.equalsIgnoreCase( RESERVED_VALUE_TYPE_PRE_DISPLAY) ) {
        type = 1;
      }else{
        throw new com.ixrotia.deployment.UnrecognizedNodeException("action contains unrecognizing type["+actionType+"], not types[PROCESS,PRE_DISPLAY]");
      }
      // get the class name
      org.w3c.dom.NodeList childList = xmlActionEle.getChildNodes();
      boolean found = false;
      // Stops at the first "class" child element whose first child has non-empty text. A "class"
      // element with empty text is passed over, and a later one may still supply the name.
      for(int i=0; !found && i < childList.getLength(); i++) {
        org.w3c.dom.Node classNode = childList.item(i);
        if(classNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && XML_ELE_CLASS.equals(classNode.getNodeName())) {
          org.w3c.dom.Node textNode = classNode.getFirstChild();
          className = (textNode == null) ? null : textNode.getNodeValue();
          if(className != null && className.length() > 0) {
            found = true;
          }
        }
      }
      // Throws when no "class" child element yielded non-empty text.
      if(className == null || className.length() == 0) {
        throw new com.ixrotia.deployment.UnrecognizedNodeException("action contains no class.");
      }
    }else {
      throw new com.ixrotia.deployment.UnrecognizedNodeException("action element doesn't exist in the xml.");
    }
  }

  public String getActionID() {
    return actionID;
  }

  public int getType(){
    return type;
  }

  public String getClassName() {
    return className;
  }


  /**
   * Requires a non-empty id of at most 64 characters, each accepted by acceptChar. For example,
   * "my-action_1" passes, while "my.action" fails at '.'.
   */
  private void verifyID(String id) throws com.ixrotia.deployment.UnrecognizedNodeException {
    if ( com.garderen.portal.util.StringUtils.isEmpty(id) ) {
      throw new com.ixrotia.deployment.UnrecognizedNodeException(XML_ELE_ACTION + " doesn't have the " + XML_ATTR_ID + " attribute in the xml."); 
    }
    if( id.length() > 64 ) {
      throw new com.ixrotia.deployment.UnrecognizedNodeException(XML_ELE_ACTION + " element's id[" + id + "] exceeds 64 chars limit.");
    }
    for(int i = 0; i < id.length(); i++) {
      if( !acceptChar(id.charAt(i)) ) {
        throw new com.ixrotia.deployment.UnrecognizedNodeException(XML_ELE_ACTION + " element's id[" + id + "] contains unacceptable char[" + id.charAt(i) + "]");
      }
    }
  }

  /**
   * Accepts digits 0-9, '-' and '_', plus every code point from 65 to 122. That range covers the
   * letters and also the characters [ \ ] ^ _ ` that lie between 'Z' and 'a'.
   */
  protected boolean acceptChar(char c) {
    int cv = c;
    if( (cv >= 48 && cv <= 57)   // 0-9
         || (cv >= 65 && cv <= 122) // A-z
         || cv == 45 // -
         || cv == 95 // _
    ){
      return true;
    }
    return false;
  }

  /**
   * Creates an "action" element in the parent's owning document and appends it as the parent's
   * last child.
   */
  private org.w3c.dom.Element createDOMActionElement(org.w3c.dom.Node parentNode) {
    org.w3c.dom.Element domEle = com.ixrotia.dom.DOMUtils.createElement(parentNode.getOwnerDocument(), XML_ELE_ACTION, null);
    parentNode.appendChild(domEle);
    return domEle;
  }
  
  // Add this ActionConfig to xmlNode
  void toXMLNode(org.w3c.dom.Node xmlNode) {
    // Accepts either an "action" element, which is filled in place, or any other element, which
    // gets a new "action" child filled instead.
    org.w3c.dom.Element xmlActionEle = (org.w3c.dom.Element)xmlNode;

    if( !XML_ELE_ACTION.equals(xmlActionEle.getTagName()) ) {
      xmlActionEle = createDOMActionElement(xmlNode);
    }

    xmlActionEle.setAttribute(XML_ATTR_ID, actionID);
    if (type == 0)
    {
        xmlActionEle.setAttribute(XML_ATTR_TYPE, RESERVED_VALUE_TYPE_PROCESS);
    } else if (type == 1)
    {
        xmlActionEle.setAttribute(XML_ATTR_TYPE, RESERVED_VALUE_TYPE_PRE_DISPLAY);
    } else // Just to stop some sort of error; should NEVER happen.
    {
        xmlActionEle.setAttribute(XML_ATTR_TYPE, "UNKNOWN_TYPE");
    }
    // A class child is only added when className is set. Existing "class" children are not
    // removed, so writing twice into the same action element adds a second one.
    if(className != null) {
      org.w3c.dom.Element element = com.ixrotia.dom.DOMUtils.createElement(xmlActionEle.getOwnerDocument(), XML_ELE_CLASS, className);
      xmlActionEle.appendChild(element);
    }

  }

  /**
   * Produces a multi-line dump of the three fields, with the type shown as its number.
   */
  public String toString(){
    StringBuffer buf = new StringBuffer();
    buf.append("ActionConfig:\n");
    buf.append("    actionID:").append(actionID).append("\n");
    buf.append("    type:").append(type).append("\n");
    buf.append("    className:").append(className).append("\n");
    return buf.toString();
  }
}
