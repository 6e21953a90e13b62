/*
 * Maps an env-entry-type XML element to a Java object that holds its text content and an optional
 * id, for the JAXB reference runtime. The getters and setters share the _Content and _Id fields
 * with two paths that use them. The serializer methods read those fields and write a start tag,
 * the id attribute and the text. The inner Unmarshaller is a state machine driven by parse events,
 * and it fills the same fields. createRawValidator builds validators from one grammar that is
 * loaded once and shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

public class EnvEntryTypeImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntryType, com.sun.xml.bind.JAXBObject, com.sun.xml.bind.RIElement, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable, com.sun.xml.bind.marshaller.IdentifiableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject
{

    /**
     * Element text. It is set either by setContent or by the unmarshaller's handling of text in
     * state 4.
     */
    protected java.lang.String _Content;
    /**
     * Optional id. When it is null, the serializers emit no attribute. When unmarshalled, it holds
     * whatever context.addToIdTable returned rather than the raw text.
     */
    protected java.lang.String _Id;
    /**
     * Holds the Class object of JAXBVersion, which ties this class to that type.
     */
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    /**
     * The empty namespace and this local name are the same pair that the serializers write and the
     * unmarshaller matches.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "env-entry-type";
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntryType.class;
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
     * Each call returns a fresh handler bound to this instance, so unmarshalled values land in
     * this object's fields.
     */
    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
        return new EnvEntryTypeImpl.Unmarshaller(context);
    }

    /**
     * The calls follow a fixed sequence: open the element, close the namespace declarations, write
     * the attributes, close the attributes, write the body text, then end the element.
     */
    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        context.startElement("", "env-entry-type");
        context.endNamespaceDecls();
        // The id text is not written directly. The string returned by context.onID, which receives
        // this object and the id, is what gets written.
        if (((_Id) != null)) {
            context.startAttribute("", "");
            try {
                context.text(((context.onID(this, _Id))));
            } catch (java.lang.Exception e) {
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        // The content is written even when the id block was skipped.
        try {
            context.text(((_Content)));
        } catch (java.lang.Exception e) {
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Writes nothing, because all of this type's output happens in the element-body methods.
     */
    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    /**
     * Produces exactly the same start tag, id attribute, text and end tag as serializeElementBody.
     */
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        context.startElement("", "env-entry-type");
        context.endNamespaceDecls();
        if (((_Id) != null)) {
            context.startAttribute("", "");
            try {
                context.text(((context.onID(this, _Id))));
            } catch (java.lang.Exception e) {
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(((_Content)));
        } catch (java.lang.Exception e) {
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Declares no namespace URIs.
     */
    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    /**
     * Returns the same _Id field as getId.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntryType.class);
    }

    /**
     * This static field is shared by every instance and stays null until the first
     * createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is loaded only on the first call and reused after that. Each call still
        // returns a new REDocumentDeclaration over that shared grammar.
        if ((schemaFragment) == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // States: 0 start, 1 attributes pending, 2-3 id attribute, 4-5 element content, 6 done
    public class Unmarshaller extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a handler resume at a chosen state rather than the initial one. It delegates to the
         * public constructor first so the context setup is the same.
         */
        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, whose fields eatText0 and eatText1 write.
         */
        public java.lang.Object owner() {
            return EnvEntryTypeImpl.this;
        }

        /**
         * State 0 accepts only the start tag. State 1 first settles the id attribute, moves to 4
         * and loops with the same event. Because state 4 has no case here, the event then falls to
         * super.enterElement. For example, a child element inside the content goes from state 1 to
         * 4 and then to super. State 6 hands the event back to the parent handler.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
                throws org.xml.sax.SAXException {
            java.lang.String v;
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                case  0: {
                    // The == test compares references, so it matches only when the parser supplies
                    // the same String instance as the literal.
                    if (((("env-entry-type" == ___local)&&("" == ___uri)))) {
                        // The pushed attributes are what later getAttribute calls search, and
                        // leaveElement pops them in state 5.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                }
                case  1: {
                    // The same block appears in leaveElement, leaveAttribute and handleText.
                    // Whichever event first arrives in state 1 picks up the id attribute if
                    // present, then reprocesses that event in state 4.
                    attIdx = context.getAttribute("", "");
                    if ((attIdx >= 0)) {
                        v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        v = null;
                        continue outer;
                    }
                    state = 4;
                    continue outer;
                }
                case  6: {
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Stores the value returned by addToIdTable as the id. Any exception is passed to
         * handleParseConversionException.
         */
        private void eatText0(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * State 5 matches the end tag, pops the attributes pushed in state 0 and finishes in state
         * 6. If the element has no text, handleText never runs, so the end tag arrives in state 4.
         * That state has no case here, and the event goes to super.leaveElement.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            java.lang.String v;
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                case  1: {
                    attIdx = context.getAttribute("", "");
                    if ((attIdx >= 0)) {
                        v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        v = null;
                        continue outer;
                    }
                    state = 4;
                    continue outer;
                }
                case  5: {
                    if (((("env-entry-type" == ___local)&&("" == ___uri)))) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                }
                case  6: {
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                }
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * In state 1, a matching attribute name moves to state 2 to await the id text. Any other
         * attribute moves to state 4 and is redispatched. It then reaches the default case and
         * goes to super.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            outer:
            while (true) {
                switch (state) {
                case  1: {
                    if (((("" == ___local)&&("" == ___uri)))) {
                        state = 2;
                        return ;
                    }
                    state = 4;
                    continue outer;
                }
                case  6: {
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                }
                default: {
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
                }
                }
            }
        }

        /**
         * State 3 follows the id text. A matching attribute end returns to state 4, ready for the
         * element content.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            java.lang.String v;
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                case  1: {
                    attIdx = context.getAttribute("", "");
                    if ((attIdx >= 0)) {
                        v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        v = null;
                        continue outer;
                    }
                    state = 4;
                    continue outer;
                }
                case  3: {
                    if (((("" == ___local)&&("" == ___uri)))) {
                        state = 4;
                        return ;
                    }
                    break;
                }
                case  6: {
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in state 2 is the id value, and text in state 4 is the content. For example, with a
         * start tag, the text abc and an end tag, enterElement goes from 0 to 1. Next, handleText
         * in state 1 finds no id attribute, moves to 4, loops and stores abc, ending in state 5.
         * Finally, leaveElement in state 5 moves to 6.
         */
        public void handleText(java.lang.String value)
                throws org.xml.sax.SAXException {
            java.lang.String v;
            int attIdx;
            try {
                outer:
                while (true) {
                    switch (state) {
                    case  1: {
                        attIdx = context.getAttribute("", "");
                        if ((attIdx >= 0)) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            v = null;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    }
                    case  2: {
                        eatText0(value);
                        state = 3;
                        return ;
                    }
                    case  4: {
                        eatText1(value);
                        state = 5;
                        return ;
                    }
                    case  6: {
                        revertToParentFromText(value);
                        return ;
                    }
                    // Text arriving in states 0, 3 or 5 is dropped without error.
                    default: {
                        return ;
                    }
                    }
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text exactly as received, with no parsing or trimming.
         */
        private void eatText1(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                _Content = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
