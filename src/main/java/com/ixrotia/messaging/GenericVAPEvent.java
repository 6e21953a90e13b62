package com.ixrotia.messaging;

import com.ixrotia.common.Installation;
import com.ixrotia.dom.SAXUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds an event as two maps: attributes of the root Event element, and the text of its child
 * elements. The XML text is cached, and the setters mark it stale.
 */
public abstract class GenericVAPEvent extends DefaultHandler
                                      implements VAPEvent
{
    static Class cachedClass;

    /**
     * The class is looked up by name once and cached. classForName turns a missing class into an
     * Error, so it can run in a static initializer.
     */
    private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = classForName("com.ixrotia.messaging.GenericVAPEvent")) : cachedClass, "com.ixrotia.messaging");

	static final long serialVersionUID = -6065635745644995189L;

	Map attributes = new HashMap();
	
	Map elements = new HashMap();
	
	String xmlMessage;
	
	String messageDigest = null;
	
    String currentElementLocalName;
    
    StringBuffer currentText = new StringBuffer();
    
	boolean needsRefresh = false;

	
	/**
	 * GenericVAPEvent constructor
	 */
	public GenericVAPEvent(String eventType, String eventVersion)
	{
		// A new event always carries a type, a version, an origination ID and a creation timestamp
		// in Timestamp.toString form.
		attributes.put(ATTRIBUTE_EVENTTYPE, eventType);
		attributes.put(ATTRIBUTE_VERSION, eventVersion);
		attributes.put(ATTRIBUTE_ORIGINATIONID, Installation.getSerialNumber());
		attributes.put(ATTRIBUTE_TIMESTAMP, new Timestamp(System.currentTimeMillis()).toString());
	}

	
	/**
	 * GenericVAPEvent constructor
	 * 
	 */
	public GenericVAPEvent(String xmlMessage)
	{
		// The given text is kept as the cached XML, so toXMLString returns it unchanged until a
		// setter marks a refresh.
		this.xmlMessage = xmlMessage;
		// Parse errors are only logged; the maps keep whatever was read before the failure.
		parseMessage(xmlMessage);
	}


	/**
	 * Returns the attribute value for the specified name.  If the attribute does not exist, null is returned.
	 */
	public String getAttribute(String attributeName)
	{
		Object value = attributes.get(attributeName);
		return value == null ? null : value.toString();
	}
	
	
	/**
	 * Returns the element CDATA for the specified local name.  If the element does not exist, null is returned.
	 */
	public String getElementCData(String elementLocalName)
	{
		Object value = elements.get(elementLocalName);
		return value == null ? null : value.toString();
	}

	
	/**
	 * Adds an attribute (name, value) to the message.  This will cause the xmlMessage
	 * representation to be marked for refresh.
	 */
	protected void setAttribute(String attributeName, String value)
	{
		attributes.put(attributeName, value);
		needsRefresh=true;
	}

		
	/**
	 * Adds an element (local name, CDATA) to the message.  This will
	 * cause the xmlMessage representation to be marked for refresh.
	 */
	protected void setElementCData(String elementLocalName, String cdata)
	{
		elements.put(elementLocalName, cdata);
		needsRefresh=true;
	}

	
	
    /**
     * MD5 of the XML text. It is computed on first use and again whenever a setter has marked a
     * refresh.
     */
    public String getMessageDigest()
    {
        if (messageDigest == null || needsRefresh)
        {
            messageDigest = DigestUtils.getMD5(toXMLString());
        }
        return messageDigest;
    }
	
    private void parseMessage(String xmlMessage)
    {
        try
        {
            InputSource input = new InputSource(new StringReader(xmlMessage));
            XMLReader reader = SAXUtils.getSupportedXMLReader(false);
            // startElement reads the root's local name and namespace, which only a namespace-aware reader gives
            reader.setFeature("http://xml.org/sax/features/namespaces", true);
            //do not resolve external entities
            try
            {
                // External entities are switched off when the parser allows it. A parser that
                // rejects these features still parses the message.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException featex)
            {
                //parser does not support these features
            }
            // This object receives the SAX callbacks, so parsing fills its own maps.
            reader.setContentHandler(this);
            reader.parse(input);
        }
        catch (SAXException saxex)
        {
            LOG.error(saxex);
        }
        catch (IOException ioex)
        {
            LOG.error(ioex);
        }
    }
    
    
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
    {
        // Remembered so that the character data that follows is stored under this element's local
        // name.
        currentElementLocalName = localName;
        currentText.setLength(0);
        // Only attributes on the root Event element in the event namespace are copied, keyed by
        // local name.
        if (localName.equals(ELEMENT_EVENT_NAME) && namespaceURI.equals(NAMESPACE_URI))
        {
            for (int i=0; i<atts.getLength(); i++)
            {
                attributes.put(atts.getLocalName(i), atts.getValue(i) );
            }
        }
    }

    public void characters(char[] ch, int start, int length)
    {
        char[] temp = new char[length];
        System.arraycopy(ch, start, temp, 0, length);
        currentText.append(new String(temp));
        //ignore whitespace
        if (currentText.toString().trim().length() > 0)
        {
            // The non-blank text gathered so far replaces any value stored earlier under the same element name.
            elements.put(currentElementLocalName, currentText.toString());
        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
    {
        currentText.setLength(0);
    }

    
	/**
	 * Returns a String containing the XML representation of this message (and caches the value)
	 */
	public String toXMLString()
	{

		// Rebuilt only when no text exists yet or a setter has marked a refresh; otherwise the
		// cached text is returned.
		if (xmlMessage == null || needsRefresh)
		{
			StringBuffer buf = new StringBuffer();
			
			buf.append(XML_VERSION_PI);
			buf.append('\n');
			buf.append("<");
			buf.append(NAMESPACE_PREFIX);
			buf.append(ELEMENT_EVENT_NAME);
			buf.append(" xmlns:");
			buf.append(NAMESPACE_ALIAS);
			buf.append("=\"");
			buf.append(NAMESPACE_URI);
			buf.append("\"");
			// HashMap order is unspecified, so two events with equal content can list their
			// attributes and elements in different orders and get different digests.
			Iterator attrs = attributes.keySet().iterator();

			while (attrs.hasNext())
			{
				String attrName = (String)attrs.next();
				String attrValue = (String)attributes.get(attrName);
				buf.append(" ");
				buf.append(NAMESPACE_PREFIX);
				buf.append(attrName);
				buf.append("=\"");
				buf.append(attrValue);
				buf.append("\"");
			}
			buf.append(">");
			buf.append('\n');
			Iterator elementTags = elements.keySet().iterator();
			while (elementTags.hasNext())
			{
				Object elementTagName = elementTags.next();
				Object elementTagValue = elements.get(elementTagName);
				buf.append("<");
				buf.append(NAMESPACE_PREFIX);
				buf.append(elementTagName.toString());
				buf.append('>');
				buf.append(elementTagValue.toString());
				buf.append("</");
				buf.append(NAMESPACE_PREFIX);
				buf.append(elementTagName.toString());
				buf.append('>');
				buf.append('\n');
			}
			buf.append("</");
			buf.append(NAMESPACE_PREFIX);
			buf.append(ELEMENT_EVENT_NAME);
			buf.append(">");
			
			xmlMessage=buf.toString();
			needsRefresh=false;
			messageDigest=null;
		}
		return xmlMessage;
	}
    
   /**
    * Wraps ClassNotFoundException in NoClassDefFoundError, so static field initializers need no
    * try block.
    */
   static Class classForName(String className)
   {
      Class clazz = null;
      try
      {
         clazz = Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
      return clazz;
   }

}
