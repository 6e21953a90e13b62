/*
 * Parses XML into DOM documents from a string, file, stream or URL through JAXP, and hands out SAX
 * parsers and readers. Every document builder comes from newDocumentBuilder, which reconfigures
 * one shared factory on each call (validation flag, external entities and XInclude off) and
 * attaches a LocalEntityResolver. File and URL reads validate while text and stream reads do not.
 * Each document method logs any configuration, parse or I/O exception and returns null instead of
 * throwing. The SAX methods build a fresh factory per call with the same entity settings.
 */
package com.ixrotia.dom.stubs;

import com.ixrotia.common.Installation;
import com.ixrotia.dom.LocalEntityResolver;
import com.garderen.portal.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class JAXPXMLStub implements XMLStub
{
    /**
     * Shared by all document methods; each newDocumentBuilder call overwrites its settings, so the
     * validating flag it holds is whatever the most recent call set.
     */
    DocumentBuilderFactory domFactory;

    /**
     * Standard SAX feature URIs; setting them false keeps the parser from reading external general
     * and parameter entities. Both the DOM factory and the SAX factories get them.
     */
    private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";

    /**
     * Must run before newSAXParser, because factory settings only affect parsers created
     * afterwards. A parser implementation that does not recognise a feature makes setFeature
     * throw, which the callers log before returning null.
     */
    private static void configureEntityHandling(SAXParserFactory factory) throws ParserConfigurationException, SAXException
    {
        factory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
        factory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
        factory.setXIncludeAware(false);
    }

    public JAXPXMLStub()
    {
        domFactory = DocumentBuilderFactory.newInstance();
    }


    /**
     * Settings are applied before newDocumentBuilder because a builder keeps the configuration it
     * was created with.
     */
    private DocumentBuilder newDocumentBuilder(boolean validating) throws ParserConfigurationException
    {
        domFactory.setValidating(validating);
        domFactory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
        domFactory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
        domFactory.setXIncludeAware(false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        // Default resolver for every builder; getXMLDocumentFromFile replaces it with one tied to
        // the file's directory.
        builder.setEntityResolver(new LocalEntityResolver());
        return builder;
    }


    /**
     * Returns a document read from a string containing XML or <code>null</code> is there is a problem.
     */
    public Document getXMLDocumentFromText(String html_string)
    {
            DocumentBuilder builder = null;
            try
            {
                // Text is parsed without DTD validation.
                builder = newDocumentBuilder(false);
            }
            catch (ParserConfigurationException pce)
            {
                pce.printStackTrace();

                Log.error(this.getClass(), "DOMUtils", "ParserConfigurationException encountered while creating DocumentBuilder.", pce);
                return null;
            }
            // A StringReader supplies characters directly, so the parser does no byte-level
            // encoding detection here.
            InputSource sbis = new InputSource(new StringReader(html_string));
            try
            {
                // Gives the parser a base location, the properties directory, against which
                // relative references in the text are resolved.
                sbis.setSystemId(Installation.properties_dir.getAbsolutePath());
                return builder.parse(sbis);
            }
            catch (SAXException saxe)
            {
                saxe.printStackTrace();
                Log.error(this.getClass(), "DOMUtils", "SAXException encountered while creating Document.", saxe);
                return null;
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                Log.error(this.getClass(), "DOMUtils", "IOException encountered while creating Document.", ioe);
                return null;
            }
    }


    /**
     * Returns a document read from a file or <code>null</code> if there is a problem.
     */
    public Document getXMLDocumentFromFile(File file)
    {
        DocumentBuilder builder = null;
        try
        {
            // Files are validated against their DTD.
            builder = newDocumentBuilder(true);
        }
        catch (ParserConfigurationException pce)
        {
            Log.error(this.getClass(), "DOMUtils", "ParserConfigurationException encountered while creating DocumentBuilder.", pce);
            return null;
        }

        try
        {
            // Overrides the default resolver with one built from the file's parent directory.
            // File.getParentFile returns null for a bare file name with no directory part.
            builder.setEntityResolver(new LocalEntityResolver(file.getParentFile()));
            return builder.parse(file);
        }
        catch (SAXException saxe)
        {
            Log.error(this.getClass(), "DOMUtils", "SAXException encountered while creating Document.", saxe);
            return null;
        }
        catch (IOException ioe)
        {
            Log.error(this.getClass(), "DOMUtils", "IOException encountered while creating Document.", ioe);
            return null;
        }
    }


    /**
     * Returns a document read from a stream or <code>null</code> if there is a problem.
     */
    public Document getXMLDocumentFromStream(InputStream is)
    {
        DocumentBuilder builder = null;

        try
        {
            // Streams are not validated.
            builder = newDocumentBuilder(false);
        }
        catch (ParserConfigurationException pce)
        {
            Log.error(this.getClass(), "DOMUtils", "ParserConfigurationException encountered while creating DocumentBuilder.", pce);
            return null;
        }

        try
        {
            // Parsed with no system id, so this call supplies no base location for relative
            // references.
            return builder.parse(is);
        }
        catch (SAXException saxe)
        {
            Log.error(this.getClass(), "DOMUtils", "SAXException encountered while creating Document.", saxe);
            return null;
        }
        catch (IOException ioe)
        {
            Log.error(this.getClass(), "DOMUtils", "IOException encountered while creating Document.", ioe);
           return null;
        }
    }


    /**
     * Returns a document read from a URL or <code>null</code> if there is a problem.
     */
    public Document getXMLDocumentFromURL(URL url)
    {
        DocumentBuilder builder = null;
        try
        {
            // Same validation as file reads.
            builder = newDocumentBuilder(true);
        }
        catch (ParserConfigurationException pce)
        {
            Log.error(this.getClass(), "DOMUtils", "ParserConfigurationException encountered while creating DocumentBuilder.", pce);
            return null;
        }

        try
        {
            // Passing the URL's string form makes this follow the same parse path as the String
            // overload.
            return builder.parse(url.toString());
        }
        catch (SAXException saxe)
        {
            Log.error(this.getClass(), "DOMUtils", "SAXException encountered while creating Document.", saxe);
            return null;
        }
        catch (IOException ioe)
        {
            Log.error(this.getClass(), "DOMUtils", "IOException encountered while creating Document.", ioe);
            return null;
        }

    }


    /**
     * Returns a document read from a URL or <code>null</code> if there is a problem.
     */
    public Document getXMLDocumentFromURL(String url)
    {
        DocumentBuilder builder = null;
        try
        {
            builder = newDocumentBuilder(true);
        }
        catch (ParserConfigurationException pce)
        {
            Log.error(this.getClass(), "DOMUtils", "ParserConfigurationException encountered while creating DocumentBuilder.", pce);
            return null;
        }

        try
        {
            // The string is taken as a URI; DocumentBuilder.parse throws IllegalArgumentException
            // for a null URI, and that exception is not caught here.
            return builder.parse(url);
        }
        catch (SAXException saxe)
        {
            Log.error(this.getClass(), "DOMUtils", "SAXException encountered while creating Document.", saxe);
            return null;
        }
        catch (IOException ioe)
        {
            Log.error(this.getClass(), "DOMUtils", "IOException encountered while creating Document.", ioe);
            return null;
        }
    }


    /**
     * Creates a new SAXParser, internal extension.
     */
    public Parser getSAXParser(boolean validating) throws SAXException
    {
        // A new factory per call, so settings never carry over between calls the way they do on
        // domFactory.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(validating);

        try
        {
            configureEntityHandling(factory);
            SAXParser parser = factory.newSAXParser();
            // Returns the SAX1 Parser view; unlike getXMLReader, no entity resolver is attached
            // here.
            return parser.getParser();
        }
        catch (ParserConfigurationException pce)
        {
            Log.error(this.getClass(), "DOMUtils", "ParserConfigurationException encountered while getting SAXParser.", pce);
        }
        catch (SAXException saxe)
        {
           Log.error(this.getClass(), "DOMUtils", "SAXException encountered while getting SAXParser.", saxe);
        }
        // Reached only after a caught exception has been logged, so callers must check for null.
        return null;
    }


    /**
     * Creates a new XMLReader, internal extension.
     */
    public XMLReader getXMLReader(boolean validating) throws SAXException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(validating);

        try
        {
            configureEntityHandling(factory);
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            Log.debug(this.getClass(), "DOMUtils", "Getting XML Reader and assigning local entity resolver...");
            // Resolver based on the properties directory, the same base used for text parsing.
            reader.setEntityResolver( new LocalEntityResolver( Installation.properties_dir ) );
            return reader;
        }
        catch (ParserConfigurationException pce)
        {
            Log.error(this.getClass(), "DOMUtils", "ParserConfigurationException encountered while getting SAXParser.", pce);
        }
        catch (SAXException saxe)
        {
            Log.error(this.getClass(), "DOMUtils", "SAXException encountered while getting SAXParser.", saxe);
        }
        return null;
    }

}
