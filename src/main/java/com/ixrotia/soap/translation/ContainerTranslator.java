/*
 * Encodes and decodes the named, typed parameters held in a Container. On parsing, startElement
 * reads each child's xsi:type, maps it through the translator registry to a Java class, and stores
 * the value under the child's local name in one of three ways: a reflective addParameter call fed
 * by text, a typed array, or a newly created object that its own translator fills. On writing,
 * render walks the container's parameters, picks a translator from each value's runtime class, and
 * names every parameter element in the container's domain namespace. Class objects are looked up
 * on first use and cached in static fields.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Attribute;
import com.ixrotia.soap.Constants;
import com.ixrotia.soap.MalformedDocumentException;
import com.ixrotia.soap.NamespaceRegistry;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.Translator;
import com.ixrotia.soap.model.Container;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Iterator;

/*
 * This is a SPECIAL Translator that handles the task
 * of encoding and decoding arbitrary types as strongly
 * typed parameters in the body of a message.
 */
public class ContainerTranslator extends AbstractTranslator {

	public static final QName QNAME_ENCODING_STYLE =
		new QName("http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle");

	/**
	 * Reflective handle on Container.addParameter, which MethodAssociationHandler calls with the
	 * element's local name followed by the decoded value.
	 */
	private Method paramMethod = null;

	/**
	 * Constructor uses reflection to search for the
	 * addParameter method of the Container class,
	 * which sets a named parameter.
	 */
	public ContainerTranslator() {
		// The first public method named addParameter is taken; if Container has overloads, which
		// one comes first depends on the order getMethods returns them in.
		Method[] methods = (containerClass == null ? (containerClass = loadClass("com.ixrotia.soap.model.Container")) : containerClass).getMethods();
		int arraySize = methods.length;
		for (int i = 0; i < arraySize; i++) {
			String methodName = methods[i].getName();
			if (methodName.equals("addParameter")) paramMethod = methods[i];
			else continue;
			break;
		}
		// Failing here makes a missing addParameter show up when the translator is built, not on
		// the first parsed parameter.
		if (paramMethod == null) throw new NoSuchMethodError("ERROR: Container.addParameter(...) does not exist! This should not happen.");
	}

