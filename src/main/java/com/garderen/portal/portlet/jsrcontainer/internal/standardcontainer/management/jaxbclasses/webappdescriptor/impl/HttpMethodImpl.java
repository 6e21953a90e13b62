/*
 * Binds an "http-method" XML element to an object holding its text content and an optional ID
 * attribute, and writes it back out. Reading goes through the inner Unmarshaller, a numbered state
 * machine driven by SAX-style events (enterElement, enterAttribute, handleText, leaveAttribute,
 * leaveElement) that fills _Content and _Id on the enclosing instance. Writing goes through
 * serializeElementBody, which emits the start tag, the ID attribute only when _Id is set, then the
 * content and the end tag. createRawValidator builds a schema grammar once and keeps it in a
 * static field that every instance shares.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.HttpMethod;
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

public class HttpMethodImpl implements HttpMethod, JAXBObject, RIElement, UnmarshallableObject,
                                   XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Element text. eatText1 sets it while unmarshalling, and it is written as element text even
     * when null.
     */
    protected java.lang.String _Content;
    /**
     * Optional ID. Null means no ID attribute is serialized. When unmarshalled, it holds whatever
     * the context's ID table returns for the raw attribute text.
     */
    protected java.lang.String _Id;
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    /**
     * Together with the local name below, this names the element "http-method" in the empty
     * namespace. The serializer and the unmarshaller compare against the same two literals, so
     * changing one means changing all of them.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "http-method";
    }

    /**
     * Grammar built on the first createRawValidator call and shared by all instances. It is static
     * and assigned without locking.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.HttpMethod.class;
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
     * Each call returns a new handler tied to this instance, and that handler writes into this
     * object's own fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new HttpMethodImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // The calls run in a fixed order: start tag, end namespace declarations, attributes, end
        // attributes, text, end tag. The ID attribute therefore has to be emitted between
        // endNamespaceDecls and endAttributes.
        context.startElement("", "http-method");
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // onID passes the ID through the serializer's ID handling with this object as
                // owner. A conversion exception goes to Util, and the attribute is still closed
                // afterwards.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            // Any exception while writing the content is routed to handlePrintConversionException
            // instead of propagating from here.
            context.text(_Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Nothing is written here, because the ID attribute is already emitted inside
     * serializeElementBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Emits exactly the same sequence as serializeElementBody, start and end tags included.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "http-method");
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
     * No namespace URIs are collected, since the element's start tag uses the empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the same _Id as getId, through the IdentifiableObject interface.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    public java.lang.Class getPrimaryInterface() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.HttpMethod.class;
    }

    /**
     * The grammar is deserialized only while schemaFragment is null. Each call then wraps that
     * shared grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Non-static so it can assign the enclosing fields. States: 0 awaits the start tag; 1 means
     * the start tag was seen and its attributes pushed; 2 is inside the ID attribute; 3 means the
     * ID value was read; 4 awaits the content text; 5 means the content was read and the end tag
     * is awaited; 6 means done, and every event is handed back to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Starts the machine at a given state instead of 0. The value should be one of the states
         * the handlers below switch on.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object being filled is the enclosing HttpMethodImpl.
         */
        public Object owner() {
            return HttpMethodImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        // == compares references, and string literals are interned, so this
                        // matches only when the context passes interned name strings.
                        if (("http-method" == ___local)&&("" == ___uri)) {
                            // The attributes are pushed so that state 1 can look up the ID
                            // attribute. They are popped again in state 5 on the matching end tag,
                            // which keeps push and pop paired.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        // In state 1, every event first consumes the ID attribute from the pushed
                        // set if present, moves to state 4, and re-dispatches the same event
                        // through continue. No case handles state 4 here, so a child element then
                        // falls through to the superclass.
                        if ((attIdx = context.getAttribute("", ""))>= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  6 :
                        // Once the element is finished, the event belongs to the parent handler
                        // and is passed back to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            } while (true);
            // Any event no state accepted ends here, in the superclass handling.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatText0(java.lang.String value)
            throws SAXException
        {
            try {
                // Stores the value returned by the context's ID table, not the raw text.
                // Conversion failures go to handleParseConversionException.
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  5 :
                        // Matches only after content text has been read. An element with no text
                        // event leaves the machine in state 4, which has no case here, so its end
                        // tag falls through to the superclass.
                        if (("http-method" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  1 :
                        if ((attIdx = context.getAttribute("", ""))>= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            do {
                switch (state) {
                    case  1 :
                        // A matching attribute start moves to state 2, so the next text event is
                        // taken as the ID value. Any other attribute jumps to state 4 and is
                        // re-dispatched, and since state 4 has no case here it reaches the
                        // superclass.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  1 :
                        if ((attIdx = context.getAttribute("", ""))>= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  3 :
                        // Closing the ID attribute returns to state 4, so the following text is
                        // treated as element content.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Trace for an element carrying the ID attribute and the text "GET": enterElement moves 0
         * to 1. handleText in state 1 consumes the attribute, moves to 4 and loops; case 4 then
         * stores "GET" in _Content and moves to 5. leaveElement in state 5 pops the attributes and
         * moves to 6.
         */
        public void handleText(java.lang.String value)
            throws SAXException
        {
            try {
                int attIdx;
                do {
                    switch (state) {
                        // In state 2, the text is the ID attribute's value.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        case  1 :
                            if ((attIdx = context.getAttribute("", "")) >= 0) {
                                java.lang.String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        // Only one content text event is accepted. A second one arrives in state
                        // 5, which has no case here, and falls through the switch.
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                } while (true);
            } catch (java.lang.RuntimeException e) {
                // Any RuntimeException from the steps above is reported together with the text
                // that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * A plain assignment of the content. The catch routes any exception the same way eatText0
         * does.
         */
        private void eatText1(java.lang.String value)
            throws SAXException
        {
            try {
                _Content = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
