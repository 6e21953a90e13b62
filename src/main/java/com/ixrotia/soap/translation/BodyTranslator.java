/*
 * Reads and writes the content of a SOAP Body. During parsing, startElement turns the Body's child
 * element into a Fault or a Container, attaches it to the Body and opens a child
 * AssociationHandler for it. render writes the Body tags around the fault if one is set, and
 * otherwise around the contents.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Attribute;
import com.ixrotia.soap.Constants;
import com.ixrotia.soap.NamespaceRegistry;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.Translator;
import com.ixrotia.soap.model.Body;
import com.ixrotia.soap.model.Container;
import com.ixrotia.soap.model.Fault;

import java.io.IOException;
import java.io.Writer;

public class BodyTranslator extends AbstractTranslator {

	/**
	 * The target of assocHandler must be a Body; any other target makes the cast fail.
	 */
	public boolean startElement(final SAXHandler saxHandler, AssociationHandler assocHandler, QName elementQName,
								Attribute[] attributes, NamespaceRegistry namespaceRegistry)
	throws SOAPException {

		AssociationHandler newAssocHandler = null;

		if (elementQName.equals(Constants.QNAME_FAULT)) {
			Fault newFault = new Fault();
			((Body)assocHandler.getTarget()).setFault(newFault);
			// The child handler keeps assocHandler as its parent and shares its translator
			// registry, so nested elements look up translators in the same registry.
			newAssocHandler = new AssociationHandler(
								assocHandler,
								newFault,
								assocHandler.getTranslatorRegistry()
									.getTranslator(Constants.QNAME_FAULT),
								assocHandler.getTranslatorRegistry()
								);
		} else {
			// Contents
			Container newContainer = new Container(elementQName);
			((Body)assocHandler.getTarget()).setContents(newContainer);
			// Any element other than a fault becomes the contents and keeps its own QName, so
			// render can write it back under that name; the translator is always the one
			// registered under QNAME_CONTAINER.
			newAssocHandler = new AssociationHandler(
								assocHandler,
								newContainer,
								assocHandler.getTranslatorRegistry()
									.getTranslator(Constants.QNAME_CONTAINER),
								assocHandler.getTranslatorRegistry()
								);
		}
		defaultStartElementEnd
			(saxHandler, assocHandler, newAssocHandler, elementQName);

		return false;
	}

	public void render(Writer out, QName elementQName, Object target,
			NamespaceRegistry namespaceRegistry,
			TranslatorRegistry translatorRegistry,
			boolean descend) throws IOException, SOAPException{

		// renderStartTag returns the registry that the nested elements are written with, and it
		// replaces the caller's registry for the rest of this method.
		namespaceRegistry = renderStartTag(out, elementQName, target, namespaceRegistry, translatorRegistry);
		writeln(out);

		if (((Body)target).getFault() != null) {
			Translator trans = translatorRegistry.getTranslator(Constants.QNAME_FAULT);
			trans.render(out, Constants.QNAME_FAULT, ((Body)target).getFault(), namespaceRegistry, translatorRegistry, false);
		} else {
			// With no fault set, getContents must return a Container, because its QName becomes
			// the name of the written child element.
			Translator trans = translatorRegistry.getTranslator(Constants.QNAME_CONTAINER);
			Container contents = ((Body)target).getContents();
			trans.render(out, contents.getQName(), contents, namespaceRegistry, translatorRegistry, false);
		}

		renderEndTag(out, elementQName, namespaceRegistry);
	}
}
