package com.ixrotia.dom.stubs;

import com.ixrotia.common.WebData;
import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.tidy.Tidy;

/**
 * HTMLStub built on JTidy. Every source is turned into a stream and handled by
 * getHTMLDocumentFromStream.
 */
public class JTidyHTMLStub implements HTMLStub
{
    /**
     * Returns a document read from a String or <code>null</code> is there is a problem.
     */
    public Document getHTMLDocumentFromText(String html_string)
    {
        // getBytes uses the platform default charset. A null string throws NullPointerException.
        InputStream is = new ByteArrayInputStream(html_string.getBytes());
        return getHTMLDocumentFromStream(is);
    }


    /**
     * Returns a document read from a file or <code>null</code> if there is a problem.
     */
    public Document getHTMLDocumentFromFile(File file)
    {
        InputStream is = null;
        try
        {
            is = new FileInputStream(file);
        }
        catch (FileNotFoundException fnfe)
        {
            // A missing file is printed to standard error, not logged, and the result is null.
            System.err.println(fnfe);
            return null;
        }
        try
        {
            return getHTMLDocumentFromStream(is);
        }
        finally
        {
            closeQuietly(is);
        }
    }


    /**
     * Returns a document read from a stream or <code>null</code> if there is a problem.
     */
    public Document getHTMLDocumentFromStream(InputStream is)
    {
        Document doc = DOMUtils.createDocument();
        Tidy tidy = new Tidy();
	      // Tidy is asked for XHTML output.
	      tidy.setXHTML(true);

        // Deep-copies Tidy's DOM into a document made by DOMUtils, so the result belongs to that
        // document and not to Tidy's tree.
        Node node = DOMUtils.cloneNode( doc, tidy.parseDOM(is, null), true );
        node = DOMUtils.removeNamespaceAttributes( node );
        // If removeNamespaceAttributes returns null, the doctype step is skipped and the method
        // returns null.
        if ( node != null )
        {
          node = DOMUtils.removeDocType(node);
        }

        if(node != null)
        {
            return DOMUtils.getOwnerDocument(node);
        }
        return null;
    }


    /**
     * Returns a document read from a URL or <code>null</code> if there is a problem.
     */
    public Document getHTMLDocumentFromURL(URL url)
    {
        // A null stream from WebData ends the read with null before Tidy is run.
        InputStream is = WebData.getStream(url);
        if(is != null)
        {
            try
            {
                return getHTMLDocumentFromStream(is);
            }
            finally
            {
                closeQuietly(is);
            }
        }
        return null;
    }


    /**
     * Returns a document read from a URL or <code>null</code> is there is a problem.
     */
    public Document getHTMLDocumentFromURL(String url)
    {
        InputStream is = WebData.getStream(url);
        if(is != null)
        {
            try
            {
                return getHTMLDocumentFromStream(is);
            }
            finally
            {
                closeQuietly(is);
            }
        }
        return null;
    }

    private static void closeQuietly(InputStream is)
    {
        try
        {
            is.close();
        }
        catch (IOException ioe)
        {
        }
    }

    /**
     * Same cached class lookup as in DOMNodeList. If the class cannot be found,
     * NoClassDefFoundError is thrown.
     */
    private static final LogWrapper LOG = new LogWrapper(JTidyHTMLStub.cachedJTidyHTMLStubClass == null ? (JTidyHTMLStub.cachedJTidyHTMLStubClass = loadClass("com.ixrotia.dom.stubs.JTidyHTMLStub")) : JTidyHTMLStub.cachedJTidyHTMLStubClass, "com.ixrotia.dom.stubs");
    static Class cachedJTidyHTMLStubClass;
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
    }
}
