/*
 * Static helpers over W3C DOM trees. Parsing goes through lazily created stub objects held in
 * public static fields. Node and attribute edits log DOMExceptions instead of throwing them. A
 * small path language is resolved by getNodeAt, with forms such as order.item(1).price,
 * attributes.id, literals like #67 and functions like innerText(). evaluate, assign, clear,
 * setNodeAt, findAllNodes and searchForNode all resolve their expressions through it, and with
 * create_nodes set it appends missing elements along the way. Nodes from another document are
 * rebuilt by cloneNode before being appended or swapped in, list writes indented markup that the
 * save methods reuse, and XPath queries run through Xalan's XPathAPI.
 */
package com.ixrotia.dom;

import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.html.Entities;
import com.ixrotia.dom.internal.DOMNodeList;
import com.ixrotia.dom.stubs.DOMStub;
import com.ixrotia.dom.stubs.HTMLStub;
import com.ixrotia.dom.stubs.JAXPDOMStub;
import com.ixrotia.dom.stubs.JAXPXMLStub;
import com.ixrotia.dom.stubs.JTidyHTMLStub;
import com.ixrotia.dom.stubs.XMLStub;
import com.ixrotia.dom.util.DOMIndex;
import com.ixrotia.dom.util.DOMRecordSet;
import com.ixrotia.dom.util.ExtendedNode;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPath;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XObject;
import org.apache.xpath.objects.XRTreeFrag;
import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The DOMUtils class provides a set of useful methods to add unique functionality to the DOM classes
 * that other stubs do not provide.
 * 
 */
public class DOMUtils
{
	/**
	 * Many methods catch DOMException and pass it here instead of rethrowing, so a failed edit is
	 * visible only in the log.
	 */
	private final static LogWrapper LOG = new LogWrapper(DOMUtils.class, "com.ixrotia.dom");
	// The DOM stub that will be used to implement DOM abilities.
	public static DOMStub dom_stub = null;
	/**
	 * Creates a JAXPDOMStub on first call and keeps it in the public field, so a caller that
	 * assigns dom_stub before first use gets that stub instead.
	 */
	public static DOMStub getDOMStub()
	{
		if(dom_stub == null)
			dom_stub = new JAXPDOMStub();
		return dom_stub;
	}
	
	// The HTML stub that will be used to implement HTML abilities.
	public static HTMLStub html_stub = null;
	/**
	 * Creates a JTidyHTMLStub on first call; assigning html_stub beforehand replaces it for every
	 * HTML parse below.
	 */
	public static HTMLStub getHTMLStub()
	{
		if(html_stub == null)
			html_stub = new JTidyHTMLStub();
		return html_stub;
	}
	
	// The XML stub that will be used to implement XML abilities.
	public static XMLStub xml_stub = null;
	/**
	 * Creation is delegated to getExternalXMLStub, which stores the new stub in xml_stub itself;
	 * the reflective exceptions in that method's signature are rewrapped here as
	 * IllegalStateException so callers need no checked handling.
	 */
	public static XMLStub getXMLStub()
	{
		if(xml_stub == null)
		{
			try
			{
				xml_stub = getExternalXMLStub();
			}
			catch(ClassNotFoundException e)
			{
				throw new IllegalStateException("This should not happen:" + e.toString());
			}
			catch(InstantiationException e)
			{
				throw new IllegalStateException("This should not happen:" + e.toString());
			}
			catch(IllegalAccessException e)
			{
				throw new IllegalStateException("This should not happen:" + e.toString());
			}
		}
		return xml_stub;
	}

	public static XMLStub ibm_xml_stub = null;
	/**
	 * Fills xml_stub, the same field getXMLStub checks, so both return one shared JAXPXMLStub
	 * after the first call.
	 */
	public static XMLStub getExternalXMLStub() throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		if(xml_stub == null)
			xml_stub = new JAXPXMLStub();
		return xml_stub;
	}
	/**
	 * Returns the same shared instance as getXMLStub.
	 */
	public static XMLStub getIBMXMLStub()
	{
		return getXMLStub();
	}
	
	public static XMLStub apache_xml_stub = null;
	public static XMLStub internal_xml_stub = null;
	/**
	 * Caches whatever getXMLStub returns in its own field, so the Malformed parsing methods share
	 * the XML stub unless internal_xml_stub is assigned before their first use.
	 */
	public static XMLStub getInternalXMLStub()
	{
		if(internal_xml_stub == null)
			internal_xml_stub = getXMLStub();
		return internal_xml_stub;
	}
	
	static String UNDEFINED_VALUE = "#undefined";
	
	/**
	 * These are the stub class names that are loaded by default
	 */
	public static final String DEFAULT_DOM_STUB  = "com.ixrotia.dom.stubs.JAXPDOMStub";
	/**
	 * Each constant names the class that the matching lazy getter above constructs.
	 */
	public static final String DEFAULT_HTML_STUB = "com.ixrotia.dom.stubs.JTidyHTMLStub";
	public static final String DEFAULT_XML_STUB  = "com.ixrotia.dom.stubs.JAXPXMLStub";
	
	/**
	 * The DOM Utilities class provides a set of useful methods to add unique functionality to the DOM classes
	 * that other stubs do not provide.
	 */
	public DOMUtils()
	{
		// Ensures the shared DOM stub exists; every other member is static, so an instance carries
		// no state of its own.
		getDOMStub();
	}

/*
 * Document retrival methods 
 *
 */
	public static Document createDocument()
	{
		// Builds an empty document through the shared DOM stub.
		return getDOMStub().createDocument();
	}

	/**
	 * Parses text with the shared XML stub; the getDocument and getXMLDocumentFrom overloads below
	 * all take this same path.
	 */
	public static Document getDocument(String xml_string)
	{
		return getXMLStub().getXMLDocumentFromText(xml_string);
	}

	public static Document getDocument(File file)
	{
		return getXMLStub().getXMLDocumentFromFile(file);
	}

	public static Document getDocument(InputStream is)
	{
		return getXMLStub().getXMLDocumentFromStream(is);
	}

	public static Document getXMLDocumentFromText(String xml_string)
	{
		return getXMLStub().getXMLDocumentFromText(xml_string);
        }
	public static Document getXMLDocumentFromFile(File file)
	{
		return getXMLStub().getXMLDocumentFromFile(file);
	}
	
	public static Document getXMLDocumentFromStream(InputStream is)
	{
		return getXMLStub().getXMLDocumentFromStream(is);
	}
        /**
         * URL overloads go through the same XML stub; the String form hands the address to the
         * stub as it is.
         */
        public static Document getXMLDocumentFromURL(URL url)
        {
                return getXMLStub().getXMLDocumentFromURL(url);
        }
        public static Document getXMLDocumentFromURL(String url)
        {
                return getXMLStub().getXMLDocumentFromURL(url);
        }
	
	
	/**
	 * HTML overloads parse through the HTML stub, a JTidyHTMLStub unless html_stub was set first,
	 * and return the result as a DOM Document.
	 */
	public static Document getHTMLDocument(String xml_string)
	{
		return getHTMLStub().getHTMLDocumentFromText(xml_string);
	}
	public static Document getHTMLDocument(File file)
	{
		return getHTMLStub().getHTMLDocumentFromFile(file);
	}
	
	public static Document getHTMLDocument(InputStream is)
	{
		return getHTMLStub().getHTMLDocumentFromStream(is);
	}
	
	public static Document getHTMLDocumentFromText(String xml_string)
	{
		return getHTMLStub().getHTMLDocumentFromText(xml_string);
	}
	
	public static Document getHTMLDocumentFromFile(File file)
	{
		return getHTMLStub().getHTMLDocumentFromFile(file);
	}
		
	public static Document getHTMLDocumentFromStream(InputStream is)
	{
		return getHTMLStub().getHTMLDocumentFromStream(is);
	}
        
   public static Document getHTMLDocumentFromURL(URL url)
   {
        return getHTMLStub().getHTMLDocumentFromURL(url);
   }
   public static Document getHTMLDocumentFromURL(String url)
   {
        return getHTMLStub().getHTMLDocumentFromURL(url);
   }
	
	/**
	 * Parses through the stub from getInternalXMLStub, which by default is the same instance
	 * getXMLStub returns.
	 */
	public static Document getMalformedXMLDocumentFromText(String xml_string)
	{
		return getInternalXMLStub().getXMLDocumentFromText(xml_string);
	}
        
	public static Document getMalformedXMLDocumentFromFile(File file)
	{
		return getInternalXMLStub().getXMLDocumentFromFile(file);
	}
	public static Document getMalformedXMLDocumentFromStream(InputStream is)
	{
		return getInternalXMLStub().getXMLDocumentFromStream(is);
	}
        
        public static Document getMalformedXMLDocumentFromURL(URL url)
        {
                return getInternalXMLStub().getXMLDocumentFromURL(url);
        }
        public static Document getMalformedXMLDocumentFromURL(String url)
        {
                return getInternalXMLStub().getXMLDocumentFromURL(url);
        }
