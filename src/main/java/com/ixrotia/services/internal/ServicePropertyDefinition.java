/*
 * Extends the shared property definition with a required service-type child, whose text is kept as
 * the type ID. The constructor lets the superclass parse the common parts of the node and then
 * reads service-type. addAsElement mirrors this: the superclass builds the element and
 * service-type is appended to it. defaultValidate accepts only ServiceProperty instances.
 */
package com.ixrotia.services.internal;

import com.ixrotia.common.StringUtils;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.services.Property;
import com.ixrotia.services.ServiceProperty;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ServicePropertyDefinition extends PropertyDefinition
{
  private static final long serialVersionUID = 1L;
  static final String E_SERVICE_PROPERTY = "service-property-definition";
  private static final String E_TYPE = "service-type";
  private String typeID;

  private ServicePropertyDefinition()
  {
  }

  ServicePropertyDefinition(Node def) throws UnrecognizedNodeException {
    super(def);

    Node typeNode = DOMUtils.getChild(def, "service-type");
    if (typeNode != null)
    {
      this.typeID = DOMUtils.getContents(typeNode);
      // An empty service-type aborts construction just as a missing one does, but with the
      // no-content message.
      if (StringUtils.isEmpty(this.typeID))
        throwMissingNodeContentException("service-type");
    }
    else
    {
      throwMissingNodeException("service-type");
    }
  }

  private static void throwMissingNodeException(String node) throws UnrecognizedNodeException
  {
    throw new UnrecognizedNodeException(node + " node missing from " + "service-property-definition" + " element.");
  }

  private static void throwMissingNodeContentException(String node) throws UnrecognizedNodeException
  {
    throw new UnrecognizedNodeException(node + " node has no content from within " + "service-property-definition" + " element.");
  }

  protected void addAsElement(Node parent)
  {
    // The superclass creates the element under this name and returns it, so service-type ends up
    // after the inherited children.
    Element el = super.addAsElement(parent, "service-property-definition");
    Document doc = DOMUtils.getOwnerDocument(parent);
    Element typeNode = doc.createElement("service-type");
    el.appendChild(typeNode);
    Text text = doc.createTextNode(this.typeID);
    typeNode.appendChild(text);
  }

  public String getTypeID() {
    return this.typeID;
  }

  public void setTypeID(String typeID) {
    this.typeID = typeID;
  }

  /**
   * Only the property's class is checked, and the three ID arguments are not used. A match clears
   * any earlier error reason. Anything else gets a fixed English message and a false result.
   */
  protected boolean defaultValidate(Property prop, String instanceID, String serviceTypeID, String instanceDefID)
  {
    if ((prop instanceof ServiceProperty))
    {
      prop.setErrorReason(null);
      return true;
    }

    prop.setErrorReason(new FormattableString("Must be a service property.", Locale.US));

    return false;
  }
}
