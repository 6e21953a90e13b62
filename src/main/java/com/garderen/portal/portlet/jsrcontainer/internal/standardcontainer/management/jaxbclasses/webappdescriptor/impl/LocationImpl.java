/*
 * Maps a location element to a Java object holding its text content and an optional id, and turns
 * it back into XML. Serializing writes the element through an XMLSerializer: the id attribute goes
 * out only when set, then the text. Reading goes through the inner Unmarshaller, a state machine
 * that the unmarshalling context drives with SAX-style enter, leave and text events. The
 * Unmarshaller writes straight into the enclosing instance's _Id and _Content fields, so each one
 * fills exactly the object that created it. The Unmarshaller needs an element start event first;
 * its later states accept only what that start event set up.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

/**
 * Besides the Location accessors, it exposes hooks for unmarshalling, serializing, ID lookup and
 * validation, which the runtime classes call.
 */
public class LocationImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Location, com.sun.xml.bind.JAXBObject, com.sun.xml.bind.RIElement, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable, com.sun.xml.bind.marshaller.IdentifiableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject {

    /**
     * Holds the element's text body; eatText1 sets it during unmarshalling, and both serialize
     * methods write it after the attributes.
     */
    protected java.lang.String _Content;
    /**
     * Holds the id as returned by the context's id table; null means no id attribute is written on
     * output.
     */
    protected java.lang.String _Id;
    /**
     * Exposes the JAXBVersion class object as a public constant.
     */
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    /**
     * Together with the local name below, this gives the element's qualified name, the same pair
     * of strings that enterElement and leaveElement test.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "location";
    }

    /**
     * Shared by all instances: createRawValidator builds it on first use and reuses it afterwards.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Location.class;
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
     * Each call returns a new handler starting in state 0, bound to this instance, so parsed
     * values land in this object.
     */
    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
        return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocationImpl.Unmarshaller(context);
    }

    /**
     * Emits the full element: start tag, namespace close, optional id attribute, then text.
     * endAttributes has to come before any text.
     */
    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "location");
        context.endNamespaceDecls();
        // A null id skips the attribute entirely rather than writing an empty value.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // The id is routed through the serializer's onID, and the string it returns is
                // written, not the raw field.
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                // Print conversion failures are handed to Util instead of escaping, so the
                // serializer can decide whether to continue.
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            // Unlike the id, the content is passed to text without a null check.
            context.text(_Content);
        } catch (java.lang.Exception e) {
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Location adds no attributes to a parent element; its own attribute is written inside its
     * element body.
     */
    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Writes the same complete element as serializeElementBody, in the same order.
     */
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "location");
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (java.lang.Exception e) {
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * No namespace URIs need declaring, since both the element and its attribute use the same
     * namespace string.
     */
    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Returns the same field as getId; the IdentifiableObject interface is served by this method.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    /**
     * Reports the Location interface as the type this implementation stands for.
     */
    public java.lang.Class getPrimaryInterface() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Location.class);
    }

    /**
     * The schema fragment is deserialized only when the static field is still null, so later calls
     * just wrap the cached grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
 ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 waits for the start tag, 1 has attributes pushed, 2 and 3 are inside the id
     * attribute, 4 waits for text, 5 waits for the end tag, 6 hands events back to the parent.
     */
    public class Unmarshaller
        extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Starts at startState rather than 0, which lets the handler resume in the middle of an
         * element; the superclass constructor runs first, so this assignment wins.
         */
        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Lets the base class and context reach the LocationImpl that is being filled.
         */
        public java.lang.Object owner() {
            return (LocationImpl.this);
        }

        /**
         * Only states 0, 1 and 6 act on a start tag; in any other state, a nested element goes to
         * the base class handler.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // after a state change the event is dispatched again in the new state
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  0 :
                        // Names are compared with ==, so a match needs the caller to pass the same
                        // String instances as these literals, for example interned names.
                        if (("location" == ___local)&&("" == ___uri)) {
                            // The pushed attributes stay on the context until state 5 pops them,
                            // so state 1 can still find the id attribute on a later event.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        {
                            // In state 1 any event first consumes the id attribute, if present,
                            // from the pushed set, then moves to state 4 and dispatches the event
                            // again.
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                java.lang.String tmp = context.eatAttribute(idx);
                                eatText0(tmp);
                                state = 4;
                                continue;
                            }
                        }
                        state = 4;
                        continue;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Registers the raw value in the context's id table and keeps the string it returns; a
         * conversion failure is reported through handleParseConversionException.
         */
        private void eatText0(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * State 4 has no case here, so an end tag arriving before any text reaches the base class
         * handler instead of closing the element.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        {
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                java.lang.String tmp = context.eatAttribute(idx);
                                eatText0(tmp);
                                state = 4;
                                continue;
                            }
                        }
                        state = 4;
                        continue;
                    case  5 :
                        if (("location" == ___local)&&("" == ___uri)) {
                            // Popping here balances the push made in state 0 and leaves state 6,
                            // so any further event is passed to the parent.
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        // Only the id attribute moves to state 2 to await its value; any other
                        // attribute ends attribute handling by jumping to state 4.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    // State 3 is reached only after state 2 stored the id value; leaving that
                    // attribute moves on to the content state.
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  1 :
                        {
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                java.lang.String tmp = context.eatAttribute(idx);
                                eatText0(tmp);
                                state = 4;
                                continue;
                            }
                        }
                        state = 4;
                        continue;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Example: a start tag carrying the id attribute and text "/x". enterElement moves 0 to 1,
         * then handleText in state 1 eats the id into _Id and continues as state 4. There _Content
         * becomes "/x" and the state is 5, and leaveElement then pops and moves to 6.
         */
        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  1 :
                            {
                                int idx = context.getAttribute("", "");
                                if (idx >= 0) {
                                    java.lang.String tmp = context.eatAttribute(idx);
                                    eatText0(tmp);
                                    state = 4;
                                    continue;
                                }
                            }
                            state = 4;
                            continue;
                        // Attribute text delivered as an event during state 2 is stored as the id,
                        // and the state moves to 3 to await the attribute's end.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                    }
                    // Text arriving in states 0, 3 or 5 is dropped without error.
                    return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures raised while handling text are reported together with the
                // offending value.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text as-is, with no conversion or trimming.
         */
        private void eatText1(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Content = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
