/*
 * Converts an element's text to a Boolean while parsing, and writes a Boolean back as text.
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

public class BooleanTranslator extends AbstractTranslator {

	public boolean startElement(final SAXHandler saxHandler, AssociationHandler assocHandler, QName elementQName,
								Attribute[] attributes, NamespaceRegistry namespaceRegistry)
	throws SOAPException {

		// The value is delivered through Invokable.invoke in endElement, so a handler that cannot
		// receive it is rejected already at the start tag.
		if (!(assocHandler instanceof Invokable)) {
			throw new SOAPException("Translator requires an 'Invokable' AssociationHandler.");
		}

		// No child handler is created, because the element holds only text; returning true asks
		// for its character data.
		AssociationHandler newAssocHandler = null;

		defaultStartElementEnd
			(saxHandler, assocHandler, newAssocHandler, elementQName);

		return true;
	}

	/**
	 * The parent handler is restored before the value is passed on, so it is back in place even if
	 * invoke throws. Boolean.valueOf gives true only for the text "true" in any letter case; "1",
	 * "yes" or empty text give false.
	 */
	public void endElement(final SAXHandler saxHandler, AssociationHandler assocHandler, QName elementQName,
						   NamespaceRegistry namespaceRegistry) throws SOAPException {

		// Restore the old AssociationHandler
		saxHandler.setAssociationHandler(assocHandler.getParent());

		// Set its value using the Setter as appropriate
		try {
			((Invokable)assocHandler).invoke(Boolean.valueOf(saxHandler.getElementContents()));
		} catch (NumberFormatException nfe) {
			// In case of conversion error throw an exception
			throw new SOAPException(
				"Element contents are not convertable to Integer:" + nfe.toString());
		}
	}

	public void render(Writer out, QName elementQName, Object target,
			NamespaceRegistry namespaceRegistry,
			TranslatorRegistry translatorRegistry, boolean descend) throws IOException, SOAPException {

		namespaceRegistry = renderStartTag(out, elementQName, target, namespaceRegistry, translatorRegistry, descend);

		// Boolean.toString writes exactly "true" or "false".
		out.write(((Boolean)target).toString());

		renderEndTag(out, elementQName, namespaceRegistry);
	}
}
