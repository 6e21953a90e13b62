/*
 * Holds the load-on-startup element of a web application descriptor as two strings, its text
 * content and an optional id, and moves it between XML and objects through the JAXB runtime. The
 * setters and getters carry the values; serializeElementBody writes them out as one element with
 * an optional id attribute followed by the text. Reading goes the other way: createUnmarshaller
 * hands the unmarshalling context an inner state machine that is fed SAX events and writes
 * straight into the enclosing instance's fields. The Class lookup for the primary interface and
 * the parsed schema fragment are each cached in a static field on first use.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

/**
* JAXB content class for the load-on-startup element.
*/
public class LoadOnStartupImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LoadOnStartup, com.sun.xml.bind.JAXBObject, com.sun.xml.bind.RIElement, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable, com.sun.xml.bind.marshaller.IdentifiableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject
{

    /**
     * Element text, null until set or unmarshalled; serialization writes it as the element body.
     */
    protected String _Content;
    /**
     * Optional id; when null the serializers emit no attribute, and when unmarshalled it holds
     * whatever the context's ID table returned for the raw value.
     */
    protected String _Id;
    /**
     * Public constant referring to JAXBVersion, so loading this class also ties it to that class.
     */
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Parsed schema fragment, shared by all instances and filled lazily by createRawValidator.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Cache for the primary interface Class, filled on first call to either lookup method below.
     */
    private static java.lang.Class loadOnStartupClass;

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "load-on-startup";
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        // The assignment inside the conditional stores the loaded Class so later calls skip
        // Class.forName; there is no synchronization, so concurrent first calls may each perform
        // the lookup.
        return loadOnStartupClass == null ? loadOnStartupClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LoadOnStartup") : loadOnStartupClass;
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

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
        return new LoadOnStartupImpl.Unmarshaller(context);
    }

    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The XMLSerializer calls run in a fixed order: open the element, end namespace
        // declarations, write attributes, end attributes, then text, then close. Text written
        // before endAttributes would land in the wrong place.
        context.startElement("", "load-on-startup");
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // onID passes the id to the serializer before it is written, so the serializer
                // knows this object carries that id.
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                // A failing conversion is reported through Util instead of aborting, so the body
                // text below is still attempted.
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
     * Empty, so this element adds no attributes to an enclosing element's start tag.
     */
    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Writes exactly the same sequence as serializeElementBody.
     */
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "load-on-startup");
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
     * Empty, so serialization gathers no namespace URIs from this object.
     */
    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Returns the same value as getId.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public java.lang.Class getPrimaryInterface() {
        return loadOnStartupClass == null ? loadOnStartupClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LoadOnStartup") : loadOnStartupClass;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Deserialized once per class loader; each later call reuses the cached grammar and only
        // wraps it in a new declaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static java.lang.Class classForName(String name) {
        try {
            // A missing class is rethrown as the unchecked NoClassDefFoundError, so the callers
            // need no throws clause.
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    // State machine driven by SAX events while reading a load-on-startup element.
    public class Unmarshaller
        extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a handler resume at a given state; the public constructor runs first and the state
         * is overwritten afterwards.
         */
        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // Returns the enclosing instance so the context knows which object this handler fills.
            return (LoadOnStartupImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        // Names are compared with ==, so a match needs the same String instance as
                        // the literal, not merely equal text.
                        if (("load-on-startup" == ___local)&&("" == ___uri)) {
                            // Attributes are pushed so later states can look up and consume the
                            // id; leaveElement pops them in state 5.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  1 :
                        // State 1 consumes the id attribute from the pushed set if it is present,
                        // moves to 4 either way, and re-dispatches the same event through continue
                        // outer. For example, a start tag followed directly by text goes 1 to 4
                        // and the text becomes the content.
                        attIdx = context.getAttribute("", "");
                        if (attIdx>= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            this.eatText0($value);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue outer;
                }
                // Events no case handles, such as a second element start in state 4, are passed to
                // the superclass.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        private void eatText0(final String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The value is stored as returned by the context's ID table rather than as the raw
                // string; a failure is routed to the parse-conversion handler.
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  5 :
                        // The closing tag is accepted only in state 5, which means the content
                        // text must already have been read; in state 4 the event goes to the
                        // superclass.
                        if (("load-on-startup" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            // State 6 means the element is complete, and every handler then
                            // returns control to the parent.
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx>= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            this.eatText0($value);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue outer;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        // An attribute event with the expected name moves to state 2, where its
                        // text becomes the id. Any other name skips to 4 and the event is handled
                        // again there.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue outer;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            // Closing the id attribute in state 3 leads to state 4, where element
                            // text is expected.
                            state = 4;
                            return ;
                        }
                        break;
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx>= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            this.eatText0($value);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue outer;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(final String value)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                try {
                    // Text in a state with no case here (0, 3 or 5) leaves the switch and is
                    // ignored, unlike the other handlers, which defer to the superclass.
                    switch (state) {
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        case  2 :
                            // The attribute's text becomes the id; state 3 then waits for the
                            // attribute to close.
                            this.eatText0(value);
                            state = 3;
                            return ;
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx>= 0) {
                                final String $value = context.eatAttribute(attIdx);
                                this.eatText0($value);
                                state = 4;
                            } else {
                                state = 4;
                            }
                            continue outer;
                        case  4 :
                            // The first text in state 4 becomes the content and moves to 5; only
                            // one text event is taken per element.
                            this.eatText1(value);
                            state = 5;
                            return ;
                    }
                } catch (java.lang.RuntimeException e) {
                    // A runtime failure while handling text is reported together with that text
                    // rather than propagated as is.
                    handleUnexpectedTextException(value, e);
                }
                return ;
            }
        }

        private void eatText1(final String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Stored without conversion or trimming, so whitespace in the text is kept.
                _Content = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
