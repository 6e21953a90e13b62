package com.ixrotia.dom.stubs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads XML from several sources into DOM Documents and returns null on any problem. Also supplies
 * SAX parsers and XMLReaders, with validation chosen by the caller, for internal use.
 */
public interface XMLStub
{
    /**
     * Returns a document read from a string containing XML or <code>null</code> is there is a problem.
     */
    public abstract Document getXMLDocumentFromText(String xml_string);

    /**
     * Returns a document read from a file or <code>null</code> if there is a problem.
     */
    public abstract Document getXMLDocumentFromFile(File file);

    /**
     * Returns a document read from a stream or <code>null</code> if there is a problem.
     */
    public abstract Document getXMLDocumentFromStream(InputStream is);

    /**
     * Returns a document read from a URL or <code>null</code> if there is a problem.
     */
    public abstract Document getXMLDocumentFromURL(URL url);

    /**
     * Returns a document read from a URL or <code>null</code> if there is a problem.
     */
    public abstract Document getXMLDocumentFromURL(String url);


    /**
     * Creates a new SAXParser, internal extension.
     */
    public abstract Parser getSAXParser(boolean validating) throws SAXException;

    /**
     * Creates a new XMLReader, internal extension.
     */
    public abstract XMLReader getXMLReader(boolean validating) throws SAXException;
}
