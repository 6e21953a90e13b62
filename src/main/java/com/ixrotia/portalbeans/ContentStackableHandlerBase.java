/*
 * Gathers the character data of one XML element across SAX characters callbacks and, when the
 * element ends, passes the joined text to a subclass through setRelatedValue.
 */
package com.ixrotia.portalbeans;

import com.garderen.portal.log.LogWrapper;

import java.util.Map;

import org.xml.sax.SAXException;

abstract class ContentStackableHandlerBase
    extends StackableHandlerBase
{
    /**
     * The Class for the logger is loaded by name once and cached in the static field below.
     */
    private  static final LogWrapper LOG = new LogWrapper(ContentStackableHandlerBase.contentStackableHandlerBaseClass == null ? (ContentStackableHandlerBase.contentStackableHandlerBaseClass = loadClass("com.ixrotia.portalbeans.ContentStackableHandlerBase")) : ContentStackableHandlerBase.contentStackableHandlerBaseClass, "com.ixrotia.portalbeans");
    private StringBuffer buffer;

    protected ContentStackableHandlerBase(StackableHandlerBase outerHandlerBase, String delegationName)
    {
        super(outerHandlerBase, delegationName);
    }

    /**
     * Nothing happens at element start; the text is only collected by characters.
     */
    protected void startElement0(Map attrs) throws SAXException
    {}

    /**
     * An element with no character data yields an empty string rather than null, and clearing the
     * buffer afterward keeps one element's text out of the next.
     */
    protected void endElement0() throws SAXException
    {
        if(buffer == null)
        {
            setRelatedValue("");
        } else
        {
            setRelatedValue(buffer.toString());
            buffer = null;
        }
    }

    protected abstract void setRelatedValue(String value) throws SAXException;

    /**
     * SAX may split an element's text across several calls, so each chunk is appended; the buffer
     * is sized from the first chunk and grows as needed.
     */
    public void characters(char content[], int offset, int len) throws SAXException
    {
        if(buffer == null)
            buffer = new StringBuffer(len);
        buffer.append(content, offset, len);
    }

    static Class contentStackableHandlerBaseClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
