/*
 * Makes sure an mbeans XML file declares the portlet-usage mbean com.garderen.metrics.portlets
 * with its views and title attributes. upgrade passes the file to modifyMbeansXml. When no file
 * exists, modifyMbeansXml writes a complete new one. Otherwise it parses the file into a DOM, lets
 * addPortletMbean replace the mbean, renames the original to a .old file, and serializes the DOM
 * back to the original path through generateXML. The other static methods are DOM helpers that
 * print errors and return null or the unchanged node instead of throwing.
 */
package com.garderen.portal.conversion.file;

import com.garderen.portal.conversion.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MBeansUpgrader
  implements FileUpgradable
{
  /**
   * Errors inside modifyMbeansXml are printed, and its false result becomes FileUpgradeException.
   */
  public void upgrade(File mbeans, Version version)
    throws FileUpgradeException
  {
    String strVersion = version.getVersion();
    int nBuild = version.getBuild();

    if (!modifyMbeansXml(mbeans, strVersion, nBuild)) {
      throw new FileUpgradeException("Could not upgrade " + mbeans.getPath());
    }
  }

  /**
   * Removes the first existing com.garderen.metrics.portlets mbean and appends a freshly built one
   * at the end. Rerunning the upgrade therefore leaves a single copy.
   */
  private static void addPortletMbean(Document xmlDoc) {
    Node n = null;
    // The root element is used directly when it is custom-mbeans; otherwise the first
    // custom-mbeans element anywhere in the document is taken, and item(0) gives null when there
    // is none.
    Node p = xmlDoc.getDocumentElement();
    if (!p.getNodeName().equals("custom-mbeans"))
    {
      p = xmlDoc.getElementsByTagName("custom-mbeans").item(0);
    }
    if (p == null) {
      System.out.println("custom-mbeans node not found!!");
      return;
    }

    // Only direct children of custom-mbeans are searched, and a match needs just the name
    // attribute, so an mbean with that name but other settings is still replaced.
    n = nodeWithAttributes(p.getChildNodes(), "name", "com.garderen.metrics.portlets");
    if (n != null) {
      p.removeChild(n);
    }
    // Type 1 is Node.ELEMENT_NODE, so createNode returns a new mbean element; the empty value
    // string plays no part for elements.
    n = createNode(xmlDoc, (short)1, "mbean", "");
    setAttribute(n, "name", "com.garderen.metrics.portlets");
    setAttribute(n, "name-space", "PortletUsage");
    setAttribute(n, "key", "PortletUID");

    Node cn = createNode(xmlDoc, (short)1, "attribute-integer", "");
    setAttribute(cn, "name", "views");
    setAttribute(cn, "method", "Incremental");
    appendChild(n, cn);

    cn = createNode(xmlDoc, (short)1, "attribute-string", "");
    setAttribute(cn, "name", "title");
    appendChild(n, cn);

    // Appending puts the rebuilt mbean after every other child, so it moves to the end even when
    // it replaced one in the middle.
    appendChild(p, n);
  }

  public static boolean modifyMbeansXml(File mbeanFile, String strVersion, int nBuild)
  {
    try
    {
      StringBuffer xmlString;
      // With no file present, the text is written directly and holds the same mbean that
      // addPortletMbean builds, so both paths end with the same declaration.
      if (!mbeanFile.exists())
      {
        FileOutputStream fos = new FileOutputStream(mbeanFile);
        xmlString = new StringBuffer();
        xmlString.append("<?xml version=\"1.0\" ?>");
        xmlString.append("\n<!DOCTYPE custom-mbeans SYSTEM \"./dtd/mbeans.dtd\">");
        xmlString.append("\n<custom-mbeans>");
        xmlString.append("\n\t<mbean name=\"com.garderen.metrics.portlets\" name-space=\"PortletUsage\" key=\"PortletUID\">");
        xmlString.append("\n\t\t<attribute-integer name=\"views\" method=\"Incremental\"/>");
        xmlString.append("\n\t\t<attribute-string name=\"title\"/>");
        xmlString.append("\n\t</mbean>");
        xmlString.append("\n</custom-mbeans>\n");
        fos.write(xmlString.toString().getBytes());
        fos.close();
      }
      else
      {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // The DTD is still loaded; only external general entities are refused
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        InputSource s = new InputSource(new FileInputStream(mbeanFile));
        // The system id is the parent directory's URL, so the relative DTD path in the DOCTYPE
        // resolves against the directory holding the file.
        s.setSystemId(mbeanFile.getParentFile().toURL().toString());
        Document xmlDoc = builder.parse(s);
        addPortletMbean(xmlDoc);

        String filePath = mbeanFile.getPath();
        // The name loses its last three characters and gains old, so mbeans.xml becomes
        // mbeans.old; a failed rename aborts before anything is written.
        if (!mbeanFile.renameTo(new File(new StringBuffer().append(filePath.substring(0, filePath.length() - 3)).append("old").toString()))) {
          throw new IOException("Could not rename " + filePath);
        }

        // mbeanFile still names the original path after the rename, so the new XML is written
        // there while the renamed file keeps the previous contents; a failure from here on leaves
        // those contents only in the renamed file.
        generateXML(xmlDoc, mbeanFile);
      }

      return true;
    } catch (Throwable t) {
      System.out.println("Exception while configuring mbeans");
      t.printStackTrace();
      return false;
    }
  }

  private static void generateXML(Document xmlDoc, File mbeanXML)
    throws TransformerException
  {
    TransformerFactory factory = TransformerFactory.newInstance();
    Transformer transformer = factory.newTransformer();
    Source source = new DOMSource(xmlDoc);
    Result result = new StreamResult(mbeanXML);
    // The DOCTYPE is set explicitly so the written file points at the same DTD path as a freshly
    // created one.
    transformer.setOutputProperty("doctype-system", "./dtd/mbeans.dtd");
    transformer.setOutputProperty("indent", "yes");

    transformer.transform(source, result);
  }

  private static Node nodeWithAttributes(NodeList nodeList, String attributeName, String attributeValue)
  {
    return nodeWithAttributes(nodeList, attributeName, attributeValue, null, null);
  }

  /**
   * Returns the first node whose attributeName equals attributeValue. When a second attribute is
   * given, only that first match is checked: it is returned if its second attribute also matches,
   * and otherwise null is returned without looking at later nodes.
   */
  private static Node nodeWithAttributes(NodeList nodeList, String attributeName, String attributeValue, String attribute2Name, String attribute2Value)
  {
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node tempNode = nodeList.item(i);
      NamedNodeMap tempNodeAttributes = tempNode.getAttributes();
      // Nodes without attributes, such as text and comment nodes whose getAttributes() is null,
      // are skipped.
      if ((tempNodeAttributes == null) || (tempNodeAttributes.getLength() <= 0)) {
        continue;
      }
      Node attributeNode = tempNodeAttributes.getNamedItem(attributeName);
      if ((attributeNode == null) || (!attributeNode.getNodeValue().equals(attributeValue)))
      {
        continue;
      }
      if (attribute2Name != null) {
        Node attribute2Node = tempNodeAttributes.getNamedItem(attribute2Name);
        if ((attributeNode != null) && (attribute2Node.getNodeValue().equals(attribute2Value)))
          return tempNode;
        return null;
      }
      else {
        return tempNode;
      }
    }
    return null;
  }

  // When creation fails, each case falls through to the next factory method
  private static Node createNode(Document xmlDoc, short type, String name, String value, String namespaceURI)
  {
    // On success each case returns at once; DOCUMENT_NODE hands back the document itself, and a
    // type with no case gives null.
    switch (type) {
    case Node.ELEMENT_NODE:
      try {
        return xmlDoc.createElement(name);
      } catch (Exception e) {
        errorMessage(e);
      }
    case Node.ENTITY_NODE:
      try {
        return xmlDoc.createEntityReference(name);
      } catch (Exception e) {
        errorMessage(e);
      }
    case Node.ATTRIBUTE_NODE:
      try {
        return createAttribute(xmlDoc, name, value, namespaceURI);
      } catch (Exception e) {
        errorMessage(e);
      }
    case Node.TEXT_NODE:
      try {
        return xmlDoc.createTextNode(value);
      } catch (Exception e) {
        errorMessage(e);
      }
    case Node.CDATA_SECTION_NODE:
      try {
        return xmlDoc.createCDATASection(value);
      } catch (Exception e) {
        errorMessage(e);
      }
    case Node.ENTITY_REFERENCE_NODE:
      try {
        return xmlDoc.createEntityReference(name);
      } catch (Exception e) {
        errorMessage(e);
      }
    case Node.PROCESSING_INSTRUCTION_NODE:
      try {
        return xmlDoc.createProcessingInstruction(name, value);
      } catch (Exception e) {
        errorMessage(e);
      }
    case Node.COMMENT_NODE:
      try {
        return xmlDoc.createComment(value);
      } catch (Exception e) {
        errorMessage(e);
      }
    case Node.DOCUMENT_NODE:
      return xmlDoc;
    case Node.DOCUMENT_FRAGMENT_NODE:
      try {
        return xmlDoc.createDocumentFragment();
      } catch (Exception e) {
        errorMessage(e);
      }
    }
    return null;
  }

  public static Node createNode(Document xmlDoc, short type, String name, String value)
  {
    return createNode(xmlDoc, type, name, value, null);
  }

  /**
   * When both nodes share an owner document, the child is appended as it is; otherwise a deep copy
   * built in the parent's document is appended instead. An append failure is swallowed and the
   * unattached node is returned.
   */
  public static Node appendChild(Node parent, Node newChild)
  {
    Document childDoc = getOwnerDocument(newChild);
    Document parentDoc = getOwnerDocument(parent);
    if (childDoc == parentDoc) {
      try {
        return parent.appendChild(newChild);
      } catch (Exception e) {
        return newChild;
      }
    }
    newChild = cloneNode(parentDoc, newChild, true);
    try {
      return parent.appendChild(newChild);
    } catch (Exception e) {
    }
    return newChild;
  }

  public static Attr createAttribute(Document xmlDoc, String name, String value)
  {
    return createAttribute(xmlDoc, name, value, null);
  }

  private static Attr createAttribute(Document xmlDoc, String name, String value, String namespaceURI)
  {
    Attr attr = null;
    try
    {
      // A DOMException, for example from an invalid name, is printed and yields null.
      attr = xmlDoc.createAttribute(name);
    } catch (DOMException dx) {
      errorMessage(dx);
    }
    if ((attr != null) && (value != null)) {
      attr.setValue(value);
    }
    return attr;
  }

  public static Document getOwnerDocument(Node node)
  {
    Document doc = node.getOwnerDocument();
    // A Document's own getOwnerDocument() is null, so for a document the node itself is returned.
    if ((doc == null) && ((node instanceof Document))) doc = (Document)node;
    return doc;
  }

  public static void setAttribute(Node node, String name, String value)
  {
    setAttribute(node, name, value, null);
  }

  private static void setAttribute(Node node, String name, String value, String namespaceURI)
  {
    // An existing attribute is reused and only its value is changed; a missing one is created and
    // attached first.
    Attr attr = getAttributeNode(node, name, namespaceURI);
    if (attr == null) {
      attr = createAttribute(getOwnerDocument(node), name, value, namespaceURI);
      setAttributeNode(node, attr, namespaceURI);
    }
    attr.setValue(value);
  }

  public static Attr getAttributeNode(Node node, String name)
  {
    return getAttributeNode(node, name, null);
  }

  private static Attr getAttributeNode(Node node, String name, String namespaceURI)
  {
    NamedNodeMap map = node.getAttributes();
    if (map != null) {
      return (Attr)map.getNamedItem(name);
    }
    return null;
  }

  public static Attr setAttributeNode(Node node, Attr newAttr)
  {
    return setAttributeNode(node, newAttr, null);
  }

  private static Attr setAttributeNode(Node node, Attr newAttr, String namespaceURI)
  {
    NamedNodeMap map = node.getAttributes();
    if (map != null) {
      try {
        // setNamedItem returns the attribute it replaced, or null when none had that name.
        return (Attr)map.setNamedItem(newAttr);
      } catch (DOMException dx) {
        errorMessage(dx);
      }
    }
    return null;
  }

  public static void errorMessage(Exception e)
  {
    System.out.println(new StringBuffer().append("Exception in parsing: ").append(e.getMessage()).toString());
  }

  /**
   * Rebuilds src in xmlDoc by node type through createNode. When deep is set, it then copies
   * children and attributes recursively and finally the node value. A null src gives null, and so
   * does a node that createNode cannot build, which the calling loop then skips.
   */
  public static Node cloneNode(Document xmlDoc, Node src, boolean deep)
  {
    if (src == null) {
      return null;
    }
    String nodeName = "";
    String nodeValue = "";
    try {
      nodeName = src.getNodeName();
    }
    catch (Exception e) {
    }
    try {
      nodeValue = src.getNodeValue();
    }
    catch (Exception e) {
    }
    Node dst = createNode(xmlDoc, src.getNodeType(), nodeName, nodeValue);
    if ((dst != null) && (deep)) {
      NodeList children = src.getChildNodes();
      if (children != null) {
        // Children that cannot be created or appended are skipped rather than failing the whole
        // copy.
        for (int i = 0; i < children.getLength(); i++) {
          Node child = cloneNode(xmlDoc, children.item(i), true);
          try {
            if (child != null) dst.appendChild(child);
          }
          catch (DOMException dx) {
          }
        }
      }
      NamedNodeMap srcAttributes = src.getAttributes();
      NamedNodeMap dstAttributes = dst.getAttributes();
      if ((srcAttributes != null) && (dstAttributes != null)) {
        for (int i = 0; i < srcAttributes.getLength(); i++) {
          Node child = cloneNode(xmlDoc, srcAttributes.item(i), true);
          try {
            if (child != null) dstAttributes.setNamedItem(child);
          }
          catch (DOMException dx) {
          }
        }

      }

      try
      {
        // Under DOM, elements ignore setNodeValue, so this only matters for nodes that carry a
        // value, such as text, comments and attributes.
        dst.setNodeValue(src.getNodeValue());
      } catch (DOMException dx) {
      } } return dst;
  }
}
