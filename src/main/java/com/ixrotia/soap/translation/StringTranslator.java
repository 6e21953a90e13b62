/*
 * Reads and writes String values as element text. Parsing requires a MethodAssociationHandler, and
 * at the element's end it restores the parent handler and invokes that handler with the raw
 * collected text. Rendering writes strings of up to 256 characters with &, <, > and " escaped, and
 * longer ones inside a CDATA section.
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

public class StringTranslator extends AbstractTranslator {

    public boolean startElement(SAXHandler saxHandler, AssociationHandler assocHandler, QName qname,
                                Attribute[] attrs, NamespaceRegistry nsToURI)
      throws SOAPException {
        // endElement later casts this handler to Invokable, so any other handler type is refused
        // here.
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
        ((Invokable) assocHandler).invoke(saxHandler.getElementContents());
    }

    public void render(Writer writer, QName name, Object obj, NamespaceRegistry nsToURI,
                       TranslatorRegistry registry, boolean mustUnderstand)
     throws IOException, SOAPException {
        // A null string writes nothing, so it cannot be told apart from an absent element.
        if (obj == null) {
            return;
        }
        // The registry returned by renderStartTag is kept, so the end tag is written with the same
        // namespace state as the start tag.
        nsToURI = renderStartTag(writer, name, obj, nsToURI, registry);
        // The 256-character limit picks the form. A 10-character string is escaped character by
        // character, while a 300-character one is wrapped in CDATA without escaping.
        if (((String) obj).length() <= 256) {
            char[] source = ((String) obj).toCharArray();
            // Sized to the input length and grows as needed, since each entity adds four or five
            // characters.
            StringBuffer buf = new StringBuffer(source.length);
            for (int i = 0; i < source.length; i++) {
                // Codes 38, 60, 62 and 34 are '&', '<', '>' and '"'. For example, a<b is written
                // a&lt;b. Apostrophes are left as they are.
                switch (source[i]) {
                    case 38:
                        buf.append("&amp;");
                        break;
                    case 60:
                        buf.append("&lt;");
                        break;
                    case 62:
                        buf.append("&gt;");
                        break;
                    case 34:
                        buf.append("&quot;");
                        break;
                    default:
                        buf.append(source[i]);
                }
            }
            writer.write(buf.toString());
        }
        else {
            // Write the String in a CDATA section, splitting any "]]>" so it cannot end the section early
            writer.write("<![CDATA[");
            writer.write(((String) obj).replace("]]>", "]]]]><![CDATA[>"));
            writer.write("]]>");
        }
        renderEndTag(writer, name, nsToURI);
    }

}
