package com.ixrotia.soap;

import com.ixrotia.soap.translation.TranslatorRegistry;

import java.io.IOException;
import java.io.Writer;

/**
 * Translates between SOAP elements and Java objects.
 */
public interface Translator {
    
    /**
     * Called for all operations on an individual element (object).
     * Should return true if characters should be recorded.
     */
    public boolean startElement(
            SAXHandler saxHandler, 
            AssociationHandler ah,
            QName qname, 
            Attribute [] attrs, 
            NamespaceRegistry nsToURI) throws SOAPException;
    /**
     * Called upon the end of an element (object) localname. 
     * This event is passed regardless of what is returned by startElement.
     * Translators should be aware of what they receive characters for.
     */
    public void endElement(
            SAXHandler saxHandler, 
            AssociationHandler ah,
            QName qname, 
            NamespaceRegistry nsToURI) throws SOAPException;

    /**
     * Renders an object.
     * 
     * @param w The destination Writer; this should <code>not</code> be
     * closed.
     * @param qname The QName specifying the fully-qualified name that
     * the object will be parent of.
     * @param toRender The object to render.
     * @param nsToURI The namespace registry.
     * @param registry The translator registry.
     * @param toplevel Should be false for nested objects.
     */
    public void render(
            Writer w, 
            QName qname, 
            Object toRender, 
            NamespaceRegistry nsToURI,
            TranslatorRegistry registry,
            boolean toplevel) throws SOAPException, IOException;
}
