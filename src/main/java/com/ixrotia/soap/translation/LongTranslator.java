/*
 * Converts an element's text to a Long and writes a Long back as its decimal text. startElement
 * adds no child handler and returns true so that character data is collected. endElement parses
 * that text and passes the value to the Invokable handler, which is checked when the element
 * starts.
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

/**
 *
 * Translates between java.lang.Long and XML elements with contents
 * parseable as a long value.
 *
 */
public class LongTranslator extends AbstractTranslator {

	public boolean startElement(SAXHandler parser, AssociationHandler handler, QName qname, Attribute[] attributes, NamespaceRegistry namespaces)
		throws SOAPException {

		// this translator does NOTHING extra, except make sure we can get characters.

		if(!(handler instanceof Invokable)) throw new SOAPException("Translator requires an 'Invokable' AssociationHandler.");
			AssociationHandler newHandler=null;

		// A null child handler is passed because a long element has no nested structure.
		defaultStartElementEnd(parser, handler, newHandler, qname);
		return true;
	}

	public void endElement(SAXHandler parser, AssociationHandler handler, QName qname, NamespaceRegistry namespaces)
		throws SOAPException {
		// The parent handler is restored before parsing, so it is already in place even if the
		// contents are rejected.
		parser.setAssociationHandler(handler.getParent());
		try {
			// Parsing is decimal with an optional sign: "9000000000" fits a long, while "1e3", an
			// empty string or a value beyond the long range throws NumberFormatException.
			Long l = new Long(parser.getElementContents());
			((Invokable)handler).invoke(l);
		} catch (NumberFormatException nfe) {
			throw new SOAPException("Element contents are not convertable to Long:" + nfe.toString());
		}
	}

	public void render(Writer writer, QName qname, Object object, NamespaceRegistry namespaces, TranslatorRegistry translatorRegistry,
        boolean mustUnderstand) throws IOException, SOAPException {
		if (object==null) return;
		namespaces=renderStartTag(writer, qname, object, namespaces, translatorRegistry, mustUnderstand);
		// Long.toString writes plain decimal without a type suffix.
		writer.write(((Long)object).toString());
		renderEndTag(writer, qname, namespaces);
	}
}
