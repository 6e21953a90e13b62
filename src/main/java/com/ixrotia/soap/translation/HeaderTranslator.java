/*
 * Converts a SOAP header element to and from a Header model object. While parsing, startElement
 * reads each header child's xsi:type and mustUnderstand attributes, looks up the registered class
 * and picks a handler. String, QName, Integer, Long and Boolean values go through a method handler
 * bound to Header.addParameter, which receives the element name and flag as extra arguments.
 * Arrays and other objects are created, added to the header at once, then filled by a nested
 * handler. endElement hands the finished header to the parser's header-done listener, and render
 * writes each parameter back out with a translator chosen by its runtime class.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Attribute;
import com.ixrotia.soap.Constants;
import com.ixrotia.soap.HeaderDoneListener;
import com.ixrotia.soap.MalformedDocumentException;
import com.ixrotia.soap.NamespaceRegistry;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.Translator;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Iterator;

public class HeaderTranslator extends AbstractTranslator {

    public static final QName QNAME_ENCODING_STYLE = new QName("http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle");

    private Method paramMethod=null;

    public HeaderTranslator() {
	// Takes the first public method named addParameter that getMethods reports, without checking
	// its parameter types, and caches it for every element this instance parses.
	Method[] methods=(headerClass==null ?
                          (headerClass=classForName("com.ixrotia.soap.model.Header")) :
                          headerClass).getMethods();
	for (int i=0; i<methods.length; i++) {
	    if (methods[i].getName().equals("addParameter")) {
		paramMethod=methods[i];
		break;
            }
        }

	if (paramMethod==null) throw new NoSuchMethodError("ERROR: Header.addParameter(...) does not exist! This should not happen.");
    }

    /**
     * Returns true only for scalar children, whose text content must be passed on as characters.
     * Array and object children return false.
     */
    public boolean startElement(SAXHandler parser, AssociationHandler handler, QName qname, Attribute[] attributes, NamespaceRegistry namespaces)
	    throws SOAPException {
	boolean needCharacters = false;
	AssociationHandler newHandler=null;
	QName xsiType=null;
	// Only the literal value "1" sets the flag, so "true" or "0" leave it false. The Boolean
	// constants are used so the identity test in the catch block below works.
	Boolean mustUnderstand = Boolean.FALSE;
	for (int i=0; i<attributes.length; i++) {
	    if (attributes[i].getQName().equals(Constants.QNAME_XSI_TYPE)) {
		xsiType=namespaces.resolveFromName(attributes[i].getValue());
	    } else if (attributes[i].getQName().equals(Constants.QNAME_MUST_UNDERSTAND)) {
		// In this translator mustUnderstand defaults to false.
		if (attributes[i].getValue().equals("1")) mustUnderstand = Boolean.TRUE;
	    }
	}
	// A child without xsi:type is rejected even when mustUnderstand is off.
	if (xsiType==null) throw new MalformedDocumentException("Object without specified xsi:type.");
	Class newClass=null;
	// An unregistered type is fatal only when mustUnderstand is "1". Otherwise the parser is told
	// to skip everything up to the end of this element, and no characters are requested.
	try {
	    newClass=handler.getTranslatorRegistry().getRegisteredClass(xsiType);
	} catch (SOAPException se) {
	    if (mustUnderstand == Boolean.TRUE) throw se;
	    else { handler.setIgnoreUntil(qname); return false; }
	}
        if (newClass.equals( (stringClass==null) ?
                             (stringClass=classForName("java.lang.String")) :
                             stringClass) ||
            newClass.equals( (qnameClass==null) ?
                             (qnameClass=classForName("com.ixrotia.soap.QName")) :
                             qnameClass)) {
            // The translator for the element's xsi:type is passed so that the collected text can
            // be converted to the scalar value.
            newHandler=new MethodAssociationHandler(handler,handler.getTarget(),paramMethod,new Object[] {qname}, new Object[] {mustUnderstand},handler.getTranslatorRegistry().getTranslator(xsiType),handler.getTranslatorRegistry());
	    needCharacters=true;
        } else if (newClass.equals( (integerClass==null) ?
                                    (integerClass=classForName("java.lang.Integer")) :
                                    integerClass) ||
                   newClass.equals( (longClass==null) ?
                                    (longClass=classForName("java.lang.Long")) :
                                    longClass) ||
                   newClass.equals( (booleanClass==null) ?
                                    (booleanClass=classForName("java.lang.Boolean")) :
                                    booleanClass)) {
            newHandler=new MethodAssociationHandler(handler,handler.getTarget(),paramMethod,new Object[] {qname},new Object[] {mustUnderstand},handler.getTranslatorRegistry().getTranslator(xsiType),handler.getTranslatorRegistry());
	    needCharacters=true;
	} else if (newClass.isArray()) {
	    Object newObject=null;
	    try {
		// The array's size and element type come from the element's attributes. The array is
		// attached to the header before its elements are parsed.
		newObject = ArrayAssociationHandler.getRealObjectArray(attributes,namespaces, handler.getTranslatorRegistry());
		((com.ixrotia.soap.model.Header)handler.getTarget()).addParameter(qname, newObject, mustUnderstand);
	    } catch (SOAPException e) {
		// SOAPExceptions pass through unchanged, and anything else is wrapped using its toString
		// text.
		throw e;
	    } catch (Exception e) {
		throw new SOAPException(e.toString());
	    }
	    newHandler=new ArrayAssociationHandler(handler,newObject,0,handler.getTranslatorRegistry().getTranslator(Constants.QNAME_ARRAY), handler.getTranslatorRegistry());
        } else {
            Object newObject=null;
            try {
                // Requires an accessible no-argument constructor. The empty object is added first,
                // and the nested handler then fills it with the child elements.
                newObject = newClass.newInstance();
                ((com.ixrotia.soap.model.Header)handler.getTarget()).addParameter(qname, newObject, mustUnderstand);
            } catch (Exception e) {
                throw new SOAPException(e.toString());
	    }
            newHandler=new AssociationHandler(handler,newObject,handler.getTranslatorRegistry().getTranslator(xsiType),handler.getTranslatorRegistry());
	}
	defaultStartElementEnd(parser, handler, newHandler, qname);
	return needCharacters;
    }

    public void render(Writer w, QName qname, Object object, NamespaceRegistry namespaces, TranslatorRegistry translatorRegistry, boolean mustUnderstand)
	    throws IOException, SOAPException {
        // A null header writes nothing, not even an empty element.
        if (object==null) return;
	com.ixrotia.soap.model.Header h = (com.ixrotia.soap.model.Header)object;
	// Since subtag may need an older namespace, reset the namespace on return from the subtag

	namespaces=renderStartTag(w, qname, object, namespaces, translatorRegistry);
	writeln(w);

	for (Iterator paramNames=h.getParameterNames(); paramNames.hasNext();) {
	    QName paramQName=(QName)paramNames.next();
	    Object param=h.getParameter(paramQName);
	    boolean paramMustUnderstand = h.mustUnderstand(paramQName);
	    Translator translator = null;

	    Class paramClass=param.getClass();
            // The boxed scalars map to fixed schema types. For example, a Long parameter renders
            // with the QNAME_LONG translator, while a String falls through to the lookup by class
            // below.
            if (paramClass.equals( (integerClass==null) ?
                                   (integerClass=classForName("java.lang.Integer")) :
                                   integerClass)) {
		translator=translatorRegistry.getTranslator(Constants.QNAME_INT);
            } else if (paramClass.equals( (longClass==null) ?
                                          (longClass=classForName("java.lang.Long")) :
                                          longClass)) {
		translator=translatorRegistry.getTranslator(Constants.QNAME_LONG);
            } else if (paramClass.equals( (booleanClass==null) ?
                                          (booleanClass=classForName("java.lang.Boolean")) :
                                          booleanClass)) {
		translator=translatorRegistry.getTranslator(Constants.QNAME_BOOLEAN);
	    } else {
		if (paramClass.isArray()) {
		    translator=translatorRegistry.getTranslator(Constants.QNAME_ARRAY);
		} else {
		    translator=translatorRegistry.getTranslator(paramClass);
		}
	    }
	    // Each parameter renders with its own namespace as the container URI, and the URI is
	    // cleared again before the next parameter.
	    namespaces.setCurrentContainerURI(paramQName.getNamespace());
	    translator.render(w, paramQName, param, namespaces, translatorRegistry, paramMustUnderstand);
	    namespaces.clearCurrentContainerURI();
	}
	renderEndTag(w,qname,namespaces);
    }

    public void endElement(SAXHandler parser, AssociationHandler handler, QName qname, NamespaceRegistry namespaces)
	    throws SOAPException {
	// The superclass finishes the element first, so the listener receives a fully built header.
	super.endElement(parser,handler,qname,namespaces);
	HeaderDoneListener listener = parser.getHeaderDoneListener();
	if (listener!=null) listener.processHeader((com.ixrotia.soap.model.Header)handler.getTarget());
    }

    // Lazily resolved class references, filled in on first use.

     static Class headerClass;
     static Class stringClass; 
     static Class qnameClass; 

     static Class integerClass;
     static Class longClass;
     static Class booleanClass;
 
     static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // The checked lookup failure becomes an unchecked error, so callers in field initialisers
	    // and constructors need no try block.
	    throw new NoClassDefFoundError(e.getMessage());
	}
     }
}
