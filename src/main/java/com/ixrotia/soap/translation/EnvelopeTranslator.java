/*
 * Reads and writes a SOAP Envelope. During parsing, startElement creates a Body or a Header for
 * the matching child element, stores it on the Envelope and hands a child AssociationHandler to
 * defaultStartElementEnd. For writing, the three-argument render sets up an indenting writer, a
 * registry with the four SOAP prefixes and the XML declaration. It then calls the six-argument
 * render, which writes the Envelope tag, an optional Header, the Body and the end tag, in that
 * order.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Attribute;
import com.ixrotia.soap.Constants;
import com.ixrotia.soap.NamespaceRegistry;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.model.Body;
import com.ixrotia.soap.model.Envelope;
import com.ixrotia.soap.model.Header;

import java.io.IOException;
import java.io.Writer;

public class EnvelopeTranslator extends AbstractTranslator {

	public boolean startElement(final SAXHandler saxHandler, AssociationHandler assocHandler, QName elementQName,
								Attribute[] attributes, NamespaceRegistry namespaceRegistry)
	throws SOAPException {

		AssociationHandler newAssocHandler = null;

		// Translators for Body and Header are looked up by the element's QName, while render looks
		// them up by model class.
		if (elementQName.equals(Constants.QNAME_BODY)) {
			// Body
			Body newBody = new Body();
			((Envelope)assocHandler.getTarget()).setBody(newBody);
			newAssocHandler = new AssociationHandler(
								assocHandler,
								newBody,
								assocHandler.getTranslatorRegistry()
									.getTranslator(elementQName),
								assocHandler.getTranslatorRegistry()
								);
			defaultStartElementEnd
				(saxHandler, assocHandler, newAssocHandler, elementQName);

		} else if (elementQName.equals(Constants.QNAME_HEADER)) {
			// Header
			Header newHeader = new Header();
			((Envelope)assocHandler.getTarget()).setHeader(newHeader);
			newAssocHandler = new AssociationHandler(
								assocHandler,
								newHeader,
								assocHandler.getTranslatorRegistry()
									.getTranslator(elementQName),
								assocHandler.getTranslatorRegistry()
								);
			defaultStartElementEnd
				(saxHandler, assocHandler, newAssocHandler, elementQName);
		}

		// A child that is neither Body nor Header creates no object and no child handler.
		return false;
	}

	/**
	 * Shortcut to create entire message at once instead of letting
	 * the spawner of this class handle that.
	 */
	public void render(Writer _out, Object target, TranslatorRegistry _translatorRegistry) throws IOException, SOAPException {
		// Every write below, including those made by nested translators, goes through this
		// IndentingWriter.
		Writer out = new IndentingWriter(_out);
		// The prefixes mapped here are the ones the six-argument render declares literally on the
		// Envelope tag, so the names that convertToName produces refer to declared namespaces.
		NamespaceRegistry namespaceRegistry = new NamespaceRegistry();
		namespaceRegistry.addMapping("SOAP-ENV",	"http://schemas.xmlsoap.org/soap/envelope/");
		namespaceRegistry.addMapping("xsi",			"http://www.w3.org/1999/XMLSchema-instance");
		namespaceRegistry.addMapping("xsd",			"http://www.w3.org/1999/XMLSchema");
		namespaceRegistry.addMapping("SOAP-ENC",	"http://schemas.xmlsoap.org/soap/encoding/");
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writeln(out);
		render(out,  Constants.QNAME_ENVELOPE, target, namespaceRegistry, _translatorRegistry, false);
	}

	public void render(Writer out, QName elementQName, Object target,
			NamespaceRegistry namespaceRegistry,
			TranslatorRegistry translatorRegistry, boolean descend) throws IOException, SOAPException{

		// The namespace declarations are written as fixed text here and are not read from
		// namespaceRegistry, so a registry given by the caller has to map the same four prefixes.
		out.write('<');
		out.write(namespaceRegistry.convertToName(elementQName));
		out.write(" xmlns:SOAP-ENV=\"");		out.write("http://schemas.xmlsoap.org/soap/envelope/");
		out.write("\" xmlns:xsi=\"");			out.write("http://www.w3.org/1999/XMLSchema-instance");
		out.write("\" xmlns:xsd=\"");			out.write("http://www.w3.org/1999/XMLSchema");
		out.write("\" xmlns:SOAP-ENC=\"");		out.write("http://schemas.xmlsoap.org/soap/encoding/");
		out.write("\">");
		writeln(out);

		// The Envelope namespace is pushed before any child is written, so nested translators see
		// it as the current URI.
		namespaceRegistry.pushCurrentURI(elementQName.getNamespace());

		// A Header is optional and is written only when one is set; the Body is always written,
		// after the Header.
		if (((Envelope)target).getHeader() != null) {
			translatorRegistry.getTranslator(headerClass == null ? (headerClass = loadClass("com.ixrotia.soap.model.Header")) : headerClass)
				.render(out, Constants.QNAME_HEADER, ((Envelope)target).getHeader(), namespaceRegistry, translatorRegistry, false);
		}

		translatorRegistry.getTranslator(bodyClass == null ? (bodyClass = loadClass("com.ixrotia.soap.model.Body")) : bodyClass)
			.render(out, Constants.QNAME_BODY, ((Envelope)target).getBody(), namespaceRegistry, translatorRegistry, false);

		renderEndTag(out, elementQName, namespaceRegistry);
	}

	/**
	 * Caches the model classes used as translator registry keys, filled on first use through
	 * loadClass.
	 */
	static Class headerClass;
	static Class bodyClass;

	/**
	 * Turns a missing model class into NoClassDefFoundError, so callers need not handle the
	 * checked ClassNotFoundException.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// should never happen.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