/*
 * Node manipulation 
 *
 */	

	public static Element getRoot(Document doc)
	{
		// Per DOM this is null when the document has no element child yet.
		return doc.getDocumentElement();
	}

	public static Element createElement(Document doc, String tagName, String contents)
	{
            // Creates a non-namespaced element; contents of null leave it empty, otherwise it gets
            // a single text child.
            return createElement(doc, tagName, contents, null);
        }
        
	private static Element createElement(Document doc, String tagName, String contents, String namespaceURI)
	{
            Element element;
            // With a namespace URI the tag name is taken as a qualified name and created through
            // createElementNS.
            if( namespaceURI == null )
                element = doc.createElement(tagName);
            else 
                element = doc.createElementNS( namespaceURI, tagName );
            setContents(element, contents);
            return element;
	}
	public static Attr createAttribute(Document doc, String name, String value)
	{
            // Returns null rather than throwing when the DOM rejects the name; the DOMException is
            // logged.
            return createAttribute( doc, name, value, null );
        }
	
        private static Attr createAttribute(Document doc, String name, String value, String namespaceURI)
        {
            Attr attr=null;
            try
            {
                if( namespaceURI == null )
                    attr = doc.createAttribute(name);
                else
                    attr = doc.createAttributeNS( namespaceURI, name );
            }
            catch( DOMException dx )
            {
                LOG.error( dx );
            }
            // A null value keeps the new attribute's default empty value.
            if(attr != null && value != null)
                attr.setValue(value);
            return attr;
	}
	/**
	 * Maps a DOM node type constant to the matching factory call on doc; DOCUMENT_NODE returns doc
	 * itself and an unknown type gives null.
	 */
	private static Node createNode(Document doc, short type, String name, String value, String namespaceURI)
	{
			// On failure a case falls through to the next node kind
			switch (type){
				case Node.DOCUMENT_NODE:
					return doc;
				case Node.DOCUMENT_FRAGMENT_NODE:
					try{
						return doc.createDocumentFragment();
					}catch(Exception e){ LOG.error(e); }
					// A fragment that cannot be created gives null instead of trying another kind.
					return null;
				case Node.ELEMENT_NODE:
					try{
						// createElement uses only the name; value and namespace are not applied to
						// elements.
						return doc.createElement(name);
					}catch(Exception e){ LOG.error(e); }
				case Node.ATTRIBUTE_NODE:
					try{
						// Attributes go through createAttribute, which sets the value when
						// non-null and returns null instead of throwing on a bad name.
						return createAttribute(doc, name, value, namespaceURI);
					}catch(Exception e){ LOG.error(e); }
				case Node.TEXT_NODE:
					try{
						return doc.createTextNode(value);
					}catch(Exception e){ LOG.error(e); }
				case Node.CDATA_SECTION_NODE:
					try{
						return doc.createCDATASection(value);
					}catch(Exception e){ LOG.error(e); }
				case Node.ENTITY_REFERENCE_NODE:
					try{
						return doc.createEntityReference(name);
					}catch(Exception e){ LOG.error(e); }
				case Node.PROCESSING_INSTRUCTION_NODE:
					try{
						return doc.createProcessingInstruction(name, value);
					}catch(Exception e){ LOG.error(e); }
				case Node.COMMENT_NODE:
					try{
						return doc.createComment(value);
					}catch(Exception e){ LOG.error(e); }
					// If comment creation fails, the document itself is returned.
					return doc;
				default:
					return null;
			}
	}

        /**
         * The public form always builds non-namespaced nodes; cloneNode relies on it to rebuild a
         * source node by type, name and value inside another document.
         */
        public static Node createNode(Document doc, short type, String name, String value)
        {
            return createNode( doc, type, name, value, null );
        }
        
	public static Node appendChild(Node parent, Node new_child)
	{
		// Nodes from different documents cannot be appended directly, so the owners are compared
		// first; getOwnerDocument also handles a parent that is itself a Document.
		Document child_doc = getOwnerDocument(new_child);
		Document parent_doc = getOwnerDocument(parent);
		if(child_doc == parent_doc)
			try
            {
				// DOM appendChild returns the appended node, and the catch returns new_child too,
				// so the result is the same whether or not the append happened.
				return parent.appendChild(new_child);
            }
            catch(Exception e)
            {
				return new_child;
            }
		
		// Clone the node first, then append.
		new_child = cloneNode(parent_doc, new_child, true);
        try
        {
            return parent.appendChild(new_child);
        }
        catch(Exception e)
        {
            return new_child;
        }
	}

	public static Node replaceChild(Node parent, Node new_child, Node old_child)
	{
		Document child_doc = getOwnerDocument(new_child);
		Document parent_doc = getOwnerDocument(parent);
		if(child_doc == parent_doc)
            try
            {
				// DOM replaceChild returns the replaced node, and the catch also returns
				// old_child, so the result is old_child either way.
				return parent.replaceChild(new_child, old_child);
            }
            catch(Exception e)
            {
				return old_child;
            }
		
		// Clone the node first, then replace.
		new_child = cloneNode(parent_doc, new_child, true);
        try
        {
            return parent.replaceChild(new_child, old_child);
        }
        catch(Exception e)
        {
            return old_child;
        }
	}

	
	/**
	 * Rebuilds src inside doc through createNode, so it works across documents; returns null for a
	 * null src or a node type createNode maps to null.
	 */
	public static Node cloneNode(Document doc, Node src, boolean deep)
	{
		if(src == null)
			return null;
		
		String node_name = "";
		String node_value = "";
		// A getter that throws leaves the empty-string default in place rather than aborting the
		// copy.
		try { node_name = src.getNodeName(); } catch(Exception e) {}
		try { node_value = src.getNodeValue(); } catch(Exception e) {}
		Node dst = createNode(doc, src.getNodeType(), node_name, node_value);
		// With deep false only the bare node comes back, without children or attributes.
		if(dst != null && deep)
		{
			// First clone children
			NodeList children = src.getChildNodes();
			if(children != null)
				for(int i = 0; i < children.getLength(); ++i)
				{
					// Each child is cloned recursively; a child the destination rejects is skipped
					// silently.
					Node child = cloneNode(doc, children.item(i), true);
					try { if(child != null) dst.appendChild(child); } catch(DOMException dx) {}
				}
			// Now attributes
			NamedNodeMap src_attributes = src.getAttributes();
			// dst_attributes is non-null only for nodes that carry an attribute map, such as
			// elements, so attributes are copied only between such nodes; each is rebuilt by name
			// and value.
			NamedNodeMap dst_attributes = dst.getAttributes();
			if(src_attributes != null && dst_attributes != null)
				for(int i = 0; i < src_attributes.getLength(); ++i)
				{
					Node child = cloneNode(doc, src_attributes.item(i), true);
					try { if(child != null) dst_attributes.setNamedItem(child); } catch(DOMException dx) {}
				}
			// Re-applies the value after children are in place; for elements DOM defines setting
			// nodeValue as having no effect.
			try { dst.setNodeValue(src.getNodeValue()); } catch(DOMException dx) {}
		}
		return dst;
	}

	/**
	 * @param doc The source document object
	 * @param expression The expression defining which nodes constitute a record.
	 */
	public static DOMRecordSet createRecordSet(Document doc, String expression, String select_list)
	{
		// The expression and select list are interpreted by DOMRecordSet.
		return new DOMRecordSet(doc, expression, select_list);
	}
	
	public static DOMRecordSet createRecordSet(Document doc, String expression, Vector select_list)
	{
		return new DOMRecordSet(doc, expression, select_list);
	}

	/**
	 * Starts the search with a fresh result vector; see the six-argument form for how record and
	 * key are matched.
	 */
	public static Vector findAllNodes(Document doc, String record, String key, String find, boolean ignore_case)
	{
		return findAllNodes(doc, record, key, find, ignore_case, null);
	}

	
	public static DOMUtils load(File file)
	{
		return null;
	}
	
	public static DOMUtils readFromXMLString(String xml_string)
	{
		return null;
	}
	
	public static String getAttribute(Node node, String name)
	{
            // Returns an empty string, not null, when the attribute is absent or the node has no
            // attribute map, so absence and an empty value look the same.
            return getAttribute( node, name, null );
        }
	
        private static String getAttribute(Node node, String name, String namespaceURI)
        {
            Attr attr;
            if( namespaceURI == null )
                attr = getAttributeNode(node, name);
            else
                attr = getAttributeNode(node, name, namespaceURI);
            
            if(attr != null)
                return attr.getNodeValue();
            
            return "";
	}
	
	public static void setAttribute(Node node, String name, String value)
	{
            setAttribute( node, name, value, null );
        }
	
        private static void setAttribute(Node node, String name, String value, String namespaceURI)
        {
            // An existing attribute is reused and only its value overwritten; otherwise one is
            // created in the node's document and attached.
            Attr attr = getAttributeNode(node, name, namespaceURI);
            if(attr == null)
            {
                attr = createAttribute(getOwnerDocument(node), name, value, namespaceURI);
                // Creation failure was already logged by createAttribute, so the call ends without
                // setting anything.
                if(attr == null)
                    return;
                setAttributeNode(node, attr, namespaceURI);
            }
            // Runs on both paths; for a new attribute it re-sets the value createAttribute already
            // applied.
            attr.setValue(value);
	}
	
	public static void removeAttribute(Node node, String name)
	{
            removeAttribute(node, name, null);
        }
	
        private static void removeAttribute(Node node, String name, String namespaceURI)
        {
            // Nodes without an attribute map, such as text, are left alone; removing a missing
            // name raises NOT_FOUND_ERR, which is logged.
            NamedNodeMap map = node.getAttributes();
            if(map != null)
            {
                try { 
                    if( namespaceURI == null )
                        map.removeNamedItem(name); 
                    else
                        map.removeNamedItemNS( namespaceURI, name );
                }
                catch(DOMException dx) {
                    LOG.error( dx );
                }
            }
	}
	
	public static Attr getAttributeNode(Node node, String name)
	{
            return getAttributeNode(node, name, null);
        }
	
        private static Attr getAttributeNode(Node node, String name, String namespaceURI)
	{
            // Null for nodes without attributes or when no attribute has this name.
            NamedNodeMap map = node.getAttributes();
    	    if(map != null) {
                if( namespaceURI == null ) {
                    return (Attr)map.getNamedItem(name);
                }
                return (Attr)map.getNamedItemNS(namespaceURI, name );
            }
	    return null;
	}
	
	public static Attr setAttributeNode(Node node, Attr newAttr)
	{
            return setAttributeNode(node, newAttr, null);
        }
	
        private static Attr setAttributeNode(Node node, Attr newAttr, String namespaceURI) {
            // Returns the attribute this one replaced, or null when none was replaced, the node
            // has no map or the DOM refused the attribute.
            NamedNodeMap map = node.getAttributes();
            if( map != null ) {
                try { 
                    if( namespaceURI == null )
                        return (Attr)map.setNamedItem(newAttr); 
                    return (Attr)map.setNamedItemNS( newAttr );
                }
                catch( DOMException dx ) {
                    LOG.error( dx );
                }
            }
            return null;
	}
	
	public static Attr removeAttributeNode(Node node, Attr oldAttr)
	{
            // Removal is by the given attribute's name, so whatever attribute has that name goes,
            // not only this exact object.
            NamedNodeMap map = node.getAttributes();
            if(map != null)
            {
                try { return (Attr)map.removeNamedItem(oldAttr.getName()); }
                catch(DOMException dx) {
                    LOG.error( dx );
                }
            }
            return null;
	}


	public static boolean hasAttributes(Node node)
	{
	    // False both for nodes with no attribute map and for elements with no attributes.
	    NamedNodeMap map = node.getAttributes();
	    if(map != null)
		return map.getLength() > 0;
	    return false;
	}

	public static String[] getAttributeNames(Node node)
	{
	    NamedNodeMap map = node.getAttributes();
	    // Names come in the map's order, which DOM leaves unspecified; null, not an empty array,
	    // for nodes without a map.
	    if(map != null)
	    {
		String names[] = new String[map.getLength()];
		for(int i = 0; i < map.getLength(); ++i)
			names[i] = map.item(i).getNodeName();
		return names;
	    }
		return null;
	}

	public static Node removeNamespaceAttributes(Node node)
	{
		if (node == null) return null;
		
		// Only the default namespace declaration named exactly xmlns is removed; prefixed xmlns:p
		// attributes stay.
		if (node instanceof Element) {
			Element element = (Element)node;
			try {
				element.removeAttribute("xmlns");
			}catch (Exception e) {
			}
		}
		
		// Recurses through every descendant; removing an attribute leaves the child list
		// unchanged, so the cached length stays valid.
		NodeList children = node.getChildNodes();
		if (children != null) {
                    int length = children.getLength(); 
                    for(int i = 0; i < length; ++i) {
                        removeNamespaceAttributes(children.item(i));
                    }
		}
		return node;
	}
	
        /**
         * Walks the whole tree and removes every DOCTYPE node found.
         */
        public static Node removeDocType(Node node)
        {
                if (node == null) return null;

                NodeList children = node.getChildNodes();
                if (children != null) {
                    // Walks backwards because the child list is live, so removing an item does not
                    // shift the ones still to visit.
                    for(int i = children.getLength() - 1; i >= 0; --i) {
                        Node child = children.item( i );
                        if( child.getNodeType() == Node.DOCUMENT_TYPE_NODE )
                            node.removeChild( child );
                        else
                            removeDocType( child );
                    }
                    }
                return node;
        }
        
        public static Node getChild(Node node, int index, String name, boolean create_nodes)
        {
            return getChild( node, index, name, create_nodes, null );
        }
        
        private static Node getChild(Node node, int index, String name, boolean create_nodes, String namespaceURI)
        {
            // An empty or null name gives null even when create_nodes is set.
            if(StringUtils.isEmpty(name))
                return null;
            if(null == node) {
                LOG.debug("OMM.getChild: null node");
                return null;
            }
            // Names starting with # pick children by node type instead of name; #all indexes all
            // children and ignores create_nodes, and any other # name is matched against node
            // names as usual.
            if(name.startsWith("#"))
            {
                if(name.equals("#element"))
                    return getChild(node, index, Node.ELEMENT_NODE, create_nodes);
                if(name.equals("#all"))
                    return getChild(node, index);
                if(name.equals("#pi"))
                    return getChild(node, index, Node.PROCESSING_INSTRUCTION_NODE, create_nodes);
                if(name.equals("#comment"))
                    return getChild(node, index, Node.COMMENT_NODE, create_nodes);
                if(name.equals("#text"))
                    return getChild(node, index, Node.TEXT_NODE, create_nodes);
                if(name.equals("#cdata"))
                    return getChild(node, index, Node.CDATA_SECTION_NODE, create_nodes);
            }
            // match counts same-named children seen so far, so index is the position among those
            // siblings from 0, not among all children.
            int match = 0;
            NodeList children = node.getChildNodes();
            if(children != null)
            {
                int length = children.getLength(); 
                for(int i = 0; i < length; ++i)
                {
                    if((children.item(i)).getNodeName().equals(name))
                    {
                        if(match == index)
                            return children.item(i);
                        ++match;
                    }
                }
            }
                // Creation runs only for elements and appends index - match + 1 empty elements,
                // returning the last; with two item children and index 4, items at positions 2, 3
                // and 4 are added and the one at 4 is returned.
                if(create_nodes && node instanceof Element)
                {
                    Element element = null;
                    try
                    {
                        for(int i = match; i <= index; ++i)
                        {
                            element = createElement(getOwnerDocument(node), name, "", namespaceURI);
                            node.appendChild(element);
                        }
                        return element;
                    }
                    catch(DOMException dx)
                    {
                        // On failure the last element appended, or null, is returned.
                        LOG.error( dx );
                    }
                    return element;
                }
                return null;
	}

        /**
         * Looks at direct children only; an empty name gives an empty list.
         */
        public static NodeList getNodesByName(Node node, String name)
        {
            if(StringUtils.isEmpty(name))
                return new DOMNodeList(new Vector());
            if(name.startsWith("#"))
            {
                if(name.equals("#element"))
                    return getNodesByType(node, Node.ELEMENT_NODE);
                // #all and * return the node's own child list, which DOM keeps live, while the
                // other cases return a DOMNodeList built from a Vector filled at call time.
                if(name.equals("#all"))
                    return node.getChildNodes();
                if(name.equals("#pi"))
                    return getNodesByType(node, Node.PROCESSING_INSTRUCTION_NODE);
                if(name.equals("#comment"))
                    return getNodesByType(node, Node.COMMENT_NODE);
                if(name.equals("#text"))
                    return getNodesByType(node, Node.TEXT_NODE);
                if(name.equals("#cdata"))
                    return getNodesByType(node, Node.CDATA_SECTION_NODE);
            }
            if(name.equals("*"))
                return node.getChildNodes();
            NodeList children = node.getChildNodes();
            Vector elements = new Vector();
            for(int i = 0; i < children.getLength(); ++i)
            {
                Node check_node = children.item(i);
                if(check_node.getNodeName().equals(name))
                    elements.addElement(check_node);
            }
            return new DOMNodeList(elements);
        }

	/**
	 * The table serves as a set of distinct child node names, key and value both the name; type
	 * names such as #text are included.
	 */
	public static Hashtable getChildNodeNames(Node node)
	{
	    Hashtable names = new Hashtable();
	    NodeList children = node.getChildNodes();
	    if(children != null)
	    {
		for(int i = 0; i < children.getLength(); ++i)
		{
		    Node name_node = children.item(i);
		    names.put(name_node.getNodeName(), name_node.getNodeName());
		}
		return names;
	    }
	    return names;
	}

	/**
	 * Like getChildNodeNames but records element children only.
	 */
	public static Hashtable getChildElementNames(Node node)
	{
	    Hashtable names = new Hashtable();
	    NodeList children = node.getChildNodes();
	    if(children != null)
	    {
		for(int i = 0; i < children.getLength(); ++i)
		{
		    Node name_node = children.item(i);
		    if(name_node.getNodeType() == Node.ELEMENT_NODE)
		            names.put(name_node.getNodeName(), name_node.getNodeName());
		}
		return names;
	    }
	    return names;
	}

        /**
         * Skips text, comments and other non-element children; null when there is no element
         * child.
         */
        public static Element getFirstChildElement(Node node)
        {
            NodeList children = node.getChildNodes();
            if(children != null)
            {
                for(int i = 0; i < children.getLength(); ++i)
                {
                    Node element_node = children.item(i);
                    if (element_node instanceof Element) {
                        return (Element)element_node;
                    }
                }
                return null;
            }
            return null;
        }

	/**
	 * Null for a null or empty list.
	 */
	public static Node getFirstNode(NodeList list)
	{
            if( list == null ) {
                return null;
            }
	    if(list.getLength() > 0)
            {
                return list.item(0);
            }
            return null;
	}

	/**
	 * nodelist() throws TransformerException when the XPath result is not a node set, such as a
	 * number or string; that case is reported as null.
	 */
	public static Node getFirstNode(XObject xobj)
	{
		if (xobj == null) return null;
		try {
			NodeList list = xobj.nodelist();
			return getFirstNode(list);
		} catch (TransformerException ex) {
			return null;
		}
	}

	
	/**
	 * index counts only children of the given type, from 0.
	 */
	public static Node getChild(Node node, int index, short type, boolean create_nodes) {
		Node last_node = null;
		int match = 0;
		NodeList children = node.getChildNodes();
		if(children != null)
		{
			Vector elements = new Vector();
			int size = children.getLength(); 
			for(int i = 0; i < size ; ++i)
			{
				Node node_ = children.item(i);
				if(node_.getNodeType() == type)
				{
					if(match == index)
						return node_;
					++match;
					last_node = node_;
				}
			}
		}
		// Creation needs at least one existing child of the type, whose name is reused for the new
		// elements; with none it returns null.
		if(create_nodes && node instanceof Element)
		{
			try
			{
				if(last_node == null)
					return null;
				String name = last_node.getNodeName();
				Node child = null;
				// Appends index - match + 1 elements and returns the last, as in the name-based
				// getChild.
				for(int i = match; i <= index; ++i)
				{
					child = getOwnerDocument(node).createElement(name);
					node.appendChild(child);
				}
				return child;
			}
			catch(DOMException dx)
			{
				LOG.error( dx );
			}
		}
		return null;
	}

	/**
	 * Direct children only, in document order.
	 */
	public static NodeList getNodesByType(Node node, short type)
	{
		NodeList children = node.getChildNodes();
		Vector elements = new Vector();
                int length = children.getLength(); 
                
		for(int i = 0; i < length; ++i)
		{
			Node node_ = children.item(i);
			if(node_.getNodeType() == type)
				elements.addElement(node_);
		}
		return new DOMNodeList(elements);
	}

	
	public static boolean containsText(Node node)
	{
            return containsText( node, false );
        }
	
        /**
         * For element-like nodes, true once a direct text child is found; with ignore_whitespace
         * set, whitespace-only text is passed over. CDATA children are not counted.
         */
        public static boolean containsText(Node node, boolean ignore_whitespace)
	{
		switch(node.getNodeType())
		{
			default:
				NodeList children = node.getChildNodes();
				if(children != null)
				for(int i = 0; i < children.getLength(); ++i)
				{
					Node node_ = children.item(i);
					if(node_.getNodeType() == Node.TEXT_NODE)
					{
                                            if( !ignore_whitespace )
                                                return true;
                                            if( !StringUtils.isEmptyIgnoreWhitespace(node_.getNodeValue()) )
                                                return true;
					}
				}
				return false;
			// Nodes that are themselves character data or attributes count as text.
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
			case Node.COMMENT_NODE:
			case Node.ATTRIBUTE_NODE:
				return true;
		}
	}
	/**
	 * A node with no children returns true; any non-text child, including CDATA or comments, makes
	 * it false.
	 */
	public static boolean containsOnlyText(Node node)
	{
		switch(node.getNodeType())
		{
			default:
				NodeList children = node.getChildNodes();
				if(children != null)
				for(int i = 0; i < children.getLength(); ++i)
				{
					Node node_ = children.item(i);
					if(node_.getNodeType() != Node.TEXT_NODE)
						return false;
				}
				return true;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
			case Node.COMMENT_NODE:
			case Node.ATTRIBUTE_NODE:
				return true;
		}
	}

	/**
	 * Only direct element children count.
	 */
	public static boolean containsElements(Node node)
	{
	    switch(node.getNodeType())
	    {
	    	default:
			NodeList children = node.getChildNodes();
			if(children != null)
			for(int i = 0; i < children.getLength(); ++i)
			{
				Node node_ = children.item(i);
				if(node_.getNodeType() == Node.ELEMENT_NODE)
					return true;
			}
			return false;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
		case Node.COMMENT_NODE:
		case Node.ATTRIBUTE_NODE:
			return false;
	    }
	}
	
	
	/**
	 * CDATA counts as text here, but comments do not.
	 */
	public static boolean isTextNode(Node node)
	{
		switch(node.getNodeType())
		{
			default:
				return false;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				return true;
		}
	}

	/**
	 * Character data and attributes return their own value; other nodes return their direct text
	 * and CDATA children joined, with nested element text left out, so <p>a<b>x</b>c</p> gives ac.
	 */
	public static String getContents(Node node)
	{
		if(node == null)
			return null;
		switch (node.getNodeType()) {
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
			case Node.COMMENT_NODE:
			case Node.ATTRIBUTE_NODE:
				try
				{
					return node.getNodeValue();
				}
				catch (DOMException dx)
				{
					LOG.error( dx );
				}
				// Reached only when getNodeValue threw; the method then returns null.
				break;
			default:
				NodeList children = node.getChildNodes();
				if(children != null) {
					StringBuffer value = new StringBuffer();
					int length = children.getLength(); 
					for (int i = 0; i < length; ++i) {
						Node value_node = children.item(i);
						if (value_node.getNodeType() == Node.TEXT_NODE || value_node.getNodeType() == Node.CDATA_SECTION_NODE){
							try {
								if (value_node.getNodeValue() != null)
									value.append(value_node.getNodeValue());
							} catch(DOMException dx) {
                                                            LOG.error( dx );
                                                        }
						}
					}
					return value.toString();
				}
				break;
		}
                
		return null;
	}


        /**
         * Unlike getContents this recurses into every descendant, so <p>a<b>x</b>c</p> gives axc;
         * comment children add nothing because they fall to the default branch and have no
         * children.
         */
        public static String getDisplayText(Node node)
        {
		if(node == null)
			return null;
		switch (node.getNodeType()) {
                    case Node.TEXT_NODE:
                    case Node.CDATA_SECTION_NODE:
                        try
                        {
                            return node.getNodeValue();
                        }
                        catch (DOMException dx)
                        {
                            LOG.error( dx );
                        }
                             break;
                    default:
                        NodeList children = node.getChildNodes();
                        if(children != null) {
                            StringBuffer buffer = new StringBuffer();
                            int length = children.getLength(); 
                            for(int i = 0; i < length; ++i) {
                                Node child = children.item(i);
                                String text = getDisplayText(child);
                                if (text != null) 
                                    buffer.append(text);
                            }
                            return buffer.toString();
                        }
                        break;
                }
                return null;
        }
        
	/**
	 * Removes from the end because the live child list shifts left after each removal; a failed
	 * removal is logged and the rest continue.
	 */
	public static void removeChildren(Node node)
	{
		NodeList children = node.getChildNodes();
                   
		if(children != null) {
                    int length = children.getLength(); 
                    for(int i = length-1; i >= 0; --i) {
                        Node item = children.item(i);
                        try { 
                            node.removeChild(item); 
                        } 
                        catch(DOMException dx) { 
                            LOG.error( dx );
                        }
                    }
                }
	}
	
	/**
	 * Names are collected into an array first because the live attribute map shifts as items are
	 * removed.
	 */
	public static void removeAttributes(Node node)
	{
		NamedNodeMap attributes = node.getAttributes();
		if(attributes != null)
		{
			String names[] = getAttributeNames(node);
                        
			for (int i = 0; i < names.length; i++)
                            attributes.removeNamedItem(names[i]);
		}
	}

	/**
	 * Empties children, attributes and value; per DOM, setting nodeValue has no effect on elements
	 * and empties character data nodes.
	 */
	public static void clear(Node node)
	{
		removeChildren(node);
		removeAttributes(node);
		try { node.setNodeValue(""); } catch(DOMException dx) {}
	}

        /**
         * Does nothing for a node without a parent; replaceChild rebuilds newChild first when it
         * belongs to another document.
         */
        public static void replaceNode(Node newChild, Node oldChild) {
            try {
                Node parent = oldChild.getParentNode();
                 if( parent != null ) {
                     replaceChild(parent, newChild, oldChild);
                 }
            }
	    catch(DOMException dx) {
                LOG.error( dx );
            }
        }
        
	/**
	 * A null node or text leaves everything unchanged; an empty string still replaces an element's
	 * children with one empty text node.
	 */
	public static void setContents(Node node, String text)
	{
		if(node == null)
			return;
		
		 if(text == null)
		 	return;
		// Node types other than those listed, such as documents or processing instructions, are
		// left untouched.
		switch (node.getNodeType())
		{
			case Node.ELEMENT_NODE:
					removeChildren(node);
					try
					{
						node.appendChild(getOwnerDocument(node).createTextNode(text));
					}
					catch(DOMException dx)
					{
                            LOG.error( dx );
                        }
					break;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
			case Node.COMMENT_NODE:
			case Node.ATTRIBUTE_NODE:
				try
				{
					node.setNodeValue(text);
				}
				catch (DOMException dx)
				{
                                    LOG.error( dx );
                                }
				break;
		}
	}

	/**
	 * index runs over all child nodes including text; out of range gives null because
	 * NodeList.item returns null.
	 */
	public static Node getChild(Node node, int index)
	{   
		if(node == null)
			return null;
		NodeList children = node.getChildNodes();
		if(children != null)
			return children.item(index);
		return null;
	}

	/**
	 * Compares by identity, so an equal but distinct node gives -1.
	 */
	public static int getIndexOfChild(Node node, Node child)
	{
		if(node == null)
			return -1;
		if(child == null)
			return -1;
		NodeList children = node.getChildNodes();
		if(children != null)
		{
                    int length = children.getLength(); 
                    for(int i = 0; i < length; ++i)
			if(children.item(i) == child)
			    return i;
		    return -1;
		}
		return -1;
	}

	/**
	 * Position counts only children of the given type; with children text, A, text, B and
	 * ELEMENT_NODE, B is at 1.
	 */
	public static int getIndexOfChild(Node node, Node child, short type)
	{
		if(node == null)
			return -1;
		if(child == null)
			return -1;
		NodeList children = getNodesByType(node, type);
		int element_index = 0;
		if(children != null)
		{
                    int length = children.getLength(); 
                    for(int i = 0; i < length; ++i)
			if(children.item(i) == child)
			    return i;
		    return -1;
		}
		return -1;
	}
        
	/**
	 * Position among siblings with the same node name, from 0; getDotPath and getXPath use it, and
	 * text nodes match one another through the #text handling in getNodesByName.
	 */
	private static int getIndexOfNamedChild(Node parent, Node child)
	{
		NodeList siblings = getNodesByName(parent, child.getNodeName());
		for(int i = 0; i < siblings.getLength(); ++i)
			if(siblings.item(i) == child)
				return i;
		return -1;
	}

	/**
	 * 0 for a null node.
	 */
	public static int getChildCount(Node node)
	{
		if(node == null)
			return 0;
		NodeList children = node.getChildNodes();
		if(children != null)
			return children.getLength();
		return 0;
	}
	
	/**
	 * Accepts the same # and * names as getNodesByName.
	 */
	public static int getChildCount(Node node, String name)
	{
		if(node == null)
			return 0;
		NodeList list = getNodesByName(node, name);
		if(list != null)
		    return list.getLength();
                return 0;
	}

	/**
	 * Never creates nodes.
	 */
	public static Node getChild(Node node, int index, String name)
	{
		return getChild(node, index, name, false);
	}

	/**
	 * First child with that name, without creating it.
	 */
	public static Node getChild(Node node, String name)
	{
		return getChild(node, 0, name);
	}
	
	/**
	 * index is over all children, so whitespace text nodes take positions too.
	 */
	public static String getChildValue(Node node, int index)
	{
		Node child = getChild(node, index);
		return getContents(child);
	}

	/**
	 * Contents of the first child named name, or null when none exists.
	 */
	public static String getChildValue(Node node, String name)
	{
		Node child = getChild(node, 0, name);
		return getContents(child);
	}
	
	
	/**
	 * When no child exists at index, one element named item is appended at the end, whatever the
	 * index, and only if node is an element.
	 */
	public static void setChildValue(Node node, int index, String data) {
		Node child = getChild(node, index);
		if(child != null)
			setContents(child, data);
		else if(node.getNodeType() == Node.ELEMENT_NODE)
		{
			try
			{
				String name = "item";
				child = getOwnerDocument(node).createElement(name);
				setContents(child, data);
				node.appendChild(child);
			}
			catch(DOMException dx)
			{
                            LOG.error( dx );
                        }
		}
	}

	/**
	 * Sets the first child with that name, or appends a new element with that name when there is
	 * none.
	 */
	public static void setChildValue(Node node, String name, String data)
	{
		Node child = getChild(node, 0, name);
		if(child != null)
			setContents(child, data);
		else if(node.getNodeType() == Node.ELEMENT_NODE)
		{
			try
			{
				child = getOwnerDocument(node).createElement(name);
				setContents(child, data);
				node.appendChild(child);
			}
			catch(DOMException dx)
			{
                            LOG.error( dx );
                        }
		}
	}
	/**
	 * Always appends, even when a child with that name exists; null data leaves the new element
	 * empty.
	 */
	public static void addChildValue(Node node, String name, String data)
	{
			try
			{
				Node child = getOwnerDocument(node).createElement(name);
				setContents(child, data);
				node.appendChild(child);
			}
			catch(DOMException dx)
			{
                            LOG.error( dx );
                        }
		}

	/**
	 * Replaces the first child with the same name as child, or appends it; both helpers rebuild
	 * child in this document first when it comes from another.
	 */
	public static void setChild(Node node, Node child)
	{
		try
		{
			Node old_child = getChild(node, child.getNodeName());
			if(old_child != null)
				replaceChild(node, child, old_child);
			else
				appendChild(node, child);
		}
		catch(DOMException dx)
		{
                    LOG.error( dx );
                }
	}
	
	/**
	 * A child that is not under node raises NOT_FOUND_ERR, which is ignored.
	 */
	public static void removeChild(Node node, Node child) {
        	if(node == null)
        		return;
        	try {
        		node.removeChild(child);
        	} catch(DOMException dx) {}

	}
	
	/**
	 * Uses the creating form of getChild, so empty placeholders are appended until the position
	 * exists and the one at index is then replaced; one item child and index 2 adds items at 1 and
	 * 2 and replaces the one at 2. Appending happens only when that lookup gives null, such as for
	 * a non-element node.
	 */
	public static void setChild(Node node, int index, Node child)
	{
		try
		{
			Node old_child = getChild(node, index, child.getNodeName(), true);
			if(old_child != null)
				replaceChild(node, child, old_child);
			else
				appendChild(node, child);
		}
		catch(DOMException dx)
		{
                    LOG.error( dx );
                }
	}

	/**
	 * DOM gives a Document a null owner document, so the node itself is used in that case.
	 */
	public static Document getOwnerDocument(Node node)
	{
		Document doc = node.getOwnerDocument();
		if(doc == null)
			if (node instanceof Document)
			{
				doc = (Document)node;
			}
		return doc;
	}
	
	/**
	 * Prints to standard output and ends with a newline.
	 */
	public static void list(Node node)
	{
		list(node, System.out, "", "");
		System.out.println();
	}
	
	public static void list(Node node, PrintStream out)
	{
                list(node, out, "", "");
                out.println();
        }

	/**
	 * Each node is printed with its own trailing newline.
	 */
	public static void list(NodeList nl) {
		if(nl != null) {
                    int nNodes = nl.getLength() ;
                    for(int i = 0; i < nNodes; ++i) {
			list(nl.item(i));
                    }
		}
	}

	/**
	 * Null instead of an exception when the result is not a node set.
	 */
	public static NodeList getNodeList(XObject xobj) {
		try {
			return xobj.nodelist();
		}
		catch (TransformerException ex) {
			return null;
		}
	}
	
	/**
	 * Node sets print each node, result tree fragments print the fragment, and other results such
	 * as strings or numbers print their string value; null prints nothing.
	 */
	public static void list(XObject xobj) {
		if (xobj instanceof XNodeSet) {
			list(getNodeList(xobj));
		} else if (xobj instanceof XRTreeFrag) {
			list(xobj.rtree());
		}else if (xobj != null){
			System.out.println(xobj.str());
		}              
	}
	
	/**
	 * Writes markup with one more space of indent per level; prefix goes before each tag and
	 * suffix after it.
	 */
	public static void list(Node node, PrintStream out, String prefix, String suffix) {
		if(node == null)
			return;
		switch(node.getNodeType()) {
			// A document prints only its root element, so comments, processing instructions and
			// the DOCTYPE beside it are dropped.
			case Node.DOCUMENT_NODE:
				Element child = getOwnerDocument(node).getDocumentElement();

				list(child, out, prefix, suffix);
				break;
                        case Node.DOCUMENT_FRAGMENT_NODE:
			case Node.ELEMENT_NODE:	{
					// Elements holding non-whitespace text print their children inline; otherwise
					// each child goes on its own line, so <a><b>x</b></a> prints as <a>, newline,
					// space, <b>x</b>, newline, </a>.
					String cr = "\n";

					if(containsText(node, true))
						cr = "";
					out.print(prefix + "<" + node.getNodeName());
					NamedNodeMap attributes = node.getAttributes();
					if(attributes != null && attributes.getLength() > 0) {
						for(int i = 0; i < attributes.getLength(); ++i) {
							Attr attribute = (Attr)attributes.item(i);
                                                        // Attribute values are entity-encoded; names are
                                                        // written as they are.
                                                        if( attribute != null 
								&& attribute.getValue() != null) {
                                                            out.print(" " + attribute.getName() + "=\"" + 
								Entities.entityEncode(attribute.getValue()) + "\"");
                                                        }
						}
					}
					// An element with no children is written self-closed.
					if(!node.hasChildNodes()) {
                                            out.print("/>" + suffix);
                                            break;
                                        }
					out.print(">" + cr);
					NodeList children = node.getChildNodes();
					if(children != null)
					for(int i = 0; i < children.getLength(); ++i) {
						Node child2 = children.item(i);
						list(child2, out, prefix + " ", cr);
					}
					// The closing tag is indented only when the children were printed on separate
					// lines.
					if(!StringUtils.isEmpty(cr)) {
                                            out.print(prefix);
                                        }
					out.print("</" + node.getNodeName() + ">" + suffix);
		}
                break;
			// Character nodes print their value entity-encoded and whitespace-only text is
			// dropped, so source indentation does not repeat; processing instructions and other
			// types print nothing.
			case Node.ATTRIBUTE_NODE:
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
			case Node.COMMENT_NODE:
					String text = node.getNodeValue();
                    if (!StringUtils.isEmptyIgnoreWhitespace(text)) {
						out.print( Entities.entityEncode(text) );
                    }
        }
	}
