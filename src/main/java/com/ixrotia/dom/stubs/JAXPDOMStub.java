/*
 * Builds empty DOM documents through the standard JAXP factory. The constructor creates the
 * factory once, and each createDocument call gets a fresh builder from it. A configuration failure
 * is logged and then raised as an unchecked exception.
 */
package com.ixrotia.dom.stubs;

import com.garderen.portal.log.Log;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class JAXPDOMStub implements DOMStub
{
    DocumentBuilderFactory factory;

  public JAXPDOMStub()
  {
      factory = DocumentBuilderFactory.newInstance();
  }


    /**
     * Creates a new empty document; throws a <code>RuntimeException</code> if the builder cannot be configured.
     */
    public Document createDocument()
    {
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.newDocument();
        }
        catch (ParserConfigurationException pce)
        {
            Log.error(this.getClass(), "DOMUtils", "Default JAXP DocumentBuilder configuration exception.", pce);
        }
        // Reached only after the catch above has logged the failure, so callers never receive
        // null.
        throw new RuntimeException("ParserConfigurationException while generating Document.  Examine Log for details.");
    }
}
