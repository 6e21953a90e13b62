/*
 * Maps SOAP type QNames and Java classes to the Translator that handles them, in both directions.
 * Every registration writes four sorted maps: type to translator, type to class, class to
 * translator and class to type. The constructor preloads the built-in model and simple types, and
 * each lookup throws a SOAPException instead of returning null.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.Constants;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.Translator;
import com.ixrotia.soap.model.Body;
import com.ixrotia.soap.model.Container;
import com.ixrotia.soap.model.Envelope;
import com.ixrotia.soap.model.Fault;
import com.ixrotia.soap.model.Header;
import com.ixrotia.soap.utils.ClassComparator;

import java.util.TreeMap;

public class TranslatorRegistry {

    private TreeMap typeToTranslatorMap;
    private TreeMap typeToClassMap;
    /**
     * Class keys are ordered by ClassComparator because Class has no natural ordering, while the
     * QName-keyed maps use QName's own ordering.
     */
    private TreeMap classToTranslatorMap;
    private TreeMap classToTypeMap;

    public TranslatorRegistry() {
        typeToTranslatorMap = new TreeMap();
        typeToClassMap = new TreeMap();
        classToTranslatorMap = new TreeMap(new ClassComparator());
        classToTypeMap = new TreeMap(new ClassComparator());

        // Register the default translators
        registerTranslator(Constants.QNAME_ENVELOPE, Envelope.class, new EnvelopeTranslator());
        registerTranslator(Constants.QNAME_BODY, Body.class, new BodyTranslator());
        registerTranslator(Constants.QNAME_HEADER, Header.class, new HeaderTranslator());
        registerTranslator(Constants.QNAME_CONTAINER, Container.class, new ContainerTranslator());
        registerTranslator(Constants.QNAME_FAULT, Fault.class, new FaultTranslator());
        // Order matters here: this entry reuses Container.class, so it replaces the class-keyed
        // entries from the container registration. Afterwards getTranslator(Container.class) gives
        // the FaultDetailTranslator and getQName(Container.class) gives QNAME_FAULT_DETAIL, while
        // QNAME_CONTAINER still resolves to ContainerTranslator.
        registerTranslator(Constants.QNAME_FAULT_DETAIL, Container.class, new FaultDetailTranslator());
        registerTranslator(Constants.QNAME_STRING, String.class, new StringTranslator());
        registerTranslator(Constants.QNAME_INT, Integer.class, new IntegerTranslator());
        registerTranslator(Constants.QNAME_LONG, Long.class, new LongTranslator());
        registerTranslator(Constants.QNAME_BOOLEAN, Boolean.class, new BooleanTranslator());
        registerTranslator(Constants.QNAME_QNAME, QName.class, new QNameTranslator());
        registerTranslator(Constants.QNAME_ARRAY, Object[].class, new ArrayTranslator());
        registerTranslator(Constants.QNAME_BINARY, byte[].class, new BinaryTranslator());
    }

    public Translator getTranslator(QName type) throws SOAPException {
        Translator trans = (Translator) typeToTranslatorMap.get(type);
        if (trans != null) {
            return trans;
        }
        throw new SOAPException("QName \"" + type + "\" has no registered Translator.");
    }

    public Translator getTranslator(Class clazz) throws SOAPException {
        Translator trans = (Translator) classToTranslatorMap.get(clazz);
        if (trans != null) {
            return trans;
        }
        throw new SOAPException("Class \"" + clazz.getName() + "\" has no registered Translator.");
    }

    public QName getQName(Class clazz) throws SOAPException {
        QName type = (QName) classToTypeMap.get(clazz);
        if (type != null) {
            return type;
        }
        throw new SOAPException("Class \"" + clazz.getName() + "\" has no registered QName.");
    }

    public Class getRegisteredClass(QName type) throws SOAPException {
        Class clazz = (Class) typeToClassMap.get(type);
        if (clazz != null) {
            return clazz;
        }
        throw new SOAPException("QName \"" + type + "\" has no registered Class.");
    }

    /**
     * A later call replaces only the entries for the keys it uses. Re-registering a type with a
     * new class leaves the old class still mapped to that type and its earlier translator.
     */
    public void registerTranslator(QName type, Class clazz, Translator translator) {
        typeToTranslatorMap.put(type, translator);
        typeToClassMap.put(type, clazz);
        classToTranslatorMap.put(clazz, translator);
        classToTypeMap.put(clazz, type);
    }

}
