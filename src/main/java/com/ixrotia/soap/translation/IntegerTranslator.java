/*
 * Converts an element's text to an Integer and writes an Integer back as its decimal text.
 * startElement adds no child handler and returns true so that character data is collected.
 * endElement then parses that text and passes the value to the Invokable handler. The handler must
 * be Invokable, and that is checked when the element starts.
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
 * Translates between java.lang.Integer and XML elements with contents
 * parseable as an int value.
 *
 */
public class IntegerTranslator extends AbstractTranslator {

	public boolean startElement(SAXHandler parser, AssociationHandler handler, QName qname, Attribute[] attributes, NamespaceRegistry namespaces)
		throws SOAPException {

		// this translator does NOTHING extra, except make sure we can get characters.

		if(!(handler instanceof Invokable)) throw new SOAPException("Translator requires an 'Invokable' AssociationHandler.");
			AssociationHandler newHandler=null;

		// A null child handler is passed because an integer element has no nested structure.
		defaultStartElementEnd(parser, handler, newHandler, qname);
		return true;
	}

	public void endElement(SAXHandler parser, AssociationHandler handler, QName qname, NamespaceRegistry namespaces)
		throws SOAPException {

		// The parent handler is restored before parsing, so it is already in place even when the
		// contents fail to parse.
		parser.setAssociationHandler(handler.getParent());
		try {
			// Parsing is decimal with an optional sign: "42" gives 42, while "4.2", " 42" or any
			// value outside the int range throws NumberFormatException.
			Integer i = new Integer(parser.getElementContents());
			((Invokable)handler).invoke(i);
		} catch (NumberFormatException nfe) {
			throw new SOAPException("Element contents are not convertable to Integer:" + nfe.toString());
		}
	}

	public void render(Writer writer, QName qname, Object object, NamespaceRegistry namespaces, TranslatorRegistry translatorRegistry,
        boolean mustUnderstand) throws IOException, SOAPException {
		if (object==null) return;
		namespaces=renderStartTag(writer, qname, object, namespaces, translatorRegistry, mustUnderstand);
		// Integer.toString writes plain decimal, for example -7 as "-7".
		writer.write(((Integer)object).toString());
		renderEndTag(writer, qname, namespaces);
	}
}
