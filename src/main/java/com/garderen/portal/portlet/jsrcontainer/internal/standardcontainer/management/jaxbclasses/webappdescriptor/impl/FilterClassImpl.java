/*
 * Holds the text content and an optional identifier of a "filter-class" element and converts it to
 * and from XML through the JAXB reference runtime. Serialization writes the start tag, then the
 * identifier attribute when _Id is set, then _Content as text, then the end tag. Unmarshalling
 * runs through the inner Unmarshaller, a state machine driven by parser callbacks: entering the
 * element pushes its attributes, the identifier is taken from those attributes or from an
 * attribute event, the following text becomes the content, and leaving the element pops the
 * attributes and hands control back to the parent handler. The unmarshaller writes _Content and
 * _Id, and the serializer later reads them.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterClass;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FilterClassImpl implements FilterClass, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    protected String _Content;
    protected String _Id;
    public static final Class version = (JAXBVersion.class);

    /**
     * Together with the local name below, identifies which element this object stands for; the
     * unmarshaller and serializer match and write the same namespace and name pair.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "filter-class";
    }

    private static Grammar schemaFragment;
    static java.lang.Class filterClassClass;

    /**
     * Loads the interface by name on the first call and caches it in the static field, so later
     * calls skip the reflective lookup.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        if (filterClassClass == null) {
            filterClassClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterClass");
        }
        return filterClassClass;
    }

    public String getContent() {
        return _Content;
    }

    public void setContent(String value) {
        _Content = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so the parse fills in the fields
     * of this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the identifier through context.onID so the serializer can record it before emitting
     * it. Conversion failures on either value go to Util.handlePrintConversionException and are
     * not thrown directly, so the end tag is still written.
     */
    public void serializeElementBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        context.startElement("", "filter-class");
        context.endNamespaceDecls();
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Contributes nothing, because the identifier attribute is written inside the element body
     * methods instead.
     */
    public void serializeAttributes(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    /**
     * Emits exactly the same output as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        context.startElement("", "filter-class");
        context.endNamespaceDecls();
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Adds no namespace declarations of its own.
     */
    public void serializeURIs(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    public String ____jaxb____getId() {
        return _Id;
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterClass.class);
    }

    /**
     * The grammar fragment is deserialized once and kept in the static field. Each call then wraps
     * that shared grammar in a new document declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers
     * such as PRIMARY_INTERFACE_CLASS need no throws clause.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller begin the state machine at a state other than the one the public
         * constructor leaves.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object this handler populates.
         */
        public Object owner() {
            return FilterClassImpl.this;
        }

        /**
         * States run 0 (before the element), 1 (attributes pushed), 2 and 3 (inside the identifier
         * attribute event), 4 (awaiting content), 5 (content read) and 6 (done). The == tests
         * compare references, so they match only when the context delivers the same string
         * instances as these literals.
         */
        public void enterElement(String ___uri, String ___local, String ___qname,
                                 Attributes __atts)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case 0:
                        if (("filter-class" == ___local) && ("" == ___uri)) {
                            // Pushes the attributes so that state 1 can later look up the
                            // identifier among them.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return;
                        }
                        break;
                    case 6:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    // Consumes the identifier from the pushed attributes if present, then moves to
                    // state 4 either way. The continue replays this same event against the new
                    // state.
                    case 1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                }
                // Events that no state handles are passed to the base class.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Registers the value in the context's ID table and stores the result as _Id. Failures are
         * reported through handleParseConversionException, not thrown.
         */
        private void eatText0(String value)
                throws SAXException {
            try {
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    // A start or end tag arriving before any text also settles the identifier
                    // first. For an element with an identifier but no body, the path is 1 to 4,
                    // and the end tag is then replayed in state 4.
                    case 1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case 6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case 5:
                        // Only the closing tag of this same element ends it. Popping here balances
                        // the push made on entry, and state 6 sends later events to the parent.
                        if (("filter-class" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    case 6:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    // A matching attribute event moves to state 2, so its text becomes the
                    // identifier. Any other attribute skips to state 4 and is replayed through the
                    // default branch.
                    case 1:
                        if (("" == ___local) && ("" == ___uri)) {
                            state = 2;
                            return;
                        }
                        state = 4;
                        continue;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case 6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    // Closing the identifier attribute moves on to state 4, where the next text is
                    // read as the content.
                    case 3:
                        if (("" == ___local) && ("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        break;
                    case 1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * For example, a first text event arriving in state 1 with no identifier attribute moves
         * to 4, is replayed, and is stored as _Content, ending in state 5. Text in states 0, 3 or
         * 5 falls out of the loop and is ignored.
         */
        public void handleText(String value)
                throws SAXException {
            try {
                while (true) {
                    int attIdx;
                    switch (state) {
                        case 1:
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                            } else {
                                state = 4;
                            }
                            continue;
                        // Text inside the identifier attribute event is the identifier value
                        // itself.
                        case 2:
                            eatText0(value);
                            state = 3;
                            return;
                        case 4:
                            eatText1(value);
                            state = 5;
                            return;
                        case 6:
                            revertToParentFromText(value);
                            return;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // Runtime failures during text handling are reported with the offending text
                // instead of propagating.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text unchanged, so no conversion happens. Any later text in state 5 is not
         * appended.
         */
        private void eatText1(String value)
                throws SAXException {
            try {
                _Content = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
    }
}
