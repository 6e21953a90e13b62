/*
 * Maps one SOAP element onto a property of the current target bean, and writes a bean's properties
 * out as child elements. startElement finds the xsi:type attribute, looks up the registered Java
 * class and picks a child handler. String, QName, byte[], Integer, Long and Boolean values come
 * from the element's text, so for those it returns true. Arrays and other objects are created at
 * once, assigned to the property, and become the target of a new handler. render walks the bean's
 * read-write properties and renders each getter result with a translator chosen from its declared
 * type. Both methods share the lazily filled static Class fields.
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

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Attempts to translate between registered Java classes and SOAP serializations by
 * examining the readable and writeable properties of the provided class.  This
 * is a last-recourse 'generic' scheme.  If possible, Translators should be
 * crafted by hand to interact with a class in the most extensible manner available.
 * This Translator expects 'standard' JavaBeans.  It
 * does not know, or deal with 'indexed' properties, nor properties which have
 * non-standard visibility.
 *
 */
public class GenericBeanTranslator extends AbstractTranslator {

    public boolean startElement(SAXHandler parser, AssociationHandler handler, QName qname, Attribute[] attributes, NamespaceRegistry namespaces)
		throws SOAPException {
		boolean needCharacters = false;
		AssociationHandler newHandler=null;
		QName xsiType=null;
		// Only the first xsi:type attribute counts; the loop stops there and ignores any later
		// one.
		for (int i=0; i<attributes.length; i++) {
			if (attributes[i].getQName().equals(Constants.QNAME_XSI_TYPE)) {
				xsiType=namespaces.resolveFromName(attributes[i].getValue());
				break;
			}
		}
		// The type must be stated explicitly; the property's own type is never used as a fallback.
		if (xsiType==null) throw new MalformedDocumentException("Object without specified xsi:type.");
		Class newClass=handler.getTranslatorRegistry().getRegisteredClass(xsiType);
		Method newMethod;
                // Class.equals is an exact match, so a subclass of a listed type falls through to
                // the later branches. "[B" is the JVM name for byte[].
                if (newClass.equals( (stringClass==null) ? 
                                     (stringClass=classForName("java.lang.String")) :
                                     stringClass) ||
                    newClass.equals( (qnameClass==null) ?
                                     (qnameClass=classForName("com.ixrotia.soap.QName")) :
                                     qnameClass) ||
                    newClass.equals( (byteArrayClass==null) ?
                                     (byteArrayClass=classForName("[B")) :
                                     byteArrayClass) ) {
			// The Integer, Long and Boolean branches pass their primitive counterpart as the
			// fourth argument; these three types have none, so null is passed.
			newMethod=MethodAssociationHandler.getPropertyWriteMethod(handler.getTarget(),qname,newClass,null);
			newHandler=new MethodAssociationHandler(handler, handler.getTarget(), newMethod, handler.getTranslatorRegistry().getTranslator(xsiType), handler.getTranslatorRegistry());
			// The return value tells the parser that this element's character data is needed.
			needCharacters=true;
                } else if (newClass.equals( (integerClass==null) ?
                                            (integerClass=classForName("java.lang.Integer")) :
                                            integerClass)) {
			newMethod=MethodAssociationHandler.getPropertyWriteMethod(handler.getTarget(),qname,integerClass,int.class);
			newHandler=new MethodAssociationHandler(handler,handler.getTarget(),newMethod, handler.getTranslatorRegistry().getTranslator(xsiType),handler.getTranslatorRegistry());
			needCharacters=true;
                } else if (newClass.equals(longClass==null ?
                                           (longClass=classForName("java.lang.Long")) :
                                           longClass)) {
			newMethod=MethodAssociationHandler.getPropertyWriteMethod(handler.getTarget(),qname,longClass,long.class);
			newHandler=new MethodAssociationHandler(handler,handler.getTarget(),newMethod,handler.getTranslatorRegistry().getTranslator(xsiType),handler.getTranslatorRegistry());
			needCharacters=true;
                } else if (newClass.equals(booleanClass==null ?
                                           (booleanClass=classForName("java.lang.Boolean")) :
                                           booleanClass)) {
			newMethod=MethodAssociationHandler.getPropertyWriteMethod(handler.getTarget(),qname,booleanClass,boolean.class);
			newHandler=new MethodAssociationHandler(handler,handler.getTarget(),newMethod,handler.getTranslatorRegistry().getTranslator(xsiType),handler.getTranslatorRegistry());
			needCharacters=true;
		} else if (newClass.isArray()) {
			Object newObject=null;
			try {
				// The array is built from the element's attributes before any child is read. It is
				// assigned to the property straight away, and the handler gets that same array
				// with a starting index of 0.
				newObject = ArrayAssociationHandler.getRealObjectArray(attributes,namespaces, handler.getTranslatorRegistry());
				MethodAssociationHandler.setProperty(handler.getTarget(),qname,newObject);
			} catch (SOAPException se) {
				throw se;
			} catch (Exception e) {
				throw new SOAPException(e.toString());
			}
			newHandler=new ArrayAssociationHandler(handler,newObject,0,handler.getTranslatorRegistry().getTranslator(Constants.QNAME_ARRAY), handler.getTranslatorRegistry());
		} else {
			Object newObject=null;
			try {
				// The class needs an accessible no-argument constructor; InstantiationException or
				// IllegalAccessException ends up as a SOAPException below.
				newObject = newClass.newInstance();
				MethodAssociationHandler.setProperty(handler.getTarget(),qname,newObject);
			} catch (SOAPException se) {
				throw se;
			} catch (Exception e) {
				throw new SOAPException(e.toString());
			}
			// The new object becomes the target of the child handler, so nested elements are
			// assigned to its properties.
			newHandler=new AssociationHandler(handler,newObject, handler.getTranslatorRegistry().getTranslator(xsiType),handler.getTranslatorRegistry());
		}
		// Every branch ends with the same call, which receives the new child handler.
		defaultStartElementEnd(parser, handler, newHandler, qname);
		return needCharacters;
	}

