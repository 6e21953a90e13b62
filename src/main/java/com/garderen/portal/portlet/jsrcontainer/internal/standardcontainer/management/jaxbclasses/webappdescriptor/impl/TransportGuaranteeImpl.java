/*
 * Holds the text content and optional ID of a transport-guarantee element, writes it out through
 * an XMLSerializer, and reads it back in through the nested Unmarshaller state machine. Writing
 * emits the start tag, then the ID attribute only when _Id is set, then the content text and the
 * end tag. Reading starts in the handler made by createUnmarshaller, whose state moves from the
 * start tag (0) through ID attribute handling (1 to 3) and content (4 to 5) to 6 after the end
 * tag, where every event is handed back to the parent handler. Both paths share the _Content and
 * _Id fields with the plain getters and setters.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TransportGuarantee;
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

public class TransportGuaranteeImpl implements TransportGuarantee, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Element text, set by setContent or by eatText1 while unmarshalling; unlike _Id it is passed
     * to the serializer without a null check.
     */
    protected String _Content;
    /**
     * A null value means no ID attribute is written; when unmarshalling it receives the result of
     * context.addToIdTable rather than the raw attribute text.
     */
    protected String _Id;
    public static final Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Built on the first createRawValidator call and then reused by every instance, since the
     * field is static.
     */
    private static Grammar schemaFragment;

    /**
     * This method and the next give the element name the serializer writes and the Unmarshaller
     * matches against.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "transport-guarantee";
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (TransportGuarantee.class);
    }

    public String getContent() {
        return _Content;
    }

    public void setContent(String value) {
            _Content = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return _Id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
            _Id = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so its parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer is driven in a fixed order: start tag, end of namespace declarations,
        // optional attribute, end of attributes, text, end tag.
        context.startElement("", "transport-guarantee");
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // onID lets the serializer register the ID before it is written; a conversion
                // failure goes to Util.handlePrintConversionException instead of leaving this
                // method as a checked exception.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because the element's only attribute is written inside its own start tag by
     * serializeElementBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes the same complete element, ID attribute and content as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {

        context.startElement("", "transport-guarantee");
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty: the element and its attribute use the empty namespace, so there is no URI to declare.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (TransportGuarantee.class);
    }

    /**
     * The deserialized grammar is cached in the static field, so only the first call pays for
     * deserializing it; each call still wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((
 "" +
 ""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Gives the ID-tracking runtime the same value as getId.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    /**
     * Event-driven reader whose state field records how far through the element it has got; any
     * event it does not expect in the current state falls through to the base class.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            // Set after this(context) so the requested start state replaces whatever the base
            // constructor left.
            state = startState;
        }

        public Object owner() {
            return TransportGuaranteeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  0:
                    // The names are compared with ==, so this matches only when the caller passes
                    // the very same String instances as these literals, such as interned names.
                    if (("transport-guarantee" == ___local)&&("" == ___uri)) {
                        // The start tag's attributes are saved in the context so state 1 can look
                        // up the ID; they are popped again when the end tag arrives in state 5.
                        context.pushAttributes(__atts, true);
                        state  = 1;
                        return ;
                    }
                    break;
                case  1:
                    // In state 1 any event first looks for the ID attribute among the saved
                    // attributes and parses it if present; either way the state becomes 4 and the
                    // event is passed to the base class. For example, with no ID attribute
                    // getAttribute returns -1, so the state jumps straight to 4.
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        final String vcv = context.eatAttribute(attIdx);
                        {
                            eatText0(vcv);
                        }
                        state  = 4;
                        break;
                    }
                    state  = 4;
                    break;
                case  6:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Reached for every state the switch does not return from, including the ones it moved
            // to 4.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatText0(final java.lang.String value)
            throws SAXException
        {
            try {
                // Registering the value in the context's ID table stores what the table returns; a
                // failure is reported through handleParseConversionException.
                TransportGuaranteeImpl.this._Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1:
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        final String vcv = context.eatAttribute(attIdx);
                        {
                            eatText0(vcv);
                        }
                        state  = 4;
                        break;
                    }
                    state  = 4;
                    break;
                case  5:
                    // The end tag is accepted only after the content text has moved the handler to
                    // state 5.
                    if (("transport-guarantee" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state  = 6;
                        return ;
                    }
                    break;
                case  6:
                    // State 6 means this element is finished, so the event belongs to the
                    // enclosing handler.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1:
                    // A matching attribute start moves to state 2 so the next text is taken as the
                    // ID value; any other attribute moves to 4 and goes to the base class.
                    if (("" == ___local)&&("" == ___uri)) {
                        state  = 2;
                        return ;
                    }
                    state  = 4;
                    break;
                case  6:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1:
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        final String vcv = context.eatAttribute(attIdx);
                        {
                            eatText0(vcv);
                        }
                        state  = 4;
                        break;
                    }
                    state  = 4;
                    break;
                case  3:
                    // Closing the ID attribute moves to state 4, where the element's content text
                    // is expected.
                    if (("" == ___local)&&("" == ___uri)) {
                        state  = 4;
                        return ;
                    }
                    break;
                case  6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(final String value)
            throws SAXException
        {
            try {
                int attIdx;
                // state 1 moves on to state 4 and the text is handled again there
                while (true) {
                    // Example: text arriving in state 1 with no saved ID attribute sets the state
                    // to 4, loops, stores the text through eatText1 and ends in state 5.
                    switch (state) {
                        case  1:
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                final String vcv = context.eatAttribute(attIdx);
                                {
                                    eatText0(vcv);
                                }
                                state  = 4;
                                continue;
                            }
                            state  = 4;
                            continue;
                        case  2:
                            eatText0(value);
                            state  = 3;
                            return ;
                        case  4:
                            eatText1(value);
                            state  = 5;
                            return ;
                        case  6:
                            revertToParentFromText(value);
                            return ;
                        default:
                            // Text arriving in states 0, 3 or 5 is ignored.
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime failures while handling the text are reported together with the text
                // through handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(final java.lang.String value)
            throws SAXException
        {
            try {
                // The text is stored as received, with no conversion or trimming.
                TransportGuaranteeImpl.this._Content = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }
}
