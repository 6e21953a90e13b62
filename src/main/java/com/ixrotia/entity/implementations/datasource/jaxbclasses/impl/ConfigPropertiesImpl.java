/*
 * Holds the list of config-property entries read from XML, and writes them back out. Reading runs
 * through the inner Unmarshaller, a state machine fed by SAX-style callbacks. A config-property
 * element moves it to state 1. A key child there spawns a ConfigPropertyImpl, which is appended to
 * the shared _ConfigProperty list, and leaving the element reaches state 3, where another entry
 * may start or control returns to the parent. Writing walks the same list, emitting one
 * config-property element per entry with the child's URIs, attributes and body in that order,
 * while validation wraps a grammar cached in a static field.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperty;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigPropertiesImpl implements ConfigProperties, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Shared by both directions: the Unmarshaller appends to it and the serialize methods read it,
     * so every element must be a ConfigProperty or serialization throws.
     */
    protected ListImpl _ConfigProperty = new ListImpl(new ArrayList());
    /**
     * Looked up once during class initialization; if the class is missing, classForName raises
     * NoClassDefFoundError and initialization of this class fails.
     */
    public static final Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.jaxbVersionClass == null) ? (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.jaxbVersionClass = com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion")) : com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.jaxbVersionClass;
    /**
     * Shared by all instances; filled on the first createRawValidator call and reused afterwards.
     */
    private static Grammar schemaFragment;
    /**
     * Filled on first use by the conditional lookups below; until then they are null.
     */
    static Class jaxbVersionClass;
    static Class configPropertiesClass;
    static Class configPropertyImplClass;

    /**
     * Loads the ConfigProperties interface on the first call and answers from the cached field
     * afterwards.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.configPropertiesClass == null) ? (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.configPropertiesClass = com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties")) : com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.configPropertiesClass;
    }

    /**
     * Hands out the field itself, so entries a caller adds are what serializeBody later writes.
     */
    public List getConfigProperty() {
        return _ConfigProperty;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes one config-property element per entry, visiting each entry in three passes (URIs,
     * attributes, body). For a 2-entry list, idx_1 goes 0 to 1 in the first iteration and 1 to 2
     * in the second, and then the loop stops; an empty list writes nothing.
     */
    public void serializeBody(XMLSerializer context)
            throws SAXException {
        int idx = 0;
        int len = _ConfigProperty.size();
        int idx_1 = idx;
        while (idx_1!= len) {
            // The element is opened first, and then the child's namespace URIs are declared before
            // endNamespaceDecls, which is the order the serializer calls below follow.
            context.startElement("", "config-property");
            // A scratch copy of idx_1: its increment is thrown away, so the attribute pass starts
            // again at the same entry.
            int idx_0 = idx_1;
            if (_ConfigProperty.get(idx_0) instanceof ConfigProperty) {
                context.childAsURIs(((JAXBObject) _ConfigProperty.get(idx_0++)), "ConfigProperty");
            } else {
                if (_ConfigProperty.get(idx_0) instanceof ConfigProperty) {
                    context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                    context.childAsURIs(((JAXBObject) _ConfigProperty.get(idx_0++)), "ConfigProperty");
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
            context.endNamespaceDecls();
            // A second scratch copy, again starting at idx_1, so the attribute pass works on the
            // entry whose URIs were just written.
            int idx_2 = idx_1;
            if (_ConfigProperty.get(idx_2) instanceof ConfigProperty) {
                context.childAsAttributes(((JAXBObject) _ConfigProperty.get(idx_2++)), "ConfigProperty");
            } else {
                if (_ConfigProperty.get(idx_2) instanceof ConfigProperty) {
                    context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    context.text(DatatypeConverter.printQName(new QName("", "config-property"), context.getNamespaceContext()), null);
                    context.endAttribute();
                    context.childAsAttributes(((JAXBObject) _ConfigProperty.get(idx_2++)), "ConfigProperty");
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
            // Attributes must all be written before the body. Closing them here lets the child's
            // body follow as element content.
            context.endAttributes();
            // Only this pass advances idx_1, which is what moves the while loop to the next entry
            // and lets it reach len.
            if (_ConfigProperty.get(idx_1) instanceof ConfigProperty) {
                context.childAsBody(((JAXBObject) _ConfigProperty.get(idx_1++)), "ConfigProperty");
            } else {
                if (_ConfigProperty.get(idx_1) instanceof ConfigProperty) {
                    context.childAsBody(((JAXBObject) _ConfigProperty.get(idx_1++)), "ConfigProperty");
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
            context.endElement();
        }
    }

    /**
     * Adds no attributes to the enclosing element, because each entry's attributes go inside its
     * own element in serializeBody. The loop only checks that every entry is a ConfigProperty and
     * throws SAXException on the first that is not.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        int idx = 0;
        int len = _ConfigProperty.size();
        int idx_0 = idx;
        while (idx_0!= len) {
            if (_ConfigProperty.get(idx_0) instanceof ConfigProperty) {
                idx_0 += 1;
            } else {
                if (_ConfigProperty.get(idx_0) instanceof ConfigProperty) {
                    idx_0 += 1;
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
        }
    }

    /**
     * Declares no namespace URIs at this level for the same reason; it only repeats the per-entry
     * type check.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException {
        int idx = 0;
        int len = _ConfigProperty.size();
        int idx_0 = idx;
        while (idx_0!= len) {
            if (_ConfigProperty.get(idx_0) instanceof ConfigProperty) {
                idx_0 += 1;
            } else {
                if (_ConfigProperty.get(idx_0) instanceof ConfigProperty) {
                    idx_0 += 1;
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
        }
    }

    public Class getPrimaryInterface() {
        return PRIMARY_INTERFACE_CLASS();
    }

    /**
     * Deserializes the grammar once into the static cache. Each call then wraps that shared
     * grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so it can be
     * used in static initializers and field expressions without try blocks.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * States: 0 expects the first config-property; 1 is inside one, waiting for key or an xsi:type
     * attribute; 2 waits for the end tag after the child returns; 3 sits between entries; 4, 5 and
     * 6 track an xsi:type attribute being read, with 6 then accepting key just like 1.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Runs the normal constructor and then overrides the starting state, so a handler can
         * resume partway through the machine.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the enclosing ConfigPropertiesImpl, the object whose list this handler fills.
         */
        public Object owner() {
            return ConfigPropertiesImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
                throws SAXException {
            int attIdx;
            switch (state) {
                // Attributes are pushed here so that state 1 can look up xsi:type on them;
                // leaveElement case 2 pops them again.
                case 0:

                    if (("config-property" == ___local) && ("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 1;
                        return;
                    }
                    break;
                // After a finished entry, another config-property starts the next one. Any other
                // element belongs to the parent, so control reverts with the event.
                case 3:

                    if (("config-property" == ___local) && ("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 1;
                        return;
                    } else {
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return;
                    }
                // A key element begins the entry's content. spawnChildFromEnterElement builds a
                // ConfigPropertyImpl handler for it, with 2 as the state to continue in, which
                // leaveElement case 2 expects.
                case 1:

                    if (("key" == ___local) && ("" == ___uri)) {
                        _ConfigProperty.add(((ConfigPropertyImpl) spawnChildFromEnterElement((((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.configPropertyImplClass == null) ? (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.configPropertyImplClass = com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertyImpl")) : com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.configPropertyImplClass)), 2, ___uri, ___local, ___qname, attrs)));
                        return;
                    } else {
                        // With no key yet, a pending xsi:type attribute is consumed and the event
                        // is re-sent to the current handler. The attribute callbacks move state 1
                        // through 4 and 5 to 6, where key is accepted.
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return;
                        }
                    }
                    break;
                case 6:

                    if (("key" == ___local) && ("" == ___uri)) {
                        _ConfigProperty.add(((ConfigPropertyImpl) spawnChildFromEnterElement((((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.configPropertyImplClass == null) ? (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.configPropertyImplClass = com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertyImpl")) : com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.configPropertyImplClass)), 2, ___uri, ___local, ___qname, attrs)));
                        return;
                    }
                    break;
            }
            // Anything not matched above goes to the base handler.
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            switch (state) {
                case 2:

                    // Popping here balances the push made when the element was entered. State 3
                    // then allows either another entry or a return to the parent.
                    if (("config-property" == ___local) && ("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case 3:

                    // An end tag seen between entries closes the parent's element, so the parent
                    // handles it.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case 1:

                    // Same xsi:type handling as in enterElement: consume the pending attribute,
                    // then re-send the end event.
                    attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            switch (state) {
                case 3:

                    // An attribute between entries belongs to the parent.
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case 1:

                    // Start of the xsi:type attribute; its value arrives next in handleText.
                    if (("type" == ___local) && ("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                        state = 4;
                        return;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            switch (state) {
                case 5:

                    // The xsi:type attribute is finished, so state 6 now waits for key.
                    if (("type" == ___local) && ("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                        state = 6;
                        return;
                    }
                    break;
                case 3:

                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case 1:

                    // Same consume-and-re-send step as in the other callbacks of state 1.
                    attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
                throws SAXException {
            try {
                int attIdx;
                switch (state) {
                    case 4:

                        // The xsi:type value is not stored or checked here; receiving it only
                        // moves the machine on to state 5.
                        state = 5;
                        return;
                    case 3:

                        // Text between entries is handed to the parent.
                        revertToParentFromText(value);
                        return;
                    case 1:

                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        break;
                }
            } catch (RuntimeException e) {
                // A runtime failure while handling text goes to the base handler together with the
                // text. Text in any state not listed above returns without reaching the base
                // handler.
                handleUnexpectedTextException(value, e);
            }
        }
    }
}
