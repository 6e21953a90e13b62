package com.ixrotia.dom.stubs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * Reads HTML from several sources into a DOM Document. Every method reports failure by returning
 * null rather than throwing, so callers must check the result.
 */
public interface HTMLStub
{
    /**
     * Returns a document read from a string containing HTML or <code>null</code> is there is a problem.
     */
    public abstract Document getHTMLDocumentFromText(String html_string);

    /**
     * Returns a document read from a file or <code>null</code> if there is a problem.
     */
    public abstract Document getHTMLDocumentFromFile(File file);

    /**
     * Returns a document read from a stream or <code>null</code> if there is a problem.
     */
    public abstract Document getHTMLDocumentFromStream(InputStream is);

    /**
     * Returns a document read from a URL or <code>null</code> if there is a problem.
     */
    public abstract Document getHTMLDocumentFromURL(URL url);

    /**
     * Returns a document read from a URL or <code>null</code> if there is a problem.
     */
    public abstract Document getHTMLDocumentFromURL(String url);
}
