/*
 * Maps a role-link element, with an optional id attribute and text content, to and from XML for
 * the JAXB runtime. The two values live in _Content and _Id. serializeElementBody writes them back
 * out as start tag, id attribute, text and end tag. The inner Unmarshaller, made by
 * createUnmarshaller, rebuilds them from SAX-style events by writing straight into the enclosing
 * object's fields. createRawValidator supplies a schema-based validator whose grammar is shared by
 * all instances through a static field.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

/**
 * Implementation of <tt>role-link</tt> element.
 */
public
class RoleLinkImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RoleLink, com.sun.xml.bind.JAXBObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject, com.sun.xml.bind.RIElement, com.sun.xml.bind.marshaller.IdentifiableObject
{

    /**
     * Grammar shared by every instance; it stays null until the first createRawValidator call
     * fills it, and later calls reuse it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Returns the same interface class that getPrimaryInterface reports.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RoleLink.class;
    }

    /**
     * Text content of the element; null until set or until the Unmarshaller reaches the text
     * event.
     */
    protected java.lang.String _Content;
    /**
     * Unique id used as a reference.
     */
    protected java.lang.String _Id;

    /**
     * With the local name below, names the element this object maps to; the Unmarshaller matches
     * the same literals when it sees the start and end tags.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "role-link";
    }

    public java.lang.String getContent() {
        return _Content;
    }

    public void setContent(java.lang.String value) {
        _Content = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is
     *         {@link java.lang.String }
     */
    public java.lang.String getId() {
        return _Id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is 
     *         {@link java.lang.String }
     */
    public void setId(java.lang.String value) {
        _Id = value;
    }

    /**
     * The handler is an inner instance, so whatever it parses lands in this object's fields rather
     * than in a new one.
     */
    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
        return new RoleLinkImpl.Unmarshaller(context);
    }

    /**
     * Calls must follow the serializer's order: start tag, end of namespace declarations,
     * attributes, end of attributes, text, end tag; moving the text before endAttributes would put
     * content where attributes are still expected.
     */
    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "role-link");
        context.endNamespaceDecls();
        // A null id means no attribute is written at all, so an unset id round-trips as absent
        // rather than as an empty attribute.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // The text written is whatever onID returns for this object and its id, not _Id
                // itself.
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception sdve1) {
                // A conversion failure is passed to Util with this object and the context instead
                // of escaping the method.
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, sdve1, context);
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
     * Left empty because the id attribute is already written inside the element body.
     */
    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Emits exactly the same sequence as serializeElementBody, so a change to one needs the same
     * change here.
     */
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "role-link");
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception sdve1) {
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, sdve1, context);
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
     * Registers nothing with the serializer.
     */
    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Exposes the same _Id the serializer passes to onID.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RoleLink.class);
    }

    /**
     * The grammar is built only while the static field is null, so the deserialization cost is
     * paid once and each call then wraps the cached grammar in a fresh declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    /**
     * State machine over parse events: 0 waits for the start tag, 1 looks for the id, 2 and 3 are
     * inside the id attribute, 4 expects the text, 5 expects the end tag, 6 means finished. Trace
     * for a role-link with text "manager" and no id: enterElement 0 to 1; handleText in 1 finds no
     * id, moves to 4 and loops, stores "manager", goes to 5; leaveElement pops attributes and goes
     * to 6.
     */
    public class Unmarshaller
        extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume parsing at a given state; the delegated constructor runs first, so
         * startState overrides whatever state it left.
         */
        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object being filled is the enclosing RoleLinkImpl.
         */
        public java.lang.Object owner() {
            return RoleLinkImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes attrs)
            throws org.xml.sax.SAXException
        {
            // Each switch case either returns, loops with continue to replay the same event in a
            // new state, or breaks out so the base handler receives it.
            int attIdx;
            final RoleLinkImpl.Unmarshaller self = this;
            NextState: while (true) {
                switch (state) {
                    case  0 :
                        // Only the role-link start tag is accepted in state 0; its attributes are
                        // pushed so state 1 can look up the id.
                        if ((("role-link" == ___local)&&("" == ___uri))) {
                            self.context.pushAttributes(attrs, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        // State 1 reached by any event: take the id from the pushed attributes if
                        // present, then move to 4 either way and replay the current event there.
                        attIdx = self.context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final java.lang.String v = self.context.eatAttribute(attIdx);
                            self.eatText0(v);
                            state = 4;
                            continue NextState;
                        }
                        state = 4;
                        continue NextState;
                    case  6 :
                        // Once the element has closed, further events belong to the parent
                        // handler.
                        self.revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                }
                break;
            }
            // States with no matching case, such as a nested element in state 4, fall through to
            // the base handler.
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        private void eatText0(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The id stored is the value addToIdTable returns, so the context's id table and
                // _Id stay in step.
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                // Conversion errors go to the base handler instead of propagating from here.
                handleParseConversionException(e);
            }
        }

        /**
         * Closing the element in state 5 pops the attributes pushed in enterElement, keeping
         * pushes and pops balanced.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            final RoleLinkImpl.Unmarshaller self = this;
            NextState: while (true) {
                switch (state) {
                    case  1 :
                        // Same id lookup as in enterElement; the end tag is then replayed in state
                        // 4.
                        attIdx = self.context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final java.lang.String v = self.context.eatAttribute(attIdx);
                            self.eatText0(v);
                            state = 4;
                            continue NextState;
                        }
                        state = 4;
                        continue NextState;
                    case  5 :
                        // Only the matching end tag closes the element; any other end tag breaks
                        // out to the base handler.
                        if ((("role-link" == ___local)&&("" == ___uri))) {
                            self.context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        self.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Path for attributes delivered as separate events: enterAttribute moves 1 to 2,
         * handleText stores the id and moves to 3, leaveAttribute moves 3 to 4.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            final RoleLinkImpl.Unmarshaller self = this;
            NextState: while (true) {
                switch (state) {
                    case  1 :
                        if ((("" == ___local)&&("" == ___uri))) {
                            state = 2;
                            return ;
                        }
                        // Any other attribute skips the id path: state becomes 4 and the event is
                        // replayed there.
                        state = 4;
                        continue NextState;
                    case  6 :
                        self.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            final RoleLinkImpl.Unmarshaller self = this;
            NextState: while (true) {
                switch (state) {
                    case  1 :
                        attIdx = self.context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final java.lang.String v = self.context.eatAttribute(attIdx);
                            self.eatText0(v);
                            state = 4;
                            continue NextState;
                        }
                        state = 4;
                        continue NextState;
                    case  3 :
                        // Ending the id attribute returns to state 4, ready for the element text.
                        if ((("" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        self.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is the id in state 2 and the element content in state 4; in state 1 it first
         * triggers the id lookup and is then replayed as content.
         */
        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            final RoleLinkImpl.Unmarshaller self = this;
            try {
                NextState: while (true) {
                    switch (state) {
                        case  1 :
                            attIdx = self.context.getAttribute("", "");
                            if (attIdx >= 0) {
                                final java.lang.String v = self.context.eatAttribute(attIdx);
                                self.eatText0(v);
                                state = 4;
                                continue NextState;
                            }
                            state = 4;
                            continue NextState;
                        case  2 :
                            self.eatText0(value);
                            state = 3;
                            return ;
                        case  4 :
                            self.eatText1(value);
                            state = 5;
                            return ;
                        case  6 :
                            self.revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime failure anywhere in the switch is reported through
                // handleUnexpectedTextException along with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * The text is stored unchanged with no conversion step, so the catch is reached only if
         * the assignment itself throws.
         */
        private void eatText1(java.lang.String value)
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
