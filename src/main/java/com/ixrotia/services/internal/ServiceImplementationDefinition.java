/*
 * Reads a service-implementation-definition XML element into a serializable object and can write
 * it back out as an equivalent element. The constructor checks the node name, then reads the
 * property set, type version, locale key and implementation class as required children, and three
 * class names as optional ones. It throws UnrecognizedNodeException at the first required child
 * that is absent or empty. Archive and descriptor details do not come from the XML: they arrive
 * later through setDetails, and the ID and version accessors depend on that call. The main method
 * round-trips a file through the constructor and addAsElement.
 */
package com.ixrotia.services.internal;

import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiceImplementationDefinition
  implements Serializable, LocalizationAware
{
  private static final long serialVersionUID = 1L;
  static final String E_IMPL_DEF = "service-implementation-definition";
  private static final String A_DEPLOY_IF_HIGHEST_VERSION = "deploy-if-highest-version";
  private static final String E_TYPE_VERSION = "type-version";
  private static final String E_LOCALE_KEY = "locale-key";
  private static final String E_DIAGLET = "diaglet-class-name";
  private static final String E_CLASS = "implementation-class-name";
  private static final String E_CONF_VALIDATOR = "configuration-validator-class-name";
  private static final String E_CONF_MIGRATOR = "configuration-migrator-class-name";
  public static final String I18N_TITLE_KEY = "title";
  public static final String I18N_DESCRIPTION_KEY = "description";
  private VersionID typeVersionID;
  private String localeResourceKey;
  private String implementationClassName;
  private String diagletClassName;
  private String configurationValidatorClassName;
  private String configurationMigratorClassName;
  private PropertySetDefinition configurationDefinition;
  /**
   * False unless the deploy-if-highest-version attribute is present and parses as true.
   */
  private boolean deployIfHighestVersion;
  /**
   * Transient, like archiveID, so both are null after deserialization until setDetails runs again.
   */
  private transient DescriptorID descriptorID;
  private transient String archiveID;

  ServiceImplementationDefinition(Node def)
    throws UnrecognizedNodeException
  {
    Node n = null;
    // A null node, or one with any other name, is rejected before any child is looked up.
    if ((def == null) || (!def.getNodeName().equals("service-implementation-definition")))
    {
      throwMissingNodeException("service-implementation-definition");
    }

    String autoDeploy = DOMUtils.getAttribute(def, "deploy-if-highest-version");
    // Boolean.valueOf ignores case and gives false for any text but "true", so "TRUE" enables the
    // flag while "yes" leaves it false.
    if (!StringUtils.isEmpty(autoDeploy))
      this.deployIfHighestVersion = Boolean.valueOf(autoDeploy).booleanValue();

    n = DOMUtils.getChild(def, "property-set-definition");
    if (n != null) {
      this.configurationDefinition = new PropertySetDefinition(n);
    }
    else {
      // The helper always throws, so a missing required child ends construction here and the later
      // children are never examined.
      throwMissingNodeException("property-set-definition");
    }

    n = DOMUtils.getChild(def, "type-version");
    if (n != null) {
      this.typeVersionID = new VersionID(n);
    }
    else {
      throwMissingNodeException("type-version");
    }

    n = DOMUtils.getChild(def, "locale-key");
    if (n != null)
    {
      this.localeResourceKey = DOMUtils.getContents(n);
      // A locale-key element that is present but empty gets the no-content message rather than the
      // missing-node one.
      if (StringUtils.isEmpty(this.localeResourceKey)) {
        throwMissingNodeContentException("locale-key");
      }
    }
    else {
      throwMissingNodeException("locale-key");
    }

    n = DOMUtils.getChild(def, "implementation-class-name");
    if (n != null)
    {
      this.implementationClassName = DOMUtils.getContents(n);
      if (StringUtils.isEmpty(this.implementationClassName))
        throwMissingNodeContentException("implementation-class-name");
    }
    else {
      throwMissingNodeException("implementation-class-name");
    }

    n = DOMUtils.getChild(def, "diaglet-class-name");
    if (n != null)
    {
      this.diagletClassName = DOMUtils.getContents(n);
      // An empty optional name is stored as null, so callers see the same null whether the element
      // was absent or empty, and addAsElement leaves it out.
      if (StringUtils.isEmpty(this.diagletClassName))
        this.diagletClassName = null;
    }
    n = DOMUtils.getChild(def, "configuration-validator-class-name");
    if (n != null)
    {
      this.configurationValidatorClassName = DOMUtils.getContents(n);
      if (StringUtils.isEmpty(this.configurationValidatorClassName))
        this.configurationValidatorClassName = null;
    }
    n = DOMUtils.getChild(def, "configuration-migrator-class-name");
    if (n != null)
    {
      this.configurationMigratorClassName = DOMUtils.getContents(n);
      if (StringUtils.isEmpty(this.configurationMigratorClassName))
        this.configurationMigratorClassName = null;
    }
  }

  /**
   * The message names the child and the parent element, for example "locale-key node missing from
   * service-implementation-definition element."
   */
  private static void throwMissingNodeException(String node) throws UnrecognizedNodeException
  {
    throw new UnrecognizedNodeException(node + " node missing from " + "service-implementation-definition" + " element.");
  }

  private static void throwMissingNodeContentException(String node) throws UnrecognizedNodeException {
    throw new UnrecognizedNodeException(node + " node has no content from within " + "service-implementation-definition" + " element.");
  }

  /**
   * Creates the root element under parent in parent's owner document and writes children in a
   * fixed order: type version, implementation class, locale key, the optional class names, then
   * the property set definition last.
   */
  void addAsElement(Node parent)
  {
    Document doc = DOMUtils.getOwnerDocument(parent);
    Element root = doc.createElement("service-implementation-definition");
    parent.appendChild(root);
    // Only a true flag is written, because an absent attribute already reads back as false, so the
    // value survives a round trip.
    if (this.deployIfHighestVersion)
      root.setAttribute("deploy-if-highest-version", String.valueOf(this.deployIfHighestVersion));
    this.typeVersionID.addAsElement(root, "type-version");

    Element element = doc.createElement("implementation-class-name");
    root.appendChild(element);
    element.appendChild(doc.createTextNode(this.implementationClassName));

    element = doc.createElement("locale-key");
    root.appendChild(element);
    element.appendChild(doc.createTextNode(this.localeResourceKey));

    if (!StringUtils.isEmpty(this.diagletClassName))
    {
      element = doc.createElement("diaglet-class-name");
      root.appendChild(element);
      element.appendChild(doc.createTextNode(this.diagletClassName));
    }
    if (!StringUtils.isEmpty(this.configurationValidatorClassName))
    {
      element = doc.createElement("configuration-validator-class-name");
      root.appendChild(element);
      element.appendChild(doc.createTextNode(this.configurationValidatorClassName));
    }

    if (!StringUtils.isEmpty(this.configurationMigratorClassName))
    {
      element = doc.createElement("configuration-migrator-class-name");
      root.appendChild(element);
      element.appendChild(doc.createTextNode(this.configurationMigratorClassName));
    }

    this.configurationDefinition.addAsElement(root);
  }

  public VersionID getTypeVersionID() {
    return this.typeVersionID;
  }
  public String getImplementationClassName() {
    return this.implementationClassName;
  }
  public String getConfigurationMigratorClassName() {
    return this.configurationMigratorClassName;
  }
  public String getConfigurationValidatorClassName() {
    return this.configurationValidatorClassName;
  }
  public PropertySetDefinition getConfigurationDefinition() {
    return this.configurationDefinition;
  }
  public String getDiagletClassName() {
    return this.diagletClassName;
  }
  /**
   * This accessor and the three version accessors below read descriptorID, so setDetails must have
   * been called first.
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
   * Supplies the identity and archive that the XML element does not carry.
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

  /**
   * Replaces the key read from the locale-key element, and the new value is what addAsElement
   * writes out.
   */
  void setLocaleResourceKey(String newKey)
  {
    this.localeResourceKey = newKey;
  }

  public boolean isDeployIfHighestVersion()
  {
    return this.deployIfHighestVersion;
  }

  /**
   * Command-line round trip: args[0] names the input XML file, whose top-level
   * service-implementation-definition element is parsed, and args[1] receives that element
   * re-serialized into a fresh document.
   */
  public static void main(String[] args)
    throws Throwable
  {
    Document doc = DOMUtils.getXMLDocumentFromFile(new File(args[0]));
    ServiceImplementationDefinition file = new ServiceImplementationDefinition(DOMUtils.getChild(doc, "service-implementation-definition"));
    Document doc2 = DOMUtils.createDocument();
    file.addAsElement(doc2);
    DOMUtils.save(doc2, new File(args[1]));
  }
}
