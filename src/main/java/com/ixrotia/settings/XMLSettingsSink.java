/*
 * Stores Settings objects in a DOM tree laid out as preferences > root > node entries, and can
 * mirror that tree to a file. The tree is cached in _xmlDocument and is loaded or built on first
 * use by _getDocument, so every save and delete edits the same tree. When a file is set, each
 * change is written back to it through writeXMLFile. Settings made by createSettings read through
 * an XMLSettingsSource over the same file or document and write back through this sink. Each save
 * or delete then invalidates that source's cached copy by UID.
 */
package com.ixrotia.settings;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XMLSettingsSink extends GenericSettingsSink implements SettingsSink {

	private static final long serialVersionUID = -5768554646690101615L;
	private static final LogWrapper LOG = new LogWrapper(XMLSettingsSink.class, "com.ixrotia.settings");
	/**
	 * Cached tree that saves and deletes edit. The no-argument and Document constructors set it;
	 * otherwise _getDocument fills it on first use.
	 */
	private Document _xmlDocument;
	/**
	 * When non-null, the whole tree is rewritten to this file after each save, and after each
	 * delete that leaves entries behind.
	 */
	private java.io.File _xmlFile;
	
    /**
     * Starts from an empty preferences > root > map layout with no file, so changes stay in memory
     * only.
     */
    public XMLSettingsSink() {
        super();
        _xmlDocument = _createDocument();
    }
    
	/**
	 * Parses the file at once if it exists, otherwise builds a new layout. The file itself is not
	 * created until createSettings or a save writes it.
	 */
	public XMLSettingsSink(java.io.File xmlFile) {
		super();
        _xmlFile = xmlFile;
        _getDocument();
	}
    
    /**
     * Uses the caller's tree as given. Saves and deletes expect its document element to have a
     * root child.
     */
    public XMLSettingsSink(org.w3c.dom.Document xmlDocument) {
        super();
        _xmlDocument = xmlDocument;
    }
    
    /**
     * A missing file is created empty first, because _createSource throws when the file is missing
     * or unreadable.
     */
    public Settings createSettings() throws SettingsException {
        if (_xmlFile != null) {
	        if (!_xmlFile.exists()) {
	            try {
	                _xmlFile.createNewFile();
	            } catch (java.io.IOException e) {
	            	String error = "Couldn't create a new XML Settings file";
	                LOG.error(error, e);
	                throw new SettingsException(error, e);
	            }
	        }
        }

	    // The new settings read from this sink's file or document and save back here.
	    Settings settings = new GenericSettings();
	    settings.setSource(_createSource());
	    settings.setSink(this);
        return settings;
    }

    public void saveSettings(Settings settings) throws SettingsException {
    	
        if (settings == null) {
        	String error = "Settings object cannot be null to save in an XMLSettingsSink";
            LOG.info("XMLSettingsSink.saveSettings: " + error);
            throw new SettingsException(error);
        }
        
        String nodeName  		= "";
        String nodeTitle 		= "";
        String nodeDescription 	= "";
        	
        // The UID becomes the node's name attribute, which is the key used both to replace and to
        // delete entries.
        nodeName        = settings.getUID();
        nodeTitle       = settings.getTitle();
        nodeDescription = settings.getDescription();

        Document document = _getDocument();
        
        org.w3c.dom.Node currentNode = document.getDocumentElement();
        // get the <root> node
        currentNode = com.ixrotia.dom.DOMUtils.getChild(currentNode, XMLConstants.ROOT );
        
        NodeList list;
        // need to remove "duplicate" names before re-adding
        if (!StringUtils.isEmptyIgnoreWhitespace(nodeName)) {
 
        // get a list of the <node>'s and run through the list to
        // see if the name that is passed in matches any of the
        // "names" of the nodes.
        list = com.ixrotia.dom.DOMUtils.getNodesByName( currentNode, XMLConstants.NODE);
        // Saving acts as a replace: every node under root whose name equals the UID is removed
        // before the new node is appended. A blank UID skips this step, so blank-named nodes are
        // only ever added.
        for (int i=0; i < list.getLength(); i++) {
            org.w3c.dom.Node node = list.item(i);
            if (nodeName.equals(com.ixrotia.dom.DOMUtils.getAttribute(node,XMLConstants.NODE_NAME))) {
                currentNode.removeChild(node);
            }
        }
        }
                
        org.w3c.dom.Element settingsNode = document.createElement(XMLConstants.NODE);

        // append the attribute
        com.ixrotia.dom.DOMUtils.setAttribute(settingsNode, XMLConstants.NODE_NAME, nodeName);
        
        // every node gets a title and a description element
        settingsNode.appendChild(com.ixrotia.dom.DOMUtils.createElement(document, XMLConstants.NODE_TITLE, nodeTitle));
        settingsNode.appendChild(com.ixrotia.dom.DOMUtils.createElement(document, XMLConstants.NODE_DESCRIPTION, nodeDescription));
        
        org.w3c.dom.Element settingsMap = document.createElement(XMLConstants.MAP);
        settingsNode.appendChild(settingsMap);
        
        // Copying into a TreeMap writes entries sorted by key, so keys "b" then "a" come out as
        // "a" then "b". Each value is read as a String array with the primary value in slot 0 and
        // the secondary in slot 1.
        Map treemap = new TreeMap(settings);
        Iterator it = treemap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String values[] = (String[]) entry.getValue();
            // A null primary is written as an empty value attribute. A null secondary leaves its
            // attribute out entirely.
            String primary = (values[0] == null) ? "" : values[0];
			String secondary = values[1];
            org.w3c.dom.Element entryElement = document.createElement(XMLConstants.MAP_ENTRY);
            entryElement.setAttribute(XMLConstants.MAP_ENTRY_KEY, key);
            entryElement.setAttribute(XMLConstants.MAP_ENTRY_VALUE, primary);
            if (secondary != null) {
                // the secondary value is an optional attribute
                entryElement.setAttribute(XMLConstants.MAP_ENTRY_SECONDARY_VALUE, secondary);
            }
            settingsMap.appendChild(entryElement);
        }
        currentNode.appendChild(settingsNode);
       
        // With a file, the entire tree is rewritten. Without one, the change lives only in the
        // cached document that getXMLDocument returns.
        if (_xmlFile != null) {
	        writeXMLFile(_xmlFile, document);
        } else if (_xmlDocument != null) {
        	_xmlDocument = document;
        }

        // Invalidate Settings so that cache is not dirty in case we're pointing
        // to an existing settings UID
        settings.getSource().invalidateSettings(settings.getUID());
    }
       
    public void deleteSettings(Settings settings) throws SettingsException {
    	
        if (settings == null) {
	        	String error = "Settings object cannot be null to delete from an XMLSettingsSink";
            LOG.info("XMLSettingsSink.deleteSettings: " + error);
            throw new SettingsException(error);
        }
        
        String nodeName = "";
        	
        nodeName = settings.getUID();
        
        Document document = _getDocument();
        
        org.w3c.dom.Node currentNode = document.getDocumentElement();
        // get the <root> node
        currentNode = com.ixrotia.dom.DOMUtils.getChild(currentNode, XMLConstants.ROOT );
        
        // get a list of all the child nodes for deletion
        org.w3c.dom.NodeList list = currentNode.getChildNodes();
        
        // getChildNodes returns a live list, so removing a node shifts the later ones down.
        // Stepping i back rechecks the same index.
        for (int i=0; i < list.getLength(); i++) {
        	
            org.w3c.dom.Node node = list.item(i);
            
            if (nodeName.equals(com.ixrotia.dom.DOMUtils.getAttribute(node,XMLConstants.NODE_NAME))) {
            	
                currentNode.removeChild(node);
                i--;
            }
        }
        
        list = currentNode.getChildNodes();
        // One remaining child matches the empty layout from _createDocument, whose root holds only
        // a map. This happens, for example, after the last saved node is removed. In that case the
        // file is deleted or the cached document dropped instead of being rewritten.
        if (list.getLength() == 1) {
        	
	        if (_xmlFile != null) {
		        try {
		        	
		            // Only a SecurityException from delete is turned into a SettingsException. The
		            // file reference is cleared either way, so later changes edit only the cached
		            // tree.
		            _xmlFile.delete();
		        }
		        catch(SecurityException se) {
		        	
		        	throw new SettingsException(se.getMessage());
		        }
	        	_xmlFile = null;
	        } else if (_xmlDocument != null) {
	        	_xmlDocument = null;
	        }
        } else {
	        if (_xmlFile != null) {
	        	writeXMLFile(_xmlFile, document);
	        }  else if (_xmlDocument != null) {
	        	_xmlDocument = document;
	        }
        }

        // Invalidate Settings so that cache is not dirty in case we're pointing
        // to an existing settings UID
        settings.getSource().invalidateSettings(settings.getUID());
    }
    
    /**
     * XMLSettingsExporter calls this after saving, to take the preferences element from the tree.
     * The result is null after deleteSettings has emptied a sink that has no file.
     */
    public Document getXMLDocument() {
    	return _xmlDocument;
    }
    
    /**
     * Returns the same cached document as getXMLDocument, not a file.
     */
    public Document getXMLFile() {
    	return _xmlDocument;
    }
    
    /**
     * Fixed limits reported to callers: 80 for keys, and 8*1024 = 8192 for primary and for
     * secondary values.
     */
    public int getMaxKeyLength() {
        return 80;
    }
    
    public int getMaxSettingLength() {
        return 8*1024;
    }

    public int getMaxSecondarySettingLength() {
        return 8*1024;
    }
    
    /**
     * Builds the empty layout that saves and deletes navigate: a preferences element holding a
     * root of user type, which in turn holds an empty map.
     */
    private Document _createDocument() {
        
    	Document document = DOMUtils.createDocument();
        
        org.w3c.dom.Element child = document.createElement(XMLConstants.PREFERENCES);
        document.appendChild(child);

        org.w3c.dom.Element parent = child;

        child = document.createElement(XMLConstants.ROOT);
        child.setAttribute(XMLConstants.ROOT_TYPE, XMLConstants.ROOT_TYPE_USER);
        child.appendChild(document.createElement(XMLConstants.MAP));
        parent.appendChild(child);
        return document;
    }
    
    /**
     * A file takes precedence over a document. A file that is missing or unreadable is an error,
     * and with neither set the result is null.
     */
    private SettingsSource _createSource() throws SettingsException {
        
    	SettingsSource source = null;
        
    	if (_xmlFile != null) {
    		
		    if (!_xmlFile.exists() || !_xmlFile.canRead()) {
		    	
				throw new SettingsException("Can't read from the XML file at " + _xmlFile.getPath());
			}
			source = new XMLSettingsSource(_xmlFile);
		} else if (_xmlDocument != null) {
			source = new XMLSettingsSource(_xmlDocument);
		}
        
        return source;
    }
    
    /**
     * Order of preference: the cached tree first, then the file (parsed if it exists, otherwise a
     * new layout), then a new layout. The result is cached, so repeated calls edit one tree.
     */
    private Document _getDocument() {
        
    	Document document = null;
    	
    	if (_xmlDocument != null) {
    		
    		document = _xmlDocument;
    		
    	} else if (_xmlFile != null) {
    		
			document = _xmlDocument = _xmlFile.exists() 
					? DOMUtils.getXMLDocumentFromFile(_xmlFile)
					: _createDocument();
			
		} else {
			
			document = _xmlDocument = _createDocument();
		}
        
        return document;
    }
    
	private void writeXMLFile(java.io.File file, Document document) throws SettingsException {
		
		// Create the Output Stream Writer.  Try using UTF-8 encoding.
		java.io.OutputStreamWriter streamWriter = null;
		try {
			
			// Opening the FileOutputStream truncates the file before the tree is serialized.
			streamWriter = new java.io.OutputStreamWriter(
					new java.io.FileOutputStream(file), "UTF-8");
			
		} catch(IOException ioe) {
			throw new SettingsException(ioe.getMessage(), ioe);
		}

		// Create an output buffer
		java.io.BufferedWriter out = new java.io.BufferedWriter(streamWriter);
		java.io.StringWriter xmlWriter = new java.io.StringWriter();

		// Get a handle on the JAXP Transformer and some DOM input and output
		// streams
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			
			// The DOM is first serialized to a string with its own declaration omitted, so the
			// declaration and DOCTYPE written below can come ahead of it.
			transformer = factory.newTransformer();
			Source source = new DOMSource(document);
			Result result = new StreamResult(xmlWriter);
			
			// Get an XSLT transformer and set the desired output properties
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			
			// Perform the transform 
			transformer.transform(source, result);
			
		} catch (TransformerException e) {
			
			// Closes the writer before rethrowing so the file handle is released.
			try { out.close(); } catch (IOException ignored) { }
			throw new SettingsException("Fault during output transformation", e);
		}

		try {
			// Simply write out our own XML declaration so that it conforms
			// to the JDK 1.4 Preferences API specification.
			
			// First, the xml declaration
			out.write(XMLConstants.XML_DECLARATION);
			out.newLine();
			
			// Next, the DOCTYPE definition
			out.write(XMLConstants.DOCTYPE_DECLARATION);
			out.newLine();

			// Now the data
			out.write("<!-- XML data -->");
			out.newLine();
			out.write(xmlWriter.toString());
			out.newLine();
			
			// And we're done.
			out.flush();
			out.close();
			
		} catch (java.io.IOException ioe) {
			
			try { out.close(); } catch (IOException ignored) { }
			throw new SettingsException("[Settings]"
							+ "[XMLSettingsSink]."
							+ "[writeXMLFile] "
							+ "IOException occured writing XML file " + file.getName());
		}

	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers such as
	 * static initializers need no try block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