/*
 * Convenience methods for expression related operations 
 *
 */	
	
	public static void clear(Node node, String expression)
	{
		// Clears the first node the expression reaches; a missing path is not created.
		clear(node, expression, 0);
	}

		
	public static void clear(Node node, String expression, int index)
	{
        // index fills any * indexer in the expression.
        Node child = getNodeAt(node, expression, index, false);
		if(child != null)
			clear(child);
	}

	
	/**
	 * Determines if the expression is a literal (#67 or 'hello world')
	 */	
	public static boolean isLiteral(String expression) {
        // Any expression starting with # counts, so getNodeAt treats #name paths as literals and
        // returns null for them.
        if(expression.startsWith("#")) {
            return true;
        }
        if(expression.startsWith("'") && expression.endsWith("'")) {
            return true;
        }
		return false;
	}
	
	/**
	 * Extracts the literal value from a expression that isLiteral 
	 */	
	public static String getLiteralValue(String expression) {
		// Strips the leading # or the enclosing quotes: #67 gives 67 and 'hello world' gives hello
		// world; anything else gives an empty string.
		if (expression == null) return null;
        if(expression.startsWith("#")) {
            return expression.substring(1);
        }
        if(expression.startsWith("'") && expression.endsWith("'")) {
            return expression.substring(1, expression.length()-1);
        }
		return "";
	}
	
	/**
	 * Literals return their value without touching the tree; paths return getContents of the node
	 * reached, or null when it does not exist.
	 */
	public static String evaluate(Node node, String expression, int index) {
                if (expression == null) return null;
            if (isLiteral(expression)) return getLiteralValue(expression);
            Node child = getNodeAt(node, expression, index, false);
            if(child != null) 
                return getContents(child);
            return null;
	}
	
	public static String evaluate(Node node, String expression)
	{
            return evaluate(node, expression, 0);
	}
	
	/**
	 * Creates any missing elements along the path, then sets the content of the last one; a
	 * literal or unresolvable expression does nothing.
	 */
	public static void assign(Node node, String expression, String value, int index)
	{
        Node child = getNodeAt(node, expression, index, true);
		if(child != null)
			setContents(child, value);
	}

	public static void assign(Node node, String expression, String value)
	{
            assign(node, expression, value, 0);
	}

	public static Node getNodeAt(Node node, String expression)
	{
            return getNodeAt(node, expression, 0, false);
	}
	/**
	 * Both . and / separate path steps.
	 */
	private static boolean isPathSeparator(char ch) {
		if (ch == '.' || ch == '/') return true;
		return false;
	}
	
	
	public static Node getNodeAt(Node node, String expression, int index, boolean create_nodes)
	{
            return getNodeAt( node, expression, index, create_nodes, null );
        }
	
        private static Node getNodeAt(Node node, String expression, int index, boolean create_nodes, String namespaceURI)
        {
            // Resolves one step per call and recurses on the rest: for order.item(1).price it
            // finds the first order child, then the item at position 1 among item children, then
            // that item's first price. A blank expression returns node itself.
            if(StringUtils.isEmptyIgnoreWhitespace(expression))
                    return node;
            // Check for literal
            if (isLiteral(expression)) return null;
            
            // Check built-in functions
            Node result = handleFunction(node, expression, index, create_nodes);
            // A built-in function match ends the walk; see handleFunction.
            if(result != null)
                return result;
            
            // First determine the name (everything up to but not including the next paren or dot)
            // for the member
            int i = 0;
            char ch = getChar(expression, i);
            // member_name runs up to the first separator or opening bracket; i then points at that
            // character or the end.
            String member_name = getIdentifier(expression, i);
            i = nextCharIndex(expression, i, member_name);
            ch = getChar(expression, i);
            
            // Position past path separator
            if (isPathSeparator(ch)) {
                    // ch still holds the separator after this, so the bracket branch below is
                    // skipped for plain names.
                    i = nextCharIndex(expression, i);
            }
            
            if (StringUtils.isEmptyIgnoreWhitespace(member_name)) return null;
            
            // Next check if there is a parenthesis or indexed member
            if(ch == '(' || ch == '[') // There is either a parameter or an index specified
            {
                    // Get the string that is within the parentheses or brackets
                    String parameter_value = getParameterString(expression, i);

                    // Get the index in the original expression AFTER the parameters
                    i = nextCharIndex(expression, i);
                    // Moves i past the opening bracket, the parameter text and the closing
                    // bracket; for item(1).price i goes from 4 to 7, then past the dot to 8.
                    i = nextCharIndex(expression, i, parameter_value);
                    i = nextCharIndex(expression, i); //skip the parenth or bracket
                    // position past the . or / that comes after the parenth or bracket
                    ch = getChar(expression, i);
                    if (isPathSeparator(ch)) {
                        i = nextCharIndex(expression, i);
                    }
                    
                    // Empty brackets, as in item(), skip this block and the step is resolved like
                    // a plain name.
                    if(!StringUtils.isEmptyIgnoreWhitespace(parameter_value))
                    {	// It was not an empty indexer
                            // User can specify * to mean current index
                            if(parameter_value.equals("*"))
                                    parameter_value = ""+index;
                            
                            // Recurse if necessary
                            boolean recurse = charAvailable(expression, i);
                            // recurse is true when text remains after this step; since * was
                            // replaced by index, every * in a path takes the same index.
                            Node child = null;
                            
                            // If the paramter is an int then assume that we want a particular sibling child
                            if(StringUtils.isInteger(parameter_value))
                            {
                                    // get the slot index
                                    int slot = Integer.parseInt(parameter_value);

                                    // This function is level sensitive so get child at that level
                                    child = getChild(node, slot, member_name);
                                    // A missing slot is created only when create_nodes is set;
                                    // setChild then pads with empty same-named elements up to the
                                    // slot and puts this one there.
                                    if(child == null)
                                    {
                                            if(!create_nodes)
                                                    return null;
                                            else
                                            // Need to create this node
                                            {
                                                    child = getOwnerDocument(node).createElement(member_name);
                                                    setChild(node, slot, child);
                                            }
                                    }
                            }
                            else	// Not an integer, so use the first child with the tag name
                            {
                                // This function is level sensitive so get child at that level
                                child = getChild(node, member_name);
                                // A non-integer parameter only marks this as a bracketed step: the
                                // first child with the name is used.
                                if(child == null)
                                {
                                        if(!create_nodes)
                                                return null;
                                        else
                                        //need to create since it doesn't exist
                                        {
                                                child = getOwnerDocument(node).createElement(member_name);
                                                setChild(node, child);
                                        }
                                }
                            }

                            if(recurse)
                                    return getNodeAt(child, expression.substring(i), index, create_nodes);
                            return child;
                    }
            }

            // attributes.name reaches an attribute of an element node; anything after the
            // attribute name is ignored and non-elements give null.
            if ("attributes".equals(member_name)) {
                String attribute_name = getIdentifier(expression, i);
                if(!StringUtils.isEmpty(attribute_name))
                {
                    if(!(node instanceof Element))
                            return null;
                    Attr attribute = getAttributeNode(node, attribute_name, namespaceURI);
                    if(attribute == null)
                    {
                            if(!create_nodes)
                                    return null;
                            else
                            //need to create since it doesn't exist
                                attribute = createAttribute(getOwnerDocument(node),attribute_name, "", namespaceURI);
                    }
                    // The attribute is attached on every call, even when it was found on the node
                    // already.
                    setAttributeNode(node, attribute, namespaceURI);
                    return attribute;
                }else
                    return null;
            }
        
            // onward through the xml
            if(!StringUtils.isEmptyIgnoreWhitespace(member_name)) {
                // Recurse if necessary
                boolean recurse = charAvailable(expression, i);
                Node child = null;
                // This function is level sensitive so get child at that level
                // Get the first child named member_name
                child = getChild(node, member_name);
                if(child == null)
                {
                    if(!create_nodes)
                        return null;
                    else {
                        Document doc=getOwnerDocument(node);
                        if(doc==null && node instanceof Document)
                            doc=(Document)node;
                        child = doc.createElement(member_name);
                        setChild(node, child);
                    }
                }
                if(recurse)
                    return getNodeAt(child, expression.substring(i), index, create_nodes);
                return child;
            }
            System.out.println("error!!! - to far in assign");
            return null;
	}
	
	/**
	 * Recognised prefixes are checked with startsWith, so text after them, as in displayText().x,
	 * is ignored; root() and / return node itself, the current node rather than the document root.
	 */
	public static Node handleFunction(Node node, String expression, int index, boolean create_nodes)
	{
            try
            {
                if(expression.startsWith("displayText()"))
                {
                    // The text node is put in a new fragment, so the result is a copy: assigning
                    // to it does not change node. displayText gives all descendant text, innerText
                    // only direct text.
                    DocumentFragment dummy = getOwnerDocument(node).createDocumentFragment();
                    Text display_text = getOwnerDocument(node).createTextNode(DOMUtils.getDisplayText(node));
                    dummy.appendChild(display_text);
                    return display_text;
                }
                if(expression.startsWith("innerText()"))
                {
                    DocumentFragment dummy = getOwnerDocument(node).createDocumentFragment();
                    Text inner_text = getOwnerDocument(node).createTextNode(DOMUtils.getContents(node));
                    dummy.appendChild(inner_text);
                    return inner_text;
                }
                if(expression.startsWith("root()"))
                    return node;
                if(expression.equals("/"))
                    return node;
            }
            catch(DOMException dx)
            {
                    LOG.error( dx );
            }
            // null tells getNodeAt to go on resolving the expression as a path.
            return null;
	}
	
	/**
	 * True only when node1 is an element and node2 has the same type and node name.
	 */
	public static boolean sameElementType(Node node1, Node node2)
	{
		if (node1 == null) return false;
		if (node2 == null) return false;
                if (node1.getNodeType() != Node.ELEMENT_NODE) return false;
		if (node1.getNodeType() == node2.getNodeType()
			&& StringUtils.equals(node1.getNodeName(), node2.getNodeName()))
		{
			return true;		
		}
		
		return false;
	}

	public static void setNodeAt(Node node, String expression, Node child)
	{
		setNodeAt(node, expression, 0, child);
	}
	
	public static void setNodeAt(Node node, String expression, int index, Node child)
	{
		// Resolves the path with creation, then either swaps in child when it is an element of the
		// same name, or copies child's children, attributes and value into the node found; putting
		// a <price> at order.price replaces it, while putting a text node there fills the existing
		// price with that text.
		if (child == null) return;
                
		// First get the node at the specified expression;
        Node existing_node = getNodeAt(node, expression, index, true);
 		if (sameElementType(existing_node, child))
		{
			replaceNode(child, existing_node);
		} else {
			copyInto(child, existing_node);
		}
	}
	
	public static void copyChildren(Node src, Node dst) {
		
		// dst is always emptied first, even when it cannot take children; only elements, documents
		// and fragments are then filled.
		removeChildren(dst);

		if (dst instanceof Element || dst instanceof Document || dst instanceof DocumentFragment) {
			 // A character data source is copied as a single child rather than through its own
			 // children.
			 if(src instanceof CharacterData){
				try {
					appendChild(dst, src.cloneNode(true));
				} catch(DOMException dx) {}
				return;
			}else {	
				NodeList children = src.getChildNodes();
				if(children != null)
				for(int i = 0; i < children.getLength(); ++i)
				{
					try {
						// cloneNode keeps the source document as owner, so appendChild rebuilds
						// the copy in dst's document when the two differ.
						appendChild(dst, children.item(i).cloneNode(true));
					}
					catch(DOMException dx) {}
				}
			}
		}
		
	}

	
	public static void copyInto(Node src, Node dst)
	{
		// First copy all children
		copyChildren(src,dst);
		
			// Now attributes
		NamedNodeMap src_attributes = src.getAttributes();
		NamedNodeMap dst_attributes = dst.getAttributes();
		if(src_attributes != null && dst_attributes != null)
		    for(int i = 0; i < src_attributes.getLength(); ++i)
		    {
		        // importNode brings each attribute into dst's document; an attribute of the same
		        // name is overwritten and dst's other attributes stay.
		        try { dst_attributes.setNamedItem(getOwnerDocument(dst).importNode(src_attributes.item(i), true)); }
		        catch(DOMException dx) {}
		    }
	        // For text-like nodes this copies the character value; elements ignore it.
	        try { dst.setNodeValue(src.getNodeValue()); } catch(DOMException dx) {}

	}


	/**
	 * Returns text from pos up to the first ., /, ( or [, or to the end; item(2).price from 0
	 * gives item.
	 */
	protected static String getIdentifier(String expression, int pos)
	{
		char ch;
		for (int i = pos; i < expression.length(); i++)
		{
			ch=expression.charAt(i);
			if (isPathSeparator(ch) 
				|| ch == '(' || ch == '[') {
                            return expression.substring(pos, i);
			}                	
		}
		return expression.substring(pos);
	}

	/**
	 * pos must point at the opening ( or [, and the closer to look for is chosen from it; item[2]
	 * from pos 4 gives 2. With no closer the rest of the string is returned.
	 */
	protected static String getParameterString(String expression, int pos) {
		// returns the string enclosed in the parentheses or brackets,
		char ch=expression.charAt(pos);
		char close_paren=')';
		if (ch == '[') close_paren=']';
		for (int i = pos+1; i < expression.length(); i++)
		{
			ch=expression.charAt(i);
			// An inner opening bracket triggers a recursive scan, and i is advanced by the length
			// of the inner text before the search for the closer goes on.
			if (ch == '(' || ch == '[') {
				// jump over all these to the close paren char;
				String sub_expression = getParameterString(expression, i);
				i = i + sub_expression.length();
			} else if (ch == close_paren) {
                            return expression.substring(pos+1, i);
                        }
		}
		return expression.substring(pos+1);
	}
	
	/**
	 * True when i is a valid index into string.
	 */
	protected static boolean charAvailable(String string, int i) {
		if (i >= 0 && i < string.length())
			return true;
		return false;
	}
	
	/**
	 * Returns the zero char past either end, which matches none of the separator or bracket tests.
	 */
	protected static char getChar(String string, int i) {
		if (charAvailable(string, i))
			return string.charAt(i);
		return (char) 0;
	}
	
	/**
	 * Clamps at the string length, so the index never runs past the end.
	 */
	protected static int nextCharIndex(String string, int i) {
		if (i >= string.length()) return string.length();
		return i+1;
	}
	
	/**
	 * Advances past substring, clamped to the length; getNodeAt uses this to skip over a name or
	 * parameter.
	 */
	protected static int nextCharIndex(String string, int i, String substring) {
		if (substring.length() >= 0)
			i = i + substring.length();
		if (i >= string.length()) return string.length();
		return i;
	}
	
	/**
	 * Steps back one position, giving -1 at or before the start.
	 */
	protected static int prevCharIndex(String string, int i) {
		if (i < 1) return -1;
		return i-1;
	}
	
	/**
	 * True when the expression contains (*) or [*] somewhere after its first character.
	 */
	public static boolean indexedExpression(String expression) {
            if (expression.indexOf("(*)") > 0)
                return true;
            if (expression.indexOf("[*]") > 0)
                return true;
            return false;
	}
	
	/**
	 * Appends (*) when no * indexer is present, so item becomes item(*).
	 */
	public static String getIndexedExpression(String expression) {
            if (!indexedExpression(expression)) {
                expression = expression + "(*)";
            }
            return expression;
	}

	/**
	 * Drops the last dot step: a.b(*).c gives a.b(*), and with no dot the result is null; only .
	 * is treated as a separator here, not /.
	 */
	public static String getIndexParentExpression(String expression) {
            int pos = expression.lastIndexOf(".");
            if (pos < 0) return null;
            return expression.substring(0, pos);
	}

	/**
	 * Returns the size of an expression that is indexed (or has parent that is indexed). 
	 */
	public static int sizeAt(Node node, String expression)
	{
            // The count is computed by DOMIndex from the expression.
            DOMIndex index = new DOMIndex(node, expression, false);
            return index.size();
	}

	public static DOMIndex getIndex(Node node, String expression)
	{
            return new DOMIndex(node, expression);
	}	
	/**
	 * Walks up from node through its parents, so a node counts as containing itself; DOM gives
	 * attributes no parent, so an attribute is found only when it is parent itself.
	 */
	public static boolean contains(Node parent, Node node)
	{
            while (null != node) {
                if(node == parent) 
                    return true;
                node = node.getParentNode();
            }
            return false;
	}
	
	/**
	 * Goes depth-first over node and its element descendants, evaluating key relative to each;
	 * where key's contents contain find, the record at that node is added to found_nodes, which is
	 * also the returned vector.
	 */
	public static Vector findAllNodes(Node node, String record, String key, String find, boolean ignore_case, Vector found_nodes)
	{
            if (found_nodes == null){
        	found_nodes = new Vector();
            }

            // Indexed key: each key instance 0..n-1 is tested and the record at the same index is
            // taken, so key and record should share the indexed step, as in key item(*).name with
            // record item(*).
            if (indexedExpression(key)) {
                
		int key_count = sizeAt(node, key);
		for (int i = 0; i < key_count; i++)
		{
                    Node key_node = getNodeAt(node, key, i, false);
                    if (key_node != null)
                    {
                        String key_value = getContents(key_node);
                        if (StringUtils.indexOf(key_value, find, ignore_case) >= 0)
                        {
                            Node record_node = null;
                            // An empty record means the node being searched is itself the match.
                            if (StringUtils.isEmpty(record)){
                                record_node = node;
                            } else {
				record_node = getNodeAt(node, record, i, false);
                            }
                            if (record_node != null) {
                                found_nodes.addElement(record_node);
                            }
			}
                    }
		}
            } else if (indexedExpression(record)) {
                
		// Indexed record only: one key test decides, and on a match every record instance is
		// added.
		Node key_node = getNodeAt(node, key);
                if (key_node != null)
                {
                    String key_value = getContents(key_node);
                    if (StringUtils.indexOf(key_value, find, ignore_case) >= 0) 
                    {
                        int record_count = sizeAt(node, record);
                        for (int i = 0; i < record_count; i++)
			{
                            Node record_node = null;
                            if (StringUtils.isEmpty(record)){
                                record_node = node;
                            } else {
				record_node = getNodeAt(node, record, i, false);
                            }
                            if (record_node != null) {
                                found_nodes.addElement(record_node);
                            }
			}
		    }
		}
            } else {
                
		// Neither expression indexed: one key test, one record.
		Node key_node = getNodeAt(node, key);
                if (key_node != null)
                {
                    String key_value = getContents(key_node);
                    if (StringUtils.indexOf(key_value, find, ignore_case) >= 0)
                    {
                        Node record_node = null;
                        if (StringUtils.isEmpty(record)){
                            record_node = node;
                        } else {
                            record_node = getNodeAt(node, record);
                        }
			if (record_node != null) {
                            found_nodes.addElement(record_node);
                        }
                    }
		}
            }
        
            // onward through the xml
            NodeList children = node.getChildNodes();
            if(children != null)
            {
                for(int i = 0; i < children.getLength(); ++i)
            	{
                    Node child = children.item(i);
                    if (child instanceof Element)
                    {
                        Element element = (Element)child;
                        // Only element children are searched further; the same vector is passed
                        // down and returned.
                        found_nodes = findAllNodes(element, record, key, find, ignore_case, found_nodes);
                    }
		}
            }
            
            return found_nodes;
	}
	
	/**
	 * Matches like findAllNodes but stops at the first hit, checking node before its descendants;
	 * it descends into every child, not only elements.
	 */
	public static Node searchForNode(Node node, String record, String key, String find, boolean ignore_case)
	{
            if (indexedExpression(key)) {
                
		int key_count = sizeAt(node, key);
		for (int i = 0; i < key_count; i++)
		{
                    Node key_node = getNodeAt(node, key, i, false);
                    if (key_node != null)
                    {
                        String key_value = getContents(key_node);
                        if (StringUtils.indexOf(key_value, find, ignore_case) >= 0)
                        {
                            Node record_node = null;
                            if (StringUtils.isEmpty(record)){
                                record_node = node;
                            } else {
				record_node = getNodeAt(node, record, i, false);
                            }
                            if (record_node != null) {
                                return record_node;
                            }
			}
                    }
		}
            } else if (indexedExpression(record)) {
                
		Node key_node = getNodeAt(node, key);
                if (key_node != null)
                {
                    String key_value = getContents(key_node);
                    if (StringUtils.indexOf(key_value, find, ignore_case) >= 0) 
                    {
                        int record_count = sizeAt(node, record);
                        for (int i = 0; i < record_count; i++)
			{
                            Node record_node = null;
                            if (StringUtils.isEmpty(record)){
                                record_node = node;
                            } else {
				record_node = getNodeAt(node, record, i, false);
                            }
                            if (record_node != null) {
                                return record_node;
                            }
			}
		    }
		}
            } else {
                
		Node key_node = getNodeAt(node, key);
                if (key_node != null)
                {
                    String key_value = getContents(key_node);
                    if (StringUtils.indexOf(key_value, find, ignore_case) >= 0)
                    {
                        Node record_node = null;
                        if (StringUtils.isEmpty(record)){
                            record_node = node;
                        } else {
                            record_node = getNodeAt(node, record);
                        }
			if (record_node != null) {
                            return record_node;
                        }
                    }
		}
            }
        
            // onward through the xml
            NodeList children = node.getChildNodes();
            if(children != null)
            {
                for(int i = 0; i < children.getLength(); ++i)
            	{
                    Node child = children.item(i);
                    Node record_node = searchForNode(child, record, key, find, ignore_case);
                    if (record_node != null) {
                        return record_node;
                    }
		}
            }
            
            return null;
	}

	public static void save(Node node, File file) {
                // An existing file is deleted first; if that fails it is logged and writing is
                // still attempted.
                if(file.exists() && !file.delete())
                    LOG.info("Error! Unable to delete file: " + file);
                
                try {
                    	FileOutputStream out = new FileOutputStream(file);
                    	save(node, out);
                    	// The stream is closed here only after save returns.
                    	out.close();
                }
		catch(Exception e)
                {
                    LOG.info("Error! Unable to save file: " + file);
                    LOG.error( e );
                }
	}	
	
	/**
	 * Serialises with list into memory; the flush pushes pending text into the byte array before
	 * it is turned back into a string with the platform encoding.
	 */
	public static String saveToString(Node node) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream print_stream = new PrintStream(out);
		saveToPrintStream(node, print_stream);
		print_stream.flush();
		return out.toString();
	}
	
	/**
	 * Writes the indented list form, ending with a newline; out is left open.
	 */
	public static void save(Node node, OutputStream out) {
		
		PrintStream print_stream = new PrintStream(out);
		saveToPrintStream(node, print_stream);
		
	}
	
	public static void saveToPrintStream(Node node, PrintStream out) {
		list(node, out);
	}
	
	/**
	 * Wraps node in a new ExtendedNode on each call.
	 */
	public static ExtendedNode getExtendedNode(Node node) {
		return new ExtendedNode(node);
	}
	
	/**
	 * Only the pattern string of xpath is used, evaluated afresh against node through XPathAPI; a
	 * TransformerException is logged and gives null.
	 */
	public static XObject evaluate(Node node, XPath xpath) {
            try {
		return XPathAPI.eval(node, xpath.getPatternString());
            } catch(TransformerException ex) {
                LOG.error( ex );
                return null;
            }
	}	
	
	/**
	 * Returns the evaluation result as a result tree fragment.
	 */
	public static DocumentFragment select(Node node, XPath xpath) {
		XObject xobj = evaluate(node, xpath);
		if (xobj != null) return xobj.rtree();
		return null;
	}	
	/**
	 * First node the path selects, in document order; null when nothing matches or the path fails.
	 */
	public static Node select(Node node, String path)
	{
		try
		{
			return XPathAPI.selectSingleNode(node, path);
		}
		catch (TransformerException ex)
		{
			return null;
		}
	}

	
	/**
	 * Builds a path in getNodeAt syntax from below the topmost ancestor down to node, such as
	 * "order.item(1).price". The top node's own name is left out, and a node with no parent gives
	 * just its name. A number is added only when the parent has more than one child with that
	 * name; the number is the node's position among siblings with that name, from 0.
	 */
	public static String getDotPath(Node node)
	{   
		String path = "";
		String name = "";
		name = node.getNodeName();
                
		Node parent = node.getParentNode();
                
		if(parent == null)
		    path = name;
                
		// Each pass prefixes the current node's step and moves one level up; the loop ends when
		// node is the topmost ancestor, whose name is never added. For price under the second of
		// two item elements under order under the document, this builds price, then item(1).price,
		// then order.item(1).price.
		while(parent != null)
		{
                    int index = getIndexOfNamedChild(parent, node);
                    if(!StringUtils.isEmpty(path))
			path = "." + path;
			
                    // The number is added only when siblings share the name, so a lone child
                    // appears bare.
                    if(getChildCount(parent, node.getNodeName()) > 1)
			path = name + "(" + index + ")" + path;
                    else
			path = name + path;
                        
                    node = node.getParentNode();
                    name = node.getNodeName();
                    parent = node.getParentNode();
		}
		return path;
	}
	
	public static String getXPath(Node node)
	{   
		String path = "";
		String name = "";
		name = getNodeXPathName(node);
                
		Node parent = node.getParentNode();
                
		if(parent == null)
		    path = name;
                
		while(parent != null)
		{		    
                    int index = getIndexOfNamedChild(parent, node);
                    index++; //we need to add 1 to the index since we start from 1, and not 0
                              
                    if(!StringUtils.isEmpty(path)) 
                        path = "/" + path;
			
                        // Node kinds that map to an empty name here, such as a DOCTYPE, add no
                        // step.
                        if(!StringUtils.isEmpty(name)) {
    			// Text steps never take a position, unlike elements that have same-named siblings.
    			if(isTextNode(node))			
    			    path = name + path;
    			else {
                            if(getChildCount(parent, node.getNodeName()) > 1)
				path = name + "[" + index + "]" + path;
                            else
				path = name + path;
    			}
                        }
                        node = node.getParentNode();
                        name = getNodeXPathName(node);
                        parent = node.getParentNode();
		}
		return path;
	}
	/**
	 * Path of the first node only; empty string for a null or empty list.
	 */
	public static String getXPath(NodeList list) {
            if (list==null) return "";
            if ( list.getLength()>0 ) return getXPath(list.item(0));
            return "";
	}
	
	/**
	 * CDATA and text both map to text(); documents and other kinds map to an empty string.
	 */
	public static String getNodeXPathName(Node node)
	{
            if (node == null) return "";
            int type=node.getNodeType();
            switch(type) {
            // An Element node
            case Node.ELEMENT_NODE:
                return node.getNodeName();
            // An Attribute node
            case Node.ATTRIBUTE_NODE:
                return "@"+node.getNodeName();
            // A CDATA node or a Text node
            case Node.CDATA_SECTION_NODE:
            case Node.TEXT_NODE:	
                return "text()";
            // A ProcessingInstruction node
            case Node.PROCESSING_INSTRUCTION_NODE:
                return "processing-instruction()";
            // An XML Comment node
            case Node.COMMENT_NODE:
                return "comment()";
            default:
                return "";  /// catching everything not covered
            }
        }


	/**
	 * Contents of the first node of an XPath result; null when the result is empty or not a node
	 * set.
	 */
	public static String getContents(XObject xobj) {
		Node node = DOMUtils.getFirstNode(xobj);
		return getContents(node);
	}
	
	/**
	 * Contents of the first node in the list, or null for a null or empty list.
	 */
	public static String getContents(NodeList list) {
		Node node = DOMUtils.getFirstNode(list);
		return getContents(node);
	}

	

}
