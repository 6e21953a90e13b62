/*
 * Reads and writes the parts of a SOAP Fault. The constructor finds the Fault setters by
 * reflection once. startElement routes faultcode, faultstring and faultactor text through
 * MethodAssociationHandlers that call those setters with values converted by the QName or string
 * translator, and it hands the detail element to the fault detail translator on the same Fault.
 * render writes the code, the string, an optional actor and the detail section, in that order.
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
import com.ixrotia.soap.model.Fault;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;

public class FaultTranslator extends AbstractTranslator {

	private Method faultCodeMethod;
	private Method faultStringMethod;
	private Method faultActorMethod;

	public FaultTranslator() {
		this.faultCodeMethod	= null;
		this.faultStringMethod	= null;
		this.faultActorMethod	= null;

		// Setters are matched by name only; if a name is overloaded, the last match in getMethods
		// order wins, because the loop does not stop early.
		Method[] methods = (faultClass == null ? (faultClass = loadClass("com.ixrotia.soap.model.Fault")) : faultClass).getMethods();
		int arraySize = methods.length;

		for (int i = 0; i < arraySize; i++) {
			String methodName = methods[i].getName();
			if (methodName.equals("setFaultCode")) {
				this.faultCodeMethod = methods[i];
			} else if (methodName.equals("setFaultString")) {
				this.faultStringMethod = methods[i];
			} else if (methodName.equals("setFaultActor")) {
				this.faultActorMethod = methods[i];
			} else continue;
		}
		// A missing setter fails when the translator is built rather than on the first fault
		// parsed.
		if (faultCodeMethod == null) throw new NoSuchMethodError("ERROR: Fault.setFaultCode(...) does not exist! This should not happen.");
		if (faultStringMethod == null) throw new NoSuchMethodError("ERROR: Fault.setFaultString(...) does not exist! This should not happen.");
		if (faultActorMethod == null) throw new NoSuchMethodError("ERROR: Fault.setFaultActor(...) does not exist! This should not happen.");

	}

	public boolean startElement(final SAXHandler saxHandler, AssociationHandler assocHandler, QName elementQName,
								Attribute[] attributes, NamespaceRegistry namespaceRegistry)
	throws SOAPException {

		AssociationHandler newAssocHandler = null;
		boolean needsCharacters = false;
		boolean elementMatched = false;

		// The fault code text is a prefixed name, so it goes through the QName translator before
		// setFaultCode receives it.
		if (Constants.QNAME_FAULT_CODE.equals(elementQName)) {
			// Setter for QName because this will need to be broken up into
			// a QName object.

			// We expect some Contents.
			newAssocHandler = new MethodAssociationHandler(
								assocHandler,
								assocHandler.getTarget(),
								faultCodeMethod,
								assocHandler.getTranslatorRegistry()
									.getTranslator(Constants.QNAME_QNAME),
								assocHandler.getTranslatorRegistry()
								);
			needsCharacters = true;
			elementMatched = true;

		} else if (Constants.QNAME_FAULT_STRING.equals(elementQName)) {
			// We expect some Contents.
			newAssocHandler = new MethodAssociationHandler(
								assocHandler,
								assocHandler.getTarget(),
								faultStringMethod,
								assocHandler.getTranslatorRegistry()
									.getTranslator(Constants.QNAME_STRING),
								assocHandler.getTranslatorRegistry()
								);
			needsCharacters = true;
			elementMatched = true;

		} else if (Constants.QNAME_FAULT_ACTOR.equals(elementQName)) {
			// We expect some Contents.
			newAssocHandler = new MethodAssociationHandler(
								assocHandler,
								assocHandler.getTarget(),
								faultActorMethod,
								assocHandler.getTranslatorRegistry()
									.getTranslator(Constants.QNAME_STRING),
								assocHandler.getTranslatorRegistry()
								);
			needsCharacters = true;
			elementMatched = true;

		} else if (Constants.QNAME_FAULT_DETAIL.equals(elementQName)) {
			// The detail entries are handled by the fault detail translator,
			// which works on the same Fault target.
			newAssocHandler = new AssociationHandler (
									assocHandler,
									assocHandler.getTarget(),
									assocHandler.getTranslatorRegistry()
										.getTranslator(Constants.QNAME_FAULT_DETAIL),
									assocHandler.getTranslatorRegistry()
									);
			// needsCharacters stays false for detail, because its content is child elements
			// handled by the detail translator on the same Fault.
			elementMatched = true;
		}

		// Unrecognised children get no handler, defaultStartElementEnd is skipped, and false is
		// returned.
		if (elementMatched) {
			defaultStartElementEnd
				(saxHandler, assocHandler, newAssocHandler, elementQName);
		}

		return needsCharacters;
	}

	public void render(Writer out, QName elementQName, Object target,
			NamespaceRegistry namespaceRegistry,
			TranslatorRegistry translatorRegistry, boolean descend) throws IOException, SOAPException {

		namespaceRegistry = renderStartTag(out, elementQName, target, namespaceRegistry, translatorRegistry);
		writeln(out);

		// Render Elements
		Fault fault = (Fault)target;
		Translator trans;
		trans = translatorRegistry.getTranslator(Constants.QNAME_QNAME);
		// Code and string are rendered unconditionally, with their values passed to the
		// translators as they are.
		trans.render(out, Constants.QNAME_FAULT_CODE, fault.getFaultCode(), namespaceRegistry, translatorRegistry, false);
		trans = translatorRegistry.getTranslator(Constants.QNAME_STRING);
		trans.render(out, Constants.QNAME_FAULT_STRING, fault.getFaultString(), namespaceRegistry, translatorRegistry, false);

		// The actor is left out when it is null or empty; it reuses the string translator still
		// held in trans.
		if (fault.getFaultActor() != null && fault.getFaultActor().length() > 0) {
			trans.render(out, Constants.QNAME_FAULT_ACTOR, fault.getFaultActor(), namespaceRegistry, translatorRegistry, false);
		}

		translatorRegistry.getTranslator(Constants.QNAME_FAULT_DETAIL);
		trans = translatorRegistry.getTranslator(Constants.QNAME_FAULT_DETAIL);
		// The whole Fault, not a list of details, is the target; the detail translator writes
		// nothing when there are no details.
		trans.render(out, Constants.QNAME_FAULT_DETAIL, fault, namespaceRegistry, translatorRegistry, false);
		renderEndTag(out, elementQName, namespaceRegistry);
	}

	/**
	 * Loaded on first use by the constructor and cached for later instances.
	 */
	static Class faultClass;

	/**
	 * Turns a ClassNotFoundException into NoClassDefFoundError, an Error rather than a checked
	 * exception.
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