	public boolean startElement(final SAXHandler saxHandler, AssociationHandler assocHandler, QName elementQName,
								Attribute[] attributes, NamespaceRegistry namespaceRegistry)
	throws SOAPException {

		AssociationHandler newAssocHandler = null;

		// Find the type attribute, QNAME_XSI_TYPE
		int numAttributes = attributes.length;
		QName typeQName = null;
		// Only the first xsi:type attribute counts; its value is a prefixed name, resolved with
		// the document's current prefix mappings.
		for (int i = 0; i < numAttributes; i++) {
			if (attributes[i].getQName().equals(Constants.QNAME_XSI_TYPE)) {
				typeQName = namespaceRegistry.resolveFromName(attributes[i].getValue());
				break;
			}
		}

		// Check for xsi:type attribute
		if (typeQName == null) throw new MalformedDocumentException("Object without specified xsi:type.");

		Class clazz = assocHandler.getTranslatorRegistry().getRegisteredClass(typeQName);

		boolean needsCharacters = false;
		// For text-valued types the value cannot be built until the element closes. A
		// MethodAssociationHandler holds the pending addParameter call with the element's local
		// name as its fixed first argument, and the translator for the xsi:type converts the text.
		if  (clazz.equals(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass) ||
			 clazz.equals(qnameClass == null ? (qnameClass = loadClass("com.ixrotia.soap.QName")) : qnameClass) ||
			 clazz.equals(byteArrayClass == null ? (byteArrayClass = loadClass("[B")) : byteArrayClass)) {
			// Expecting Contents
			newAssocHandler = new MethodAssociationHandler(
								assocHandler,
								assocHandler.getTarget(), paramMethod,
								new Object[] {elementQName.getName()}, MethodAssociationHandler.EMPTY_PARAM_SET,
								assocHandler.getTranslatorRegistry().getTranslator(typeQName),
								assocHandler.getTranslatorRegistry()
								);
			needsCharacters = true;

		} else if (clazz.equals(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass) ||
				   clazz.equals(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass) ||
				   clazz.equals(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
			// Expecting Contents
			newAssocHandler = new MethodAssociationHandler(
								assocHandler,
								assocHandler.getTarget(), paramMethod,
								new Object[] {elementQName.getName()}, MethodAssociationHandler.EMPTY_PARAM_SET,
								assocHandler.getTranslatorRegistry().getTranslator(typeQName),
								assocHandler.getTranslatorRegistry()
								);
			// Same handling as the text types above; the two branches differ only in the classes
			// they list.
			needsCharacters = true;

		} else if (clazz.isArray()) {
			Object newObject = null;
			try {
				// The array is built from the element's attributes and stored in the container at
				// once, so ArrayAssociationHandler then fills that same object, starting at index
				// 0, as item elements arrive.
				newObject = ArrayAssociationHandler.getRealObjectArray(attributes, namespaceRegistry, assocHandler.getTranslatorRegistry());
				((Container)assocHandler.getTarget()).addParameter(elementQName.getName(), newObject);
			} catch (SOAPException se) {
				// A SOAPException passes through unchanged; any other exception is wrapped, with
				// its toString text as the message.
				throw se;
			} catch (Exception e) {
				throw new SOAPException(e.toString());
			}
			newAssocHandler = new ArrayAssociationHandler(
								assocHandler,
								newObject,
								0,
								assocHandler.getTranslatorRegistry()
									.getTranslator(Constants.QNAME_ARRAY),
								assocHandler.getTranslatorRegistry()
								);
		} else {
			Object newObject = null;
			try {
				// Any other registered class needs an accessible no-argument constructor for
				// newInstance. The empty object is added first and then filled by the translator
				// registered for the xsi:type.
				newObject = clazz.newInstance();
				((Container)assocHandler.getTarget()).addParameter(elementQName.getName(), newObject);
			} catch (Exception e) {
				throw new SOAPException(e.toString());
			}
			newAssocHandler = new AssociationHandler(
								assocHandler,
								newObject,
								assocHandler.getTranslatorRegistry()
									.getTranslator(typeQName),
								assocHandler.getTranslatorRegistry()
								);
		}

		defaultStartElementEnd
			(saxHandler, assocHandler, newAssocHandler, elementQName);

		// True only for the six scalar classes, so only they collect character data.
		return needsCharacters;
	}

	public void render(Writer out, QName elementQName, Object target,
			NamespaceRegistry namespaceRegistry,
			TranslatorRegistry translatorRegistry, boolean descend) throws IOException, SOAPException{

		// A null container writes nothing, not even an empty element.
		if (target == null) return;

		Container container = (Container)target;
		namespaceRegistry = renderStartTag(out, elementQName, target, namespaceRegistry, translatorRegistry);
		writeln(out);

		Iterator paramItr = container.getParameterNames();
		String paramName = null;
		Class paramClass = null;
		Translator trans = null;
		while (paramItr.hasNext()) {
			paramName = (String)paramItr.next();
			Object param = container.getParameter(paramName);
			// Each parameter value is dereferenced here to get its runtime class.
			paramClass = param.getClass();
			// Byte arrays are tested before the general array case, so a byte[] is written as
			// binary rather than as an element array. All other classes, String and QName
			// included, reach the lookup by class.
			if (paramClass.equals(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
				trans = translatorRegistry.getTranslator(Constants.QNAME_INT);
			} else if (paramClass.equals(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass)) {
				trans = translatorRegistry.getTranslator(Constants.QNAME_LONG);
			} else if (paramClass.equals(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
				trans = translatorRegistry.getTranslator(Constants.QNAME_BOOLEAN);
			} else if (paramClass.equals(byteArrayClass == null ? (byteArrayClass = loadClass("[B")) : byteArrayClass)) {
				trans = translatorRegistry.getTranslator(Constants.QNAME_BINARY);
			} else if (paramClass.isArray()) {
				trans = translatorRegistry.getTranslator(Constants.QNAME_ARRAY);
			} else {
				trans = translatorRegistry.getTranslator(paramClass);
			}

			// The container's domain URI is set as the registry's current container URI only while
			// one parameter renders, and is cleared before the next. Each parameter element is
			// named by the pair of that URI and the parameter name.
			namespaceRegistry.setCurrentContainerURI(container.getDomainURI());
			QName paramQName = new QName(container.getDomainURI(), paramName);
			trans.render(out, paramQName, param, namespaceRegistry, translatorRegistry, false);
			namespaceRegistry.clearCurrentContainerURI();
		}
		renderEndTag(out, elementQName, namespaceRegistry);
	}

	/**
	 * Cached Class objects; each is filled by loadClass on first use through the null-check
	 * ternaries above.
	 */
	static Class containerClass;
	static Class stringClass;
	static Class qnameClass;
	static Class byteArrayClass;
	static Class integerClass;
	static Class longClass;
	static Class booleanClass;

	/**
	 * Calls Class.forName on a fixed name and turns a ClassNotFoundException into
	 * NoClassDefFoundError, an Error rather than a checked exception.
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
