/*
 * Reads a service-type-definition XML element into a serializable object and can write it back out
 * as an element. The constructor checks the node name and reads an optional
 * deploy-if-highest-version attribute. It requires short-type-id, locale-key and
 * interface-class-name to have non-empty text, and keeps diaglet-class-name only when it has text.
 * The first failed requirement throws UnrecognizedNodeException and stops parsing. Identity and
 * version come from a DescriptorID passed in through setDetails after parsing, and the ID and
 * version accessors read it.
 */
package com.ixrotia.services.internal;

import com.ixrotia.common.StringUtils;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiceTypeDefinition
  implements Serializable, LocalizationAware
{
  private static final long serialVersionUID = 1L;
  static final String E_TYPE_DEF = "service-type-definition";
  private static final String A_DEPLOY_IF_HIGHEST_VERSION = "deploy-if-highest-version";
  private static final String E_SHORT_TYPE_ID = "short-type-id";
  private static final String E_LOCALE_KEY = "locale-key";
  private static final String E_DIAGLET = "diaglet-class-name";
  private static final String E_INTERFACE = "interface-class-name";
  public static final String I18N_TITLE_KEY = "title";
  public static final String I18N_DESCRIPTION_KEY = "description";
  private String shortServiceTypeID;
  private String localeResourceKey;
  private String diagletClassName;
  private String interfaceClassName;
  /**
   * False unless the attribute is present and parses as true.
   */
  private boolean deployIfHighestVersion;
  /**
   * Transient, like archiveID, so after deserialization both are null until setDetails is called
   * again.
   */
  private transient DescriptorID descriptorID;
  private transient String archiveID;

  private ServiceTypeDefinition()
  {
  }

  ServiceTypeDefinition(Node def) throws UnrecognizedNodeException {
    Node n = null;
    // A null node, or one named anything else, fails before any child lookup.
    if ((def == null) || (!def.getNodeName().equals("service-type-definition")))
    {
      throwMissingNodeException("service-type-definition");
    }

    String autoDeploy = DOMUtils.getAttribute(def, "deploy-if-highest-version");
    // Boolean.valueOf ignores case: "True" sets the flag, while "1" or "yes" leave it false.
    if (!StringUtils.isEmpty(autoDeploy))
      this.deployIfHighestVersion = Boolean.valueOf(autoDeploy).booleanValue();

    n = DOMUtils.getChild(def, "short-type-id");
    if (n != null)
    {
      this.shortServiceTypeID = DOMUtils.getContents(n);
      if (StringUtils.isEmpty(this.shortServiceTypeID))
        throwMissingNodeContentException("short-type-id");
    }
    else {
      // The helper always throws, so construction stops at the first missing required child in the
      // order short-type-id, locale-key, interface-class-name.
      throwMissingNodeException("short-type-id");
    }

    n = DOMUtils.getChild(def, "locale-key");
    if (n != null)
    {
      this.localeResourceKey = DOMUtils.getContents(n);
      if (StringUtils.isEmpty(this.localeResourceKey)) {
        throwMissingNodeContentException("locale-key");
      }
    }
    else {
      throwMissingNodeException("locale-key");
    }
    n = DOMUtils.getChild(def, "interface-class-name");
    if (n != null)
    {
      this.interfaceClassName = DOMUtils.getContents(n);
      if (StringUtils.isEmpty(this.interfaceClassName))
        throwMissingNodeContentException("interface-class-name");
    }
    else {
      throwMissingNodeException("interface-class-name");
    }

    n = DOMUtils.getChild(def, "diaglet-class-name");
    if (n != null)
    {
      this.diagletClassName = DOMUtils.getContents(n);
      // An empty diaglet name becomes null, so the getter returns null for both absent and empty,
      // and addAsElement skips it.
      if (StringUtils.isEmpty(this.diagletClassName))
        this.diagletClassName = null;
    }
  }

  /**
   * The message names the child and this element, for example "short-type-id node missing from
   * service-type-definition element."
   */
  private static void throwMissingNodeException(String node) throws UnrecognizedNodeException {
    throw new UnrecognizedNodeException(node + " node missing from " + "service-type-definition" + " element.");
  }

  private static void throwMissingNodeContentException(String node) throws UnrecognizedNodeException {
    throw new UnrecognizedNodeException(node + " node has no content from within " + "service-type-definition" + " element.");
  }

  /**
   * Writes short-type-id, locale-key and interface-class-name in that order, then
   * diaglet-class-name only when it has text. The flag attribute is added only when true, matching
   * the constructor's default of false.
   */
  void addAsElement(Node parent)
  {
    Document doc = DOMUtils.getOwnerDocument(parent);
    Element root = doc.createElement("service-type-definition");
    parent.appendChild(root);
    if (this.deployIfHighestVersion)
      root.setAttribute("deploy-if-highest-version", String.valueOf(this.deployIfHighestVersion));

    Element element = doc.createElement("short-type-id");
    root.appendChild(element);
    element.appendChild(doc.createTextNode(this.shortServiceTypeID));

    element = doc.createElement("locale-key");
    root.appendChild(element);
    element.appendChild(doc.createTextNode(this.localeResourceKey));

    element = doc.createElement("interface-class-name");
    root.appendChild(element);
    element.appendChild(doc.createTextNode(this.interfaceClassName));

    if (!StringUtils.isEmpty(this.diagletClassName))
    {
      element = doc.createElement("diaglet-class-name");
      root.appendChild(element);
      element.appendChild(doc.createTextNode(this.diagletClassName));
    }
  }

  public String getShortServiceTypeID() {
    return this.shortServiceTypeID;
  }
  public String getDiagletClassName() {
    return this.diagletClassName;
  }
  public String getInterfaceClassName() {
    return this.interfaceClassName;
  }
  /**
   * This accessor and the three below read descriptorID, so setDetails must have been called
   * first.
   */
  public String getID() {
    return this.descriptorID.getComponentID();
  }
  public int getMajorVersion() {
    return this.descriptorID.getMajorVersion();
  }
  public int getMinorVersion() {
    return this.descriptorID.getMinorVersion();
  }
  public String getBuild() {
    return this.descriptorID.getBuild();
  }

  /**
   * Supplies the archive and descriptor identity that the XML element does not contain.
   */
  void setDetails(String archiveID, DescriptorID id) {
    this.archiveID = archiveID;
    this.descriptorID = id;
  }

  public String getArchiveID() {
    return this.archiveID;
  }

  public String getLocaleResourceKey()
  {
    return this.localeResourceKey;
  }

  public boolean isDeployIfHighestVersion()
  {
    return this.deployIfHighestVersion;
  }
}