    public void render(Writer writer, QName qname, Object object, NamespaceRegistry namespaces, TranslatorRegistry translatorRegistry, boolean mustUnderstand)
                throws IOException, SOAPException {
		// A null object produces no output at all, not even an empty element.
		if (object==null) return;
		namespaces=renderStartTag(writer, qname, object, namespaces, translatorRegistry, mustUnderstand);
		writeln(writer);
		// Only properties that have both a getter and a setter are rendered.
		PropertyDescriptor[] properties=MethodAssociationHandler.getReadWriteProperties(object.getClass());
		// One empty argument array is reused for every no-argument getter call.
		Object[] args = new Object[0];
		for (int i=0; i<properties.length; i++) {
			Translator translator=null;
	                Class c=properties[i].getPropertyType();
                        // Boxed and primitive types share a translator: a property of type int or
                        // Integer both use QNAME_INT. String and QName get no special case here
                        // and are looked up by class at the last branch.
                        if (c.equals( (integerClass==null) ?
                                      (integerClass=classForName("java.lang.Integer")) :
                                      integerClass) ||
                            c.equals(int.class)) {
				translator=translatorRegistry.getTranslator(Constants.QNAME_INT);
                        } else if (c.equals( (longClass==null) ?
                                             (longClass=classForName("java.lang.Long")) :
                                             longClass) ||
                                   c.equals(long.class)) {
				translator=translatorRegistry.getTranslator(Constants.QNAME_LONG);
                        } else if (c.equals((booleanClass==null) ?
                                            (booleanClass = classForName("java.lang.Boolean")) :
                                            booleanClass) ||
                                   c.equals(boolean.class)) {
				translator=translatorRegistry.getTranslator(Constants.QNAME_BOOLEAN);
                        } else if (c.equals((byteArrayClass==null) ?
                                            (byteArrayClass=classForName("[B")) :
                                            byteArrayClass)) {
				translator=translatorRegistry.getTranslator(Constants.QNAME_BINARY);
                        } else if (c.isArray()) {
				translator=translatorRegistry.getTranslator(Constants.QNAME_ARRAY);
                        } else {
				translator=translatorRegistry.getTranslator(c);
			}
			try {
				// Each child element's name takes the current container namespace, not the
				// namespace of qname.
				QName iqname = new QName(namespaces.getCurrentContainerURI(),properties[i].getName());
				// Child properties are always rendered with mustUnderstand set to false.
				translator.render(writer,iqname,properties[i].getReadMethod().invoke(object,args),namespaces,translatorRegistry, false);
			} catch (InvocationTargetException ite) {
				// A RuntimeException thrown by a getter is rethrown unwrapped; a checked one
				// becomes a SOAPException carrying its text.
				if (ite.getTargetException() instanceof RuntimeException) throw (RuntimeException)(ite.getTargetException());
				else throw new SOAPException(ite.getTargetException().toString());
			} catch (IllegalAccessException illae) {
				throw new SOAPException(illae.toString());
			}
		}
		renderEndTag(writer,qname,namespaces);
	}

    // Lazily resolved class references, filled in on first use.

    static Class stringClass; 
    static Class qnameClass; 
    static Class byteArrayClass;

    static Class integerClass;
    static Class longClass;
    static Class booleanClass;

    /**
     * ClassNotFoundException is turned into NoClassDefFoundError, an unchecked Error, so the lazy
     * lookups inside expressions need no throws clause.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
