/*
 * Binds the ejb-ref-type element of a web application descriptor to an object that holds its text
 * content and an optional ID attribute, and converts between that object and XML. Serialization
 * writes the element, then the ID attribute when one is set, then the content text, all through an
 * XMLSerializer. Parsing runs the inner Unmarshaller, a state machine that the unmarshalling
 * context drives with SAX-style events. It writes the parsed ID and text straight into the
 * enclosing instance's fields. createRawValidator builds a validator from a schema fragment that
 * is loaded once and shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRefType;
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

/**
 * Each instance holds one element. The getters and setters give plain access to the two fields,
 * and the unmarshaller also writes those fields directly.
 */
public class EjbRefTypeImpl implements EjbRefType, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * The element's character data. It is null until set or parsed, and it is written as the
     * element text on serialization.
     */
    protected String _Content;
    /**
     * The optional ID attribute value. When it is null, serialization writes no attribute. Parsing
     * stores the string returned by the context's ID table rather than the raw attribute text.
     */
    protected String _Id;
    public static final Class version = (JAXBVersion.class);
    /**
     * Filled on the first createRawValidator call and reused by every later call from any
     * instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Reports the element name this object maps to, which matches the name used by serialization
     * and checked by the unmarshaller.
     */
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ejb-ref-type";
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRefType.class;
    }

    public java.lang.String getContent() {
        return _Content;
    }

    public void setContent(java.lang.String value) {
        _Content = value;
    }

    public java.lang.String getId() {
        return _Id;
    }

    public void setId(java.lang.String value) {
        _Id = value;
    }

    /**
     * Each call returns a new state machine bound to this instance, so parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new EjbRefTypeImpl.Unmarshaller(context);
    }

    /**
     * Emits the element in the order the serializer expects: start tag, end of namespace
     * declarations, optional attribute, end of attributes, then text and end tag. Conversion
     * failures from onID or text go to Util.handlePrintConversionException instead of escaping
     * from this method directly.
     */
    public void serializeElementBody(XMLSerializer context)
            throws SAXException {
        context.startElement("", "ejb-ref-type");
        context.endNamespaceDecls();
        // The attribute is written only for a non-null ID. onID lets the serializer record this
        // object under that ID and supplies the text to write.
        if (_Id!= null) {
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

    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
    }

    /**
     * Writes the same output as serializeElementBody, step for step.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException {
        context.startElement("", "ejb-ref-type");
        context.endNamespaceDecls();
        if (_Id!= null) {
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

    public void serializeURIs(XMLSerializer context)
            throws SAXException {
    }

    /**
     * Gives the runtime the ID for this object, which is the same value getId returns.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    public java.lang.Class getPrimaryInterface() {
        return PRIMARY_INTERFACE_CLASS();
    }

    /**
     * Deserializes the schema fragment on first use, then wraps it in a new REDocumentDeclaration
     * on each call.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // State machine that fills this element from SAX events
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        /**
         * The second argument is passed unchanged to the base class.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Sets the state after the normal constructor has run, so the given value overrides
         * whatever the base class set.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * Returns the enclosing instance, which is the object this machine fills.
         */
        public Object owner() {
            return EjbRefTypeImpl.this;
        }

        /**
         * The states work as follows. State 0 waits for the start tag. State 1 is just inside it,
         * with the attributes pushed. States 2 and 3 are inside the ID attribute. State 4 waits
         * for content text, and state 5 waits for the end tag. State 6 means the element is
         * finished, and every event goes back to the parent handler. Any event a state does not
         * accept breaks out of the switch and goes to the base class.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        if (("ejb-ref-type" == ___local)&&("" == ___uri)) {
                            // The attributes are pushed so that later getAttribute lookups see
                            // them. leaveElement pops them again.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    // State 1 appears in every event method. It consumes the ID attribute from the
                    // pushed set if one is present, moves to state 4 and loops, so the same event
                    // is handled again in state 4. For example, with a start tag carrying an id
                    // followed by text, enterElement sets 1, then handleText in state 1 eats the
                    // attribute, sets 4, loops, and stores the text as content, ending in state 5.
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Registers the value in the context's ID table and keeps the returned string. A failure
         * is passed to handleParseConversionException instead of propagating from here.
         */
        private void eatText0(java.lang.String value)
                throws SAXException {
            try {
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * An element with no text reaches its end tag in state 4, which has no case here, so that
         * event goes to the base class.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case  5 :
                        // Only the matching end tag finishes the element. The pop balances the
                        // push made in enterElement.
                        if (("ejb-ref-type" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * In state 1, an attribute event either opens the ID attribute (state 2) or, for any other
         * attribute, skips to state 4 and loops. The base call sits after the loop, so it also
         * runs once that state-4 retry breaks out.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    case  1 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        } else {
                            state = 4;
                        }
                        continue;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    // Closes the ID attribute opened in enterAttribute and moves on to the content
                    // state.
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Runtime exceptions from any state are passed to handleUnexpectedTextException along with
         * the text. Text arriving in states 0, 3 or 5 leaves the loop with no further action in
         * this method.
         */
        public void handleText(java.lang.String value)
                throws SAXException {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                java.lang.String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                            } else {
                                state = 4;
                            }
                            continue;
                        case  2 :
                            // Attribute text delivered as an event is stored as the ID, and state
                            // 3 then waits for the attribute's end.
                            eatText0(value);
                            state = 3;
                            return ;
                        case  4 :
                            // The first text in state 4 becomes the content. State 5 then accepts
                            // only the end tag, so this method takes no action on a further text
                            // event.
                            eatText1(value);
                            state = 5;
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text as it arrives, with no conversion.
         */
        private void eatText1(java.lang.String value)
                throws SAXException {
            try {
                _Content = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
