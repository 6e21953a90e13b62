/*
 * Reads and writes QName values as element text. On parse it insists on a
 * MethodAssociationHandler. At the element's end it restores the parent handler, resolves the
 * collected text into a QName through the namespace registry and invokes the handler with it. On
 * render it writes the start tag, the QName in prefixed form and the end tag.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Attribute;
import com.ixrotia.soap.NamespaceRegistry;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.SOAPException;

import java.io.IOException;
import java.io.Writer;

public class QNameTranslator extends AbstractTranslator {

    public boolean startElement(SAXHandler saxHandler, AssociationHandler assocHandler,
                                QName qname, Attribute[] attrs, NamespaceRegistry nsToURI)
      throws SOAPException {
        // Only a handler that can be invoked with the resolved value is accepted, since endElement
        // casts to Invokable.
        if (!(assocHandler instanceof MethodAssociationHandler)) {
            throw new SOAPException(
                "Translator requires a MethodAssociationHandler as the AssociationHandler."
            );
        }
        AssociationHandler newAssocHandler = null;
        defaultStartElementEnd(saxHandler, assocHandler, newAssocHandler, qname);
        return true;
    }

    public void endElement(SAXHandler saxHandler, AssociationHandler assocHandler, QName qname,
                           NamespaceRegistry nsToURI) throws SOAPException {
        // Return to parent object
        saxHandler.setAssociationHandler(assocHandler.getParent());
        // Call the invoke method
        ((Invokable) assocHandler).invoke(nsToURI.resolveFromName(saxHandler.getElementContents()));
    }

    // Render the object as an XML element.
    public void render(Writer writer, QName name, Object obj, NamespaceRegistry nsToURI,
                       TranslatorRegistry registry, boolean mustUnderstand)
      throws IOException, SOAPException {
        // A null value produces no element at all, not even empty tags.
        if (obj == null) {
            return;
        }
        QName qname = (QName) obj;
        // The QName is handed to renderStartTag with the tag, and the registry it returns is used
        // both to write the name and to close the tag.
        nsToURI = renderStartTag(writer, name, obj, nsToURI, registry, new QName[] { qname },
                                 mustUnderstand);
        writer.write(nsToURI.convertToName(qname));
        renderEndTag(writer, name, nsToURI);
    }

}
