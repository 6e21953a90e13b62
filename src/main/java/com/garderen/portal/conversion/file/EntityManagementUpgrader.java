package com.garderen.portal.conversion.file;

import com.garderen.portal.conversion.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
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
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Performs a few updates to entity-management.xml
 */
public class EntityManagementUpgrader implements FileUpgradable
{
    public EntityManagementUpgrader()
    {
    }

    public void upgrade(File entityManagement, Version version) throws FileUpgradeException
    {
        String strVersion = version.getVersion();
        int nBuild = version.getBuild();
        // Failures are printed by modifyEntityXml, and its false result becomes
        // FileUpgradeException.
        if (!modifyEntityXml(entityManagement, strVersion, nBuild))
        {
            throw new FileUpgradeException("Could not upgrade " + entityManagement.getPath());
        }
    }

    public static boolean modifyEntityXml(File entityXML, String strVersion, int nBuild)
    {
        String beginningOfDtd = "<!DOCTYPE";							//Finds beginning position of DTD
        String endOfDtd = "]>";											//Finds end position of DTD
        String dtdContent = null;										//Holds the content of the DTD

        try
        {
            String fileContent = readContent(entityXML);				//Get text of entity xml file
            if (fileContent == null) return false;

            int start = fileContent.indexOf(beginningOfDtd);			//Start of DTD
            int end = fileContent.indexOf(endOfDtd);					//End of DTD

            // Both markers are required and the DOCTYPE must start before the first "]>".
            // Otherwise the file is left unchanged and false is returned.
            if (start == -1 || end == -1 || start >= end)
            {
                System.out.println("entity-management.xml:Cannot find DTD content!");
                return false;
            }

            // The internal DTD is captured verbatim, from "<!DOCTYPE" through the first "]>" in
            // the file, because generateXML splices this exact text back into the serialized
            // output. The file must carry a DOCTYPE with an internal subset, and no "]>" may
            // appear before it.
            dtdContent = fileContent.substring(start, end + endOfDtd.length());		//Content of DTD
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xmlDoc = builder.parse(entityXML);					//Converted entity-management file
            // Order matters. replaceDescriptorFaxPhone runs before addJSRAndP3PAlias, whose fax
            // alias points at property-id "fax". addAdminUIAlias and
            // updateStandardAndGuestUserAndGroups can add the sort_by_creation_date alias that
            // addJSRAndP3PAlias later anchors on.
            replaceSearchMaxResults(xmlDoc);
            replaceDescriptorFaxPhone(xmlDoc);
            addAdminUIAlias(xmlDoc);
            updateStandardAndGuestUserAndGroups(xmlDoc);
            addJSRAndP3PAlias(xmlDoc);
            String filePath = entityXML.getPath();
            // The original file is kept beside it with its last three characters replaced by
            // "old", e.g. "conf/entity-management.xml" becomes "conf/entity-management.old".
            // entityXML still names the original path, so generateXML then creates a fresh file
            // there. The name arithmetic assumes a three-letter extension.
            if (!entityXML.renameTo(new File(new StringBuffer().append(filePath.substring(0, filePath.length() - 3)).append("old").toString())))
            {
                throw new IOException("Could not rename " + filePath);
            }
            generateXML(xmlDoc, entityXML, beginningOfDtd, endOfDtd, dtdContent);

            return true;
        }
        catch (Throwable t)
        {
            // Any failure, including one after the rename above, ends here and returns false. In
            // that case the original content may exist only under the .old name.
            System.out.println("Exception while configuring Entity-Management");
            t.printStackTrace();
        }
        return false;
    }

