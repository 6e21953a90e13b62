/*
 * Represents a whole listening-context element, holding its text as a string and converting it to
 * and from XML events. serializeBody writes the start tag, the text and the end tag itself, and
 * the two ____jaxb_ri____ methods report that element's name. The inner Unmarshaller expects the
 * same element: it enters it, stores one text event, leaves it, and then returns control to the
 * parent. The interface Class and the validation grammar are looked up lazily and cached in static
 * fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The value is set through a constructor, setValue or the Unmarshaller. The RIElement methods
 * report the fixed element name that serializeBody also writes.
 */
public class ListeningContextImpl implements ListeningContext, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    /**
     * Element text; it is null after the no-argument constructor until set or unmarshalled.
     */
    protected String _Value;

    public ListeningContextImpl() {
    }

    /**
     * Creates an element that already holds the given text.
     */
    public ListeningContextImpl(String _Value) {
        this._Value = _Value;
    }

    /**
     * Loads the ListeningContext interface by name on the first call and caches it in
     * listeningContextClass. getPrimaryInterface repeats the same lookup.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return ListeningContextImpl.listeningContextClass == null ? (ListeningContextImpl.listeningContextClass = ListeningContextImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContext")) : ListeningContextImpl.listeningContextClass;
    }

    /**
     * Returns the same namespace URI that serializeBody writes and the Unmarshaller matches.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Must stay equal to the local name written by serializeBody and matched by the Unmarshaller.
     */
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "listening-context";
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        this._Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the whole element: start tag, no namespace declarations or attributes, the text, then
     * the end tag. Text conversion failures go to Util.handlePrintConversionException, and
     * endElement still runs afterwards if that handler returns.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException {
        context.startElement("", "listening-context");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element carries no attributes, so nothing is emitted.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException {
    }

    public java.lang.Class getPrimaryInterface() {
        return ListeningContextImpl.listeningContextClass == null ? (ListeningContextImpl.listeningContextClass = ListeningContextImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContext")) : ListeningContextImpl.listeningContextClass;
    }

    private static Grammar schemaFragment;

    /**
     * The grammar is deserialized once into the static field and then wrapped in a new
     * REDocumentDeclaration on each call.
     */
    public DocumentDeclaration createRawValidator() {
        if (ListeningContextImpl.schemaFragment == null) {
            ListeningContextImpl.schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(ListeningContextImpl.schemaFragment);
    }

    /**
     * Bound directly to the JAXBVersion class literal.
     */
    public static final java.lang.Class version = com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.JAXBVersion.class;
    /**
     * Cache for the ListeningContext Class; it is null until the first lookup.
     */
    static java.lang.Class listeningContextClass;

    /**
     * Works like Class.forName, except that a missing class surfaces as NoClassDefFoundError, an
     * unchecked Error.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            // Four states: 0 before the start tag, 1 inside it waiting for text, 2 after the text,
            // and 3 after the end tag.
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return ListeningContextImpl.this;
        }

        /**
         * In state 0, only a listening-context start tag in the empty-string URI is accepted. Its
         * attributes are pushed so that the matching end in state 2 can pop them. Everything else
         * goes to super, except in state 3, which hands the event to the parent.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws SAXException {
            switch (state) {
                case  0 :
                    if (("listening-context" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default :
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Example: a start tag, one text event and an end tag move the handler from 0 to 1 to 2 to
         * 3. An end arriving in state 1, as for an element with no text, does not match state 2
         * and falls to super.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException {
            switch (state) {
                case  2 :
                    if (("listening-context" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default :
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attributes are not handled here; outside state 3 they go straight to super.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default :
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default :
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        /**
         * Only the first text event, in state 1, is stored. Text in states 0 or 2 falls to the
         * empty default and is dropped, while text in state 3 goes to the parent.
         */
        public void handleText(java.lang.String value)
            throws SAXException {
            try {
                switch (state) {
                    case  1 :
                        eatText1(value);
                        state = 2;
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        break;
                    default :
                        ;
                }
            } catch (java.lang.RuntimeException re) {
                handleUnexpectedTextException(value, re);
            }
        }

        /**
         * Stores the text unchanged, without collapsing whitespace; any exception is routed to
         * handleParseConversionException.
         */
        private void eatText1(java.lang.String value)
            throws SAXException {
            try {
                _Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