    public static String readContent(File file)
    {
        try
        {
            // The buffer is sized from the file length in bytes and filled by repeated reads in the
            // platform default charset; only the characters read are returned. Returns null when
            // the file cannot be opened or read.
            char fileContent[] = new char[(int) file.length()];
            FileReader reader = new FileReader(file);
            int count = 0;
            int n;
            while (count < fileContent.length && (n = reader.read(fileContent, count, fileContent.length - count)) > 0)
            {
                count += n;
            }
            reader.close();
            return new StringBuffer().append(fileContent, 0, count).toString();
        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer().append("Cannot find/open ").append(file.getPath()).toString());
        }
        return null;
    }

    /**
     * This sets every numeric max-results for search to 'unlimited'(-1)
     * @param xmlDoc XML dom doc for the file
     */
    private static void replaceSearchMaxResults(Document xmlDoc)
    {
        String maxResultString = "max-results";

        NodeList nodeWithResults = xmlDoc.getElementsByTagName("search-results");

        if (nodeWithResults == null || nodeWithResults.getLength() == 0)
        {
            System.out.println("Entity-management.xml: No element with max-results.");
            return;
        }

        for (int i = 0; i < nodeWithResults.getLength(); i++)
        {
            // Every search-results element that has a max-results attribute gets -1, whatever its
            // current value. Elements lacking it are logged and left without one.
            Node tempNode = nodeWithResults.item(i);
            NamedNodeMap childNodes = tempNode.getAttributes();

            if (childNodes == null)
            {
                System.out.println("Entity-management.xml: No max-results");
                continue;
            }

            Node maxResultNode = childNodes.getNamedItem(maxResultString);
            if (maxResultNode == null)
            {
                System.out.println("Entity-management.xml: max-result not found");
                continue;
            }

            maxResultNode.setNodeValue("-1");
        }

        return;
    }

    /**
     * This attempts to change the property identifier fax_phone to fax.
     * @param xmlDoc XML dom doc for the file
     */
    private static void replaceDescriptorFaxPhone(Document xmlDoc)
    {
       //Get all <entity-property-descriptor> elements
        NodeList entityPropertyDescriptor = xmlDoc.getElementsByTagName("entity-property-descriptor");

        if (entityPropertyDescriptor == null || entityPropertyDescriptor.getLength() == 0)
        {
            System.out.println("Entity-management.xml: No <entity-property-descriptor");
            return;
        }

       //Loop through list of descriptor elements
        for (int i = 0; i < entityPropertyDescriptor.getLength(); i++)
        {
            Node tempNode = entityPropertyDescriptor.item(i);
            NamedNodeMap childNodes = tempNode.getAttributes();

            if (childNodes == null)
            {
                System.out.println("Entity-management.xml: entity-property-descriptor has no attribute.");
            }
            else
            {
                // Only the id attribute is renamed from fax_phone to fax; no other occurrence of
                // fax_phone is touched here.
                Node idNode = childNodes.getNamedItem("id");

                if (idNode == null)
                {
                    System.out.println("Entity-management.xml: <entity-property-descriptor id=...> not found");
                }
                else
                {
                    //Find descriptors with the id fax_phone
                    if (idNode.getNodeValue().equals("fax_phone"))
                    {
                        idNode.setNodeValue("fax");
                    }
                }
            }

        }
        return;
    }

    //---------------------------------------------------------------------
    //
    // Utility functions
    //
    //

    /**
     * Searches for a node in the given list with a matching attribute
     * @param nodeList list of nodes to search through (one level deep)
     * @param attributeName
     * @param attributeValue
     * @return return a Node if there is one that matches the attribute and value
     */
    private static Node nodeWithAttributes(NodeList nodeList, String attributeName, String attributeValue)
    {
        return nodeWithAttributes(nodeList, attributeName, attributeValue, null, null);
    }

    private static Node nodeWithAttributes(NodeList nodeList, String attributeName, String attributeValue, String attribute2Name, String attribute2Value)
    {
        // Only members of nodeList are checked, not their children. Nodes without attributes, such
        // as text nodes, are skipped.
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node tempNode = nodeList.item(i);
            NamedNodeMap tempNodeAttributes = tempNode.getAttributes();

            // Make sure it has attributes
            if (tempNodeAttributes == null || tempNodeAttributes.getLength() <= 0)
            {
                continue;
            }

            Node attributeNode = tempNodeAttributes.getNamedItem(attributeName);

            if (attributeNode == null || !attributeNode.getNodeValue().equals(attributeValue))
            {
                continue;
            }

            if (attribute2Name != null)
            {
                Node attribute2Node = tempNodeAttributes.getNamedItem(attribute2Name);

                if (attribute2Node == null || !attribute2Node.getNodeValue().equals(attribute2Value))
                {
                    continue;
                }
            }

            return tempNode;
        }
        return null;
    }

    private static void addAliases(
            Document xmlDoc,
            Node parentNode,
            Node siblingNode,
            String[] aliasValues,
            String[] propertyIdValues,
            String commentName,
            String comment)
    {
        Attr node_alias;
        Attr node_property_id;
        Node node_entity_property_alias;

        //
        // This is a comment
        //
        Node node_comment = createNode(xmlDoc, Node.COMMENT_NODE, commentName, comment, null);
        appendChild(parentNode, node_comment);

        for (int i = 0; i < aliasValues.length; i++)
        {
            // Each new alias is a deep copy of siblingNode, so it keeps that node's other
            // attributes and children. Setting alias and property-id through the attribute map
            // replaces the copied values of the same name. aliasValues and propertyIdValues are
            // paired by index, and propertyIdValues must be at least as long.
            node_entity_property_alias = siblingNode.cloneNode(true);
            node_alias = (Attr) createNode(xmlDoc, Node.ATTRIBUTE_NODE, "alias", aliasValues[i], null);
            node_property_id = (Attr) createNode(xmlDoc, Node.ATTRIBUTE_NODE, "property-id", propertyIdValues[i], null);
            setAttributeNode(node_entity_property_alias, node_alias, null);
            setAttributeNode(node_entity_property_alias, node_property_id, null);
            appendChild(parentNode, node_entity_property_alias);
        }
    }

    /**
     * Add aliases for admin-ui sort by (drop downs in the admin UI showing attributes available for sorting).
     * @param xmlDoc XML dom doc for the file
     */
    private static void addAdminUIAlias(Document xmlDoc)
    {
        // Paired by index with propertyIdValues; both arrays must stay the same length.
        String[] aliasValues = {
           "sort_by_logon",
           "sort_by_first_name",
           "sort_by_last_name",
           "sort_by_email_address",
           "sort_by_creation_date"
        };

        String[] propertyIdValues = {
           "username",
           "firstname",
           "lastname",
           "email",
           "created_date"
        };

        // <entity-property-aliases>
        // ....
        //   <entity-property-alias alias="sort_by_logon" property-id="username" />
        // </entity-property-aliases>

        // Make sure we can find the magical node 'entity-property-alias'
        NodeList entityPropertyAliases = xmlDoc.getElementsByTagName("entity-property-alias");
        if (entityPropertyAliases == null || entityPropertyAliases.getLength() == 0)
        {
            System.out.println("Entity-management.xml: entity-property-alias not found!");
            return;
        }

        // <entity-property-alias alias="logon" property-id="username"/>
        //          Make sure the 'logon alias' is in there
        Node entityAlias = nodeWithAttributes(entityPropertyAliases, "alias", "logon", "property-id", "username");

        if (entityAlias == null)
        {
            System.out.println("Entity-management.xml: ERROR. Could not find node <entity-property-alias alias=\"logon\".");
            return;
        }

        // The new admin aliases go into the same block as the logon alias, after its existing
        // children.
        Node entityAliasParent = entityAlias.getParentNode();

        // See if we already have this entry
        NodeList entityAliasSiblings = entityAliasParent.getChildNodes();
        if (entityAliasSiblings == null || entityAliasSiblings.getLength() == 0)
        {
            System.out.println("Entity-management.xml: ERROR. no entity-alias found");
            return;
        }

        // Should we add all the alases?
        //  If we can locate one, we are going to assume all the others are there.
        if (nodeWithAttributes(entityAliasSiblings, "alias", "sort_by_logon") != null)
        {
            // A repeat run finds sort_by_logon and adds none of the five aliases again.
            return;
        }

       addAliases(xmlDoc, entityAliasParent, entityAlias, aliasValues, propertyIdValues,
                  "admin_alias_comment", "property aliases for sorting in admin UI");
    }

    private static void addJSRAndP3PAlias(Document xmlDoc)
    {
        // Paired by index with propertyIdValues; both arrays must stay the same length.
        String[] aliasValues = {
           "user.business-info.online.email",
           "user.name.given",
           "user.name.middle",
           "user.name.family",
           "user.gender",
           "user.home-info.postal.street",
           "user.home-info.postal.city",
           "user.home-info.postal.stateprov",
           "user.home-info.postal.postalcode",
           "user.home-info.postal.country",
           "user.employer",
           "user.business-info.telecom.telephone.number",
           "user.home-info.telecom.telephone.number",
           "user.home-info.telecom.mobile.number",
           "user.business-info.telecom.fax.number"
        };

        String[] propertyIdValues = {
           "email",
           "firstname",
           "middlename",
           "lastname",
           "gender",
           "address1",
           "city",
           "state",
           "zip",
           "country",
           "employer",
           "day_phone",
           "night_phone",
           "mobile_phone",
           "fax"
        };

        // <entity-property-aliases>
        // ....
        //   <entity-property-alias alias="sort_by_logon" property-id="username" />
        // </entity-property-aliases>

        // Make sure we can find the magical node 'entity-property-alias'
        NodeList entityPropertyAliases = xmlDoc.getElementsByTagName("entity-property-alias");
        if (entityPropertyAliases == null || entityPropertyAliases.getLength() == 0)
        {
            System.out.println("Entity-management.xml: entity-property-alias not found!");
            return;
        }

        // The one with 'sort_by_creation_date'
        Node entityAlias = nodeWithAttributes(entityPropertyAliases, "alias", "sort_by_creation_date", "property-id", "created_date");

        if (entityAlias == null)
        {
            System.out.println("Entity-management.xml: ERROR. Could not find node <entity-property-alias alias=\"sort_by_creation_date\".");
            return;
        }

        // The JSR 168 and P3P aliases go into the block holding the first sort_by_creation_date
        // alias in document order. getElementsByTagName returns a live list, so that can be an
        // alias added earlier in this same run.
        Node entityAliasParent = entityAlias.getParentNode();

        // See if we already have this entry
        NodeList entityAliasSiblings = entityAliasParent.getChildNodes();
        if (entityAliasSiblings == null || entityAliasSiblings.getLength() == 0)
        {
            System.out.println("Entity-management.xml: ERROR. no entity-alias found");
            return;
        }

        if (nodeWithAttributes(entityAliasSiblings, "alias", "user.business-info.online.email") != null)
        {
            // Presence of the email alias stands for the whole set of fifteen, so repeat runs add
            // nothing.
            return;
        }

        addAliases(xmlDoc, entityAliasParent, entityAlias, aliasValues, propertyIdValues,
                   "jsr_alias_comment", "Property aliases for JSR 168 and P3P");
    }

    private static void updateStandardAndGuestUserAndGroups(Document xmlDoc)
    {
       String attribute = "id";
       String standardUserValue = "epi:user.standard";
       String guestUserValue = "epi:user.guest";
       String standardUserGroupValue = "epi:usergroup.standard";
       String systemStandardUserGroupValue = "epi:usergroup.system.standard";
       Node entityNodeId;                        /* Holds the id attribute of the <entity-type> of interest */
       NamedNodeMap entityNodeAttrs;
       NodeList entityTypes;
       int i;

       entityTypes = xmlDoc.getElementsByTagName("entity-type");
       if (entityTypes == null || entityTypes.getLength() == 0)
       {
           System.out.println("Entity-management.xml: ERROR. no entity-type nodes.");
           return;
       }

       // Find entity-type nodes.
       //  -->Make sure it has an attribute id
       for (i=0; i<entityTypes.getLength(); i++)
       {
           entityNodeId = null;
           // getElementsByTagName returns only elements, so this cast holds.
           Element entityTypeNode = (Element) entityTypes.item(i);

           entityNodeAttrs = entityTypeNode.getAttributes();

           if (entityNodeAttrs == null || entityNodeAttrs.getLength() == 0)
              continue;

           // Dispatch is by the id attribute. Both standard user group ids get sort aliases, the
           // guest user gets descriptor changes, and the standard user gets descriptor changes
           // plus missing search operators. Other entity types are left alone.
           entityNodeId = entityNodeAttrs.getNamedItem(attribute);

           //Trying to find epi:usergroup.standard or epi:usergroup.system.standard in order to insert entity-property-aliases
           if (entityNodeId != null &&
                 (entityNodeId.getNodeValue().equals(standardUserGroupValue) ||
                   entityNodeId.getNodeValue().equals(systemStandardUserGroupValue)))
           {
              insertAliases(entityNodeId, entityTypeNode, xmlDoc);
           }
           //Trying to find epi:user.guest   in order to change some values under the <entity-property-descriptors> section
           else if ( entityNodeId != null &&
                  entityNodeId.getNodeValue().equals(guestUserValue))
           {
               changeGuestProp(entityNodeId, entityTypeNode);
           }
           //Trying to find epi:user.standard  in order to change some values under the <entity-property-descriptors> section
           else if ( entityNodeId != null &&
                   entityNodeId.getNodeValue().equals(standardUserValue))
           {
               changeEntityUserStandard( entityNodeId, entityTypeNode, xmlDoc);
               addSearches(xmlDoc, entityTypeNode);
           }
       }

   }


   private static void generateXML(Document  xmlDoc, File entityXML, String beginningOfDtd, String endOfDtd, String dtdContent)
    throws IOException, TransformerException
   {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer();
        Source source = new DOMSource(xmlDoc);
        Result result = new StreamResult(entityXML);
        transformer.setOutputProperty(OutputKeys.ENCODING , "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT   , "yes");

        transformer.transform(source, result);

        // modifyEntityXml always passes the substring it captured, so this branch always runs from
        // there.
        if ( dtdContent != null )
        {
        //Get the content text of the document
          String newContent = readContent(entityXML);
          String total = ""; /**Holds the dtd content, the portion of document before the dtd the portion of the doc after the dtd**/
        //New content is old content without the DTD

       //If the document still has a DTD then remove it
        if (newContent.indexOf(beginningOfDtd) > 0)
        {
          int startDtdContent = newContent.indexOf(beginningOfDtd); /**The beginning of the dtd content xml file**/
          int endDtdContent = newContent.indexOf(endOfDtd);  /**the end of the dtd content in the xml file**/

          String preDTD = newContent.substring(0, startDtdContent);
          String postDTD = newContent.substring(endDtdContent + endOfDtd.length());
          newContent = new StringBuffer().append(preDTD).append(postDTD).toString();
        }

          // The captured DTD goes on its own line directly before the root start tag, which must
          // appear literally as "<entity-management>". If it is absent, indexOf gives -1,
          // substring throws, and modifyEntityXml returns false after the original has already
          // been renamed.
          String addPointString = "<entity-management>";
          int addPoint = newContent.indexOf(addPointString);
          String firstHalf = newContent.substring(0, addPoint);
          String secondHalf = newContent.substring(addPoint);
          total = new StringBuffer().append(firstHalf).append("\n").append(dtdContent).append("\n").append(secondHalf).toString();
        //Force entity file created
          FileOutputStream out = new FileOutputStream(entityXML);
          out.write(total.getBytes());
          out.close();
        }
    }


   //---------------------------------------------------------------------
   //
   // Java XML interface utility functions.
   //

   /**
    * Creates a new DOM Node of the specified type with the specified name and
    * values within the specified Document.  If creating a node fails, the
    * next case is tried.
    */
    private static Node createNode( Document xmlDoc,
                            short type,
                            String name,
                            String value,
                            String namespaceURI)
    {
       // namespaceURI is passed on only to createAttribute, which does not use it. DOCUMENT_NODE
       // returns xmlDoc itself; a failed fragment and the unhandled types give null.
       switch (type)
       {
       case Node.ELEMENT_NODE :
           try {
                return xmlDoc.createElement(name);
           }
           catch (Exception x) {
              errorMessage(x);
           }
       case Node.ATTRIBUTE_NODE :
           try {
                return createAttribute(xmlDoc, name, value, namespaceURI);
           } catch (Exception x) {
              errorMessage(x);
           }
       case Node.TEXT_NODE :
           try {
                return xmlDoc.createTextNode(value);
           } catch (Exception x) {
              errorMessage(x);
           }
       case Node.CDATA_SECTION_NODE :
           try {
                return xmlDoc.createCDATASection(value);
           } catch (Exception x) {
              errorMessage(x);
           }
       case Node.ENTITY_REFERENCE_NODE :
           try {
              return xmlDoc.createEntityReference(name);
           } catch (Exception x) {
              errorMessage(x);
           }
       case Node.PROCESSING_INSTRUCTION_NODE :
           try {
                return xmlDoc.createProcessingInstruction(name, value);
           } catch (Exception x) {
              errorMessage(x);
           }
       case Node.COMMENT_NODE :
           try {
                return xmlDoc.createComment(value);
           } catch (Exception x) {
              errorMessage(x);
           }
       case Node.DOCUMENT_NODE :
           return xmlDoc;
       case Node.DOCUMENT_FRAGMENT_NODE :
           try {
                return xmlDoc.createDocumentFragment();
           } catch (Exception x) {
              errorMessage(x);
           }
           break;

       case Node.DOCUMENT_TYPE_NODE  : // no relevant properties/values
       case Node.ENTITY_NODE         : // not sure how to handle these
       case Node.NOTATION_NODE       : // not sure how to handle these
       default                       :
       }
       return null;
    }

    public static Node createNode(Document xmlDoc, short type, String name, String value)
    {
        return createNode(xmlDoc, type, name, value, null);
    }

    /**
     * Appends the specified node as a child of this parent.  If the child is
     * already in the tree, it is first removed.
     *
     * @param new_child Node to be added to the children of this Node.
     * @return Newly added node.
     */
    public static Node appendChild(Node parent, Node new_child)
    {
        // if the child is from a different document, we must first clone
        // it into this document.
        Document child_doc  = getOwnerDocument(new_child);
        Document parent_doc = getOwnerDocument(parent);
        // Nodes from the same document are appended directly. If appendChild throws, the child is
        // returned anyway without being attached, so the return value does not show success.
        if (child_doc == parent_doc)
        {
            try  {
                return parent.appendChild(new_child);
            } catch (Exception x) {
                return new_child;
            }
        }

        // A node from another document is rebuilt in the parent's document first, since DOM does
        // not allow appending a foreign node.
        new_child = cloneNode(parent_doc, new_child, true);

        try  {
            return parent.appendChild(new_child);
        } catch (Exception x) {
            return new_child;
        }
    }

    /**
     * Creates an Attr of the given name within this Document and assigns it the value.
     *
     * @param name  Name of the attribute
     * @param value Value of the attribute
     * @return      Newly created org.w3c.dom.Attr object, or null if it could not be created
     */
    public static Attr createAttribute(Document xmlDoc, String name, String value)
    {
        return createAttribute(xmlDoc, name, value, null);
    }

    /**
     * Creates an Attr of the given name within this Object and assigns it the value.
     *
     * @param name
     * @param value
     * @return      Newly created org.w3c.dom.Attr object, or null if it could not be created
     */
    private static Attr createAttribute(Document xmlDoc, String name, String value, String namespaceURI)
    {
        Attr attr = null;

        try  {
            attr = xmlDoc.createAttribute(name);
        } catch (org.w3c.dom.DOMException dx) {
            errorMessage(dx);
        }

        // A null value leaves the new attribute with the value it was created with.
        if (attr != null)
        {
            if (value != null)
            {
                attr.setValue(value);
            }
        }

        return attr;
    }

    /**
     * Returns the owner document of the specified node, otherwise, the
     * "native" document is returned.
     * <P>
     * The specification indicates that the owner Document is returned for
     * all nodes except the Document node.  The Document node may
     * actually be a native Document implementation.
     */
    public static Document getOwnerDocument(Node node)
    {
        Document doc = node.getOwnerDocument();
        if (doc == null && node instanceof Document)
        {
            doc = (Document) node;
        }

        return doc;
    }

    /**
    * Sets an existing or creates a new attribute on a specified element with
    * the given value.
    * <P>
     */
    public static void setAttribute(Node node, String name, String value)
    {
        setAttribute(node, name, value, null);
    }

    private static void setAttribute(Node node, String name, String value, String namespaceURI)
    {
        // An existing attribute of that name is reused, and only its value changes.
        Attr attr = getAttributeNode(node, name, namespaceURI);
        if (attr == null)
        {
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
        // namespaceURI is not used; lookup is by plain name.
        NamedNodeMap map = node.getAttributes();
        if (map != null)
        {
            return (Attr) map.getNamedItem(name);
        }

        return null;
    }

     /**
     * Set an attribute in an Element node.
     *
     * @param newAttr attribute to set
     * @return the attribute it replaced, or null
     */
    public static Attr setAttributeNode(Node node, Attr newAttr)
    {
        return setAttributeNode(node, newAttr, null);
    }

    private static Attr setAttributeNode(Node node, Attr newAttr , String namespaceURI)
    {
        NamedNodeMap map = node.getAttributes();
        // Only nodes with an attribute map, i.e. elements, can take attributes; for others nothing
        // is set and null is returned. A DOMException, such as for an Attr from another document,
        // is logged and null returned.
        if (map != null)
        try {
            return (Attr) map.setNamedItem(newAttr);
        } catch (DOMException dx) {
            errorMessage(dx);
        }

        return null;
    }

    public static void errorMessage(Exception e)
    {
        System.out.println(new StringBuffer().append("Exception in parsing: ").append(e.getMessage()).toString());
    }

    /**
     * Clones a node into the specified document as if it was originally
     * created from within that document.
     *
     * @param src   The node to be imported.
     * @param deep  If true, recursively clone all children.
     */
    public static Node cloneNode(Document xmlDoc, Node src, boolean deep)
    {
        // cloning a null node just returns a null node
        if (src == null) return null;

        // create a new Node shell
        String node_name   = "";
        String node_value  = "";

        try {
            // A name or value that cannot be read leaves the empty default.
            node_name = src.getNodeName();
        } catch (Exception x) {
        }

        try {
            node_value = src.getNodeValue();
        } catch (Exception x) {
        }

        // createNode decides what is built from the node type. If it yields null, the whole
        // subtree is dropped.
        Node dst = createNode(xmlDoc, src.getNodeType(), node_name, node_value);
        if (dst == null) return dst;

        // clone the children & attributes
        if (deep)
        {
            Node child;
            NodeList children = src.getChildNodes();
            if (children != null)
            {
                for (int i = 0; i < children.getLength(); ++i)
                {
                    // Children and attributes that fail to clone or attach are left out without
                    // notice.
                    child = cloneNode(xmlDoc, children.item(i), true);
                    try  {
                        if (child != null)
                            dst.appendChild(child);
                    } catch (org.w3c.dom.DOMException dx) {
                    }
                }
            }

            NamedNodeMap src_attributes = src.getAttributes();
            NamedNodeMap dst_attributes = dst.getAttributes();
            if ( (src_attributes != null) && (dst_attributes != null))
            {
                for (int i = 0; i < src_attributes.getLength(); ++i)
                {
                    child = cloneNode(xmlDoc, src_attributes.item(i), true);
                    try  {
                        if (child != null)
                            dst_attributes.setNamedItem(child);
                    } catch (org.w3c.dom.DOMException dx) {
                    }
                }
            }

            // need to clone the value, particularily for attrs
            try {
                // Copied last so an attribute's value is set even when its text children were not
                // cloned.
                dst.setNodeValue(src.getNodeValue());
            } catch (org.w3c.dom.DOMException dx) {
            }
        }

        return dst;
    }

    private static void insertAliases(Node entityNodeId, Node entityTypeNode, Document xmlDoc)
    {
       Node        entitySearchNode;       /* Holds the node of <entity-search> tag */
       Node        newAliasesNode;         /* Holds the node of <entity-property-aliases> which will be added */
       NodeList    entityChildren;         /* Holds the child nodes of <entity-type epi:usergroup> tag */
       Node        entityChildNode;        /* Holds the current node in the child nodes list of <entity-type> tag */
       Node        newAliasNodeA;          /* Holds the <entity-propeprty-alias>, which will be added in <entity-property-aliases> */
       Node        newAliasNodeB;          /* Holds the <entity-propeprty-alias>, which will be added as a second node  in <entity-property-aliases> */
       Node        comment;                /* Holds the comment<!-- property aliases for sorting in admin UI -->  which will be added to the node of <entity-property-aliases> */
       boolean     inserted;

       /* Get children of entity type usergroup.standard tag and find if entity-property-aliases tag has been inserted */
       entityChildren = entityTypeNode.getChildNodes();
       entitySearchNode = null;
       inserted = false;
       // Scans direct children only. entitySearchNode keeps the last <entity-search> seen before
       // any <entity-property-aliases>; finding that element ends the scan and means nothing is
       // added.
       for (int j=0; j< entityChildren.getLength(); j++)
       {
           entityChildNode = entityChildren.item(j);
           if (entityChildNode.getNodeName().equals("entity-search"))
              entitySearchNode = entityChildNode;
           else if (entityChildNode.getNodeName().equals("entity-property-aliases"))
           {
              inserted = true;
              break;
           }
        }

       if (inserted) return;

       /* The <entity-property-alias>/<entity-property-aliases> section didn't exist */
       /* Create the new nodes */
       newAliasesNode = createNode(xmlDoc, Node.ELEMENT_NODE, "entity-property-aliases", null, null);

       newAliasNodeA = createNode(xmlDoc, Node.ELEMENT_NODE, "entity-property-alias", null, null);

       newAliasNodeB = createNode(xmlDoc, Node.ELEMENT_NODE, "entity-property-alias", null, null);

       comment = createNode(xmlDoc, Node.COMMENT_NODE, null, "property aliases for sorting in admin UI", null);

       /* Set the alias attributes for sort by title and creation date*/
       setAttribute(newAliasNodeA, "alias", "sort_by_title", null);
       setAttribute(newAliasNodeA, "property-id", "title", null);
       setAttribute(newAliasNodeB, "alias", "sort_by_creation_date", null);
       setAttribute(newAliasNodeB, "property-id", "created_date", null);

       // Children are added in the order comment, title alias, creation-date alias. The block then
       // goes directly before <entity-search>, or at the end of the entity type if there is none.
       appendChild(newAliasesNode, comment);
       appendChild(newAliasesNode, newAliasNodeA);
       appendChild(newAliasesNode, newAliasNodeB);

       /* Append the new tag in the entity section */
       if (entitySearchNode == null ) // This shouldn't be the case!! Just in case ...
          appendChild(entityTypeNode, newAliasesNode);
       else
          entityTypeNode.insertBefore(newAliasesNode, entitySearchNode);
    }

   private static void changeGuestProp(Node entityNodeId, Node entityTypeNode)
   {
       // Parallel to each key array: step one follows a child element by name, step two follows a
       // child whose id attribute equals the key. Attr.ATTRIBUTE_NODE is the Node constant
       // inherited by Attr.
       int method [] = { Node.ELEMENT_NODE, Attr.ATTRIBUTE_NODE };
       String key1[] = { "entity-property-descriptors", "username" };
       String key2[] = { "entity-property-descriptors", "firstname" };
       String key3[] = { "entity-property-descriptors", "lastname" };

       // Sets unique="false" on the guest descriptors username, firstname and lastname. A
       // descriptor or attribute that is missing is logged and skipped, not added.
       setAttrAt("unique", "false", key1, method, entityTypeNode);
       setAttrAt("unique", "false", key2, method, entityTypeNode);
       setAttrAt("unique", "false", key3, method, entityTypeNode);

       // -----------------------------------------
       //    Add <entity-property-descriptor id="id" ...>
       //
       // To find which node we need to change:
       // 1. Make sure <entity-property-descriptors>
       // 2. Make sure there is no <entity-property-descriptor id="id" ...>
       // 3. Find a sample to <entity-property-descriptor... >
       // 4. Make a new node, change the attributes and inject it in
       // -----------------------------------------

       // #1
       Node entityDescriptors = childWithNodeName(entityTypeNode, "entity-property-descriptors");
       if (entityDescriptors == null)
       {
           System.out.println("EntityManagementUpgrade.changeGuestProp: failed to add new node <entity-property-descriptor id=\"id\"...");
           return;
       }

       // #2
       if (childWithAttr(entityDescriptors, "id", "id") != null)
       {
           // An existing id descriptor means a previous run already added it.
           return;
       }

       // #3
       Node sampleNode = childWithNodeName(entityDescriptors, "entity-property-descriptor");
       if (sampleNode == null)
       {
           System.out.println("EntityManagementUpgrade.changeGuestProp: failed to find sample Node and add new node!");
           return;
       }

       // #4
       // With these default attributes:

       /*
        *    <entity-descriptor title="guest" id="epi:user.guest" container="epi:application.portal">
        *
        *        <entity-property-descriptors>
        *            <entity-property-descriptor
        *                id="id"
        *                title="ID"
        *                description="The local unique ID of a guest user entity."
        *                type="java.lang.Integer"
        *                field-length="4"
        *                editable="false"
        *                searchable="false"
        *                displayable="false"
        *                required="false"
        *                unique="false"
        *            />
        *          ...
        */

       Node newNode = sampleNode.cloneNode(true);
       // The clone inherits whatever attributes and children the sample has. Each of the ten names
       // below is expected on it, since only existing attributes are overwritten.
       NamedNodeMap allAttrs = newNode.getAttributes();
       String[] attrNames = {"id", "title", "description", "type", "field-length", "editable","searchable", "displayable", "required", "unique"};
       String[] attrValues = {"id", "ID", "The local unique ID of a guest user entity.", "java.lang.Integer", "4", "false", "false", "false", "false", "false"};

       for (int i = 0; i < attrNames.length; i++)
       {
           Attr currentAttr = (Attr)(allAttrs.getNamedItem(attrNames[i]));
           if (currentAttr == null)
           {
               System.out.println("EntityManagementUpgrade.changeGuestProp: cannot find " + attrNames[i] + " from the sample node.");
               continue;
           }
           currentAttr.setValue(attrValues[i]);
       }
       // Inserting before the sample makes the new id descriptor precede the first existing one.
       entityDescriptors.insertBefore(newNode, sampleNode);

       // this is for making "\n\n" look nice
       try
       {
           // The first whitespace text child is copied to keep the file's layout; its value
           // becomes two platform line separators plus three tabs. Any failure here, including
           // having no text child, leaves the layout as is, and the descriptor stays inserted.
           Node sampleTextNode = childWithNodeName(entityDescriptors, "#text");
           Node newTextNode = sampleTextNode.cloneNode(true);
           String newLine = System.getProperty("line.separator");

           newTextNode.setNodeValue( newLine + newLine + "\t\t\t" );
           entityDescriptors.insertBefore(newTextNode, sampleNode);
       }
       catch (Exception ex)
       {
           // don't care
       }
    }

    private static void changeEntityUserStandard(Node entityNodeId, Node entityTypeNode, Document xmlDoc)
    {
       String customComment;                   /* The changes that are made to the xml dom */
       Node   CustomCommentNode;               /* The nodes that are made during runtime */

       Node   propDescriptors;

       propDescriptors = childWithNodeName(entityTypeNode, "entity-property-descriptors");
       if (propDescriptors == null)
       {
           System.out.println("EntityManagementUpgrade.changeEntityUserStandard: failed to add custom property descriptor.");
           return;
       }

       {
          // Turns off searchable on gender and dob and displayable on dob. Each call changes only
          // attributes already present.
          int method [] = { Node.ELEMENT_NODE, Attr.ATTRIBUTE_NODE };
          String key1[] = { "entity-property-descriptors", "gender" };
          String key2[] = { "entity-property-descriptors", "dob" };

          //
          // I assume that the order of things is not important
          //

          setAttrAt("searchable",  "false", key1, method, entityTypeNode);
          setAttrAt("searchable",  "false", key2, method, entityTypeNode);
          setAttrAt("displayable", "false", key2, method, entityTypeNode);
       }

       if (!hasCommentContaining(propDescriptors, "Add a custom user property here"))
       {
           customComment =
                "  \tAdd a custom user property here \n" +
                "\t\t<entity-property-descriptor id=\"custom_property\"\n" +
                "\t\t\ttitle=\"title\"\n" +
                "\t\t\tdescription=\"description\"\n" +
                "\t\t\ttype=\"java.lang.String\"\n" +
                "\t\t\tfield-length=\"32\"\n" +
                "\t\t\teditable=\"false\"\n" +
                "\t\t\tsearchable=\"false\"\n" +
                "\t\t\t\tdisplayable=\"false\"\n" +
                "\t\t\trequired=\"false\"\n" +
                "\t\t\tunique=\"false\"\n" +
                "\t\t/>  ";
          CustomCommentNode = createNode(xmlDoc, Node.COMMENT_NODE, "custom_property_comment", customComment, null);
          Node parent = childWithNodeName(entityTypeNode, "entity-property-descriptors");
          appendChild(parent, CustomCommentNode);
       }
   }

   private static boolean hasCommentContaining(Node parent, String text)
   {
       NodeList children = parent.getChildNodes();
       for (int i = 0; i < children.getLength(); i++)
       {
           Node child = children.item(i);
           if (child.getNodeType() == Node.COMMENT_NODE && child.getNodeValue() != null && child.getNodeValue().indexOf(text) >= 0)
           {
               return true;
           }
       }
       return false;
   }

   private static Node childWithAttr(Node parent, String attr, String value)
   {
       // Direct children only. The first child whose attribute equals value wins, and nodes
       // without attributes are skipped.
       NodeList children = parent.getChildNodes();

       for (int i = 0; i < children.getLength(); i++)
       {
           Node child = children.item(i);
           NamedNodeMap childAttributes = child.getAttributes();

           if (childAttributes == null || childAttributes.getLength() <= 0)
           {
               continue;
           }

           Node id = childAttributes.getNamedItem(attr);

           if (id != null && id.getNodeValue().equals(value))
           {
               return child;
           }
       }

       return null;
   }

   private static Node childWithNodeName(Node parent, String name)
   {
       // Direct children only. Returns the first exact name match, which also works for DOM names
       // such as "#text".
       NodeList children = parent.getChildNodes();

       for (int i = 0; i < children.getLength(); i++)
       {
           Node child = children.item(i);

           if (name.equals(child.getNodeName()))
           {
               return child;
           }
       }

       return null;
   }

   //
   // This is a perfect example of why XML-like Paths are used
   //    Well, maybe not perfect... whatever
   //
   private static boolean setAttrAt(String attrName, String attrValue, String pathToAttr[], int followMethod[], Node startNode)
   {
       // Walks from startNode one level per path entry, taking the first direct child that
       // matches: by node name for ELEMENT_NODE, by id attribute for ATTRIBUTE_NODE. Any other
       // method value matches nothing. Example: {"entity-property-descriptors", "dob"} reaches
       // <entity-property-descriptors>, then its child with id="dob".
       Node parent = startNode;

       if (pathToAttr.length != followMethod.length)
       {
           System.out.println("EntityManagementUpgrade.setAttrAt: wrong argument! followMethod and pathToAttr have different length!");
           return false;
       }

       // Just follow the Path
       for (int i = 0; i < pathToAttr.length; i++)
       {
           String targetChild = pathToAttr[i];
           int followType = followMethod[i];

           NodeList children = parent.getChildNodes();
           boolean foundNextChild = false;
           for (int j = 0; j < children.getLength(); j++)
           {
               Node tempChild = children.item(j);
               boolean testFollow = false;

               if (followType == Attr.ATTRIBUTE_NODE)
               {
                   Attr idAttr = getAttributeNode(tempChild, "id");
                   testFollow = idAttr != null && targetChild.equals(idAttr.getValue());
               }
               else if (followType == Node.ELEMENT_NODE)
               {
                   testFollow = targetChild.equals(tempChild.getNodeName());
               }

               if (testFollow == true)
               {
                   parent = tempChild;
                   foundNextChild = true;
                   break;
               }
           }
           if (foundNextChild == false)
           {
               System.out.println("EntityManagementUpgrade.setAttrAt: Failed to set attribute " + attrName + " to " + attrValue);
               return false;
           }
       }

       // Find the Attribute
       NamedNodeMap attrs = parent.getAttributes();
       if (attrs == null || attrs.getLength() == 0)
       {
           System.out.println("EntityManagementUpgrade.setAttrAt: Cannot find attribute " + attrName + ". Node does not have any attribute.");
           return false;
       }

       // Only an attribute already present is changed. A missing one is reported and false is
       // returned; it is never created.
       Node finalAttr = attrs.getNamedItem(attrName);
       if (finalAttr == null)
       {
           System.out.println("EntityManagementUpgrade.setAttrAt: Cannot find attribute " + attrName);
           return false;
       }

       if (finalAttr.getNodeValue().equals(attrValue) == false)
       {
           finalAttr.setNodeValue(attrValue);
       }

       return true;
   }

   // adds the entity search operators that don't exist yet
   private static void addSearches(Document xmlDoc, Element parentNode)
   {
       // Only the first <entity-search> under this entity type is used, and its operators are
       // gathered from all descendants, not only direct children. Each of start-with, like and
       // before is added only when no operator with that id exists, so repeated runs add nothing
       // new.
       NodeList entitySearches = parentNode.getElementsByTagName("entity-search");
       Element entitySearch = (Element)entitySearches.item(0);
       NodeList operators = entitySearch.getElementsByTagName("search-operator");

       boolean startwithExists = false;
       boolean likeExists = false;
       boolean beforeExists = false;

       for (int i = 0; i < operators.getLength(); ++i)
       {
           Element operator = (Element)operators.item(i);
           String id = operator.getAttribute("id");

           if (id.equals("start-with"))
               startwithExists = true;
           else if (id.equals("like"))
               likeExists = true;
           else if (id.equals("before"))
                beforeExists = true;
       }

       if (startwithExists == false)
       {
           addSearch(xmlDoc, entitySearch, "start-with", "java.lang.String");
       }
       if (likeExists == false)
       {
           addSearch(xmlDoc, entitySearch, "like", "java.lang.String");
       }
       if (beforeExists == false)
       {
           addSearch(xmlDoc, entitySearch, "before", "java.util.Date");
       }
       return;
   }

   private static void addSearch(Document xmlDoc, Element parentNode, String searchID, String typeID)
   {
      // Element nodes ignore the value passed to createNode, so the "" has no effect.
      Element searchOperator = (Element)createNode(xmlDoc, Node.ELEMENT_NODE, "search-operator", "" );
      Element dataType = (Element)createNode(xmlDoc, Node.ELEMENT_NODE, "data-type", "");
      setAttribute(searchOperator, "id", searchID);
      setAttribute(dataType, "id", typeID);
      Node searchResult = childWithNodeName(parentNode, "search-results");
      appendChild(searchOperator, dataType);
      // The new operator is placed ahead of the first <search-results> that is a direct child of
      // parentNode. If there is none, the null reference makes it append at the end.
      parentNode.insertBefore(searchOperator,searchResult);
   }
}
