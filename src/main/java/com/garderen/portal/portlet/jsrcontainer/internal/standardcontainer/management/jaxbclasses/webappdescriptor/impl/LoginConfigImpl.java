/*
 * Holds the login-config element as three optional child objects and an optional id string, and
 * converts it to and from XML events for the binding runtime. Reading goes through the inner
 * Unmarshaller, a state machine driven by enter, leave and text callbacks. It fills the outer
 * object's fields in the fixed order auth-method, realm-name, form-login-config, then hands
 * control back to its parent handler. Writing goes through serializeElementBody, which visits the
 * same three children in the same order across namespace, attribute and body phases. Class objects
 * for the interface and child implementations are looked up by name on first use and cached in
 * static fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

public class LoginConfigImpl
    implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LoginConfig, com.sun.xml.bind.JAXBObject, com.sun.xml.bind.RIElement, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable, com.sun.xml.bind.marshaller.IdentifiableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject
{

    /**
     * Child fields, each of which may be null; serialization skips a null child in every phase,
     * and unmarshalling assigns a field only when the matching child element appears.
     */
    protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthMethod _AuthMethod;
    protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormLoginConfig _FormLoginConfig;
    protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RealmName _RealmName;
    /**
     * Identifier value: on reading it is whatever context.addToIdTable returned, on writing it
     * passes through context.onID, and null means no attribute is written.
     */
    protected java.lang.String _Id;
    /**
     * Class object of the version marker, set once in the static initializer.
     */
    public final static java.lang.Class version;
    /**
     * Parsed schema fragment, built on the first createRawValidator call and then shared by all
     * instances.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Cache for a Class lookup, like the four fields below it; each starts null and is filled by
     * classForName on first use, so later uses skip the reflective lookup.
     */
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class loginConfigClass;
    static java.lang.Class realmNameImplClass;
    static java.lang.Class authMethodImplClass;
    static java.lang.Class formLoginConfigImplClass;

    static {
        // Runs at class load; the cache field is still null here, so this always calls
        // classForName, and a missing class makes class initialization fail with
        // NoClassDefFoundError.
        version = (jaxbVersionClass == null ? (jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")): jaxbVersionClass);
    }

    public LoginConfigImpl() {
        super();
    }

    /**
     * Name pair the runtime uses for this object as an element; it matches the strings that
     * serializeElementBody writes and the Unmarshaller compares against.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "login-config";
    }

    /**
     * Same lazy lookup as getPrimaryInterface, sharing the loginConfigClass cache.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (loginConfigClass == null ? (loginConfigClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LoginConfig")): loginConfigClass);
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthMethod getAuthMethod() {
        return _AuthMethod;
    }

    /**
     * Plain setter with no checks; null is allowed and makes serialization omit the child.
     */
    public void setAuthMethod(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthMethod value) {
        _AuthMethod = value;
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormLoginConfig getFormLoginConfig() {
        return _FormLoginConfig;
    }

    public void setFormLoginConfig(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormLoginConfig value) {
        _FormLoginConfig = value;
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RealmName getRealmName() {
        return _RealmName;
    }

    public void setRealmName(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RealmName value) {
        _RealmName = value;
    }

    public java.lang.String getId() {
        return _Id;
    }

    public void setId(java.lang.String value) {
        _Id = value;
    }

    /**
     * Returns a fresh handler bound to this instance, so parsed values land in this object's
     * fields.
     */
    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
        return new LoginConfigImpl.Unmarshaller(context);
    }

    /**
     * Writes the whole element in the serializer's phase order: each child's namespace URIs,
     * endNamespaceDecls, this element's id attribute and each child's attributes, endAttributes,
     * each child's body, and endElement. Children go in the order auth-method, realm-name,
     * form-login-config, which differs from the field declaration order.
     */
    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "login-config");
        // idx_0 is reset to 1 before each block and decremented inside it, so every block runs
        // exactly once; the counter carries no meaning from one block to the next.
        int idx_0 = 1;
        if (idx_0 > 0) {
            if (_AuthMethod!= null) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _AuthMethod));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_RealmName!= null) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _RealmName));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_FormLoginConfig!= null) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _FormLoginConfig));
            }
            idx_0 -= 1;
        }
        // Namespace declarations are closed before any attribute is started.
        context.endNamespaceDecls();
        // The id attribute is written only when set; onID receives this object and the value, and
        // the text it returns is what gets printed.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                // Conversion failures are passed to the runtime helper together with this object
                // and the serializer, instead of escaping from this block.
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_AuthMethod!= null) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _AuthMethod));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_RealmName!= null) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _RealmName));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_FormLoginConfig!= null) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _FormLoginConfig));
            }
            idx_0 -= 1;
        }
        // Closes the attribute phase, so the children's bodies are written only after every
        // attribute.
        context.endAttributes();
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_AuthMethod!= null) {
                context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _AuthMethod));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_RealmName!= null) {
                context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _RealmName));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_FormLoginConfig!= null) {
                context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _FormLoginConfig));
            }
            idx_0 -= 1;
        }
        context.endElement();
    }

    /**
     * Writes nothing; this element's attributes are produced inside serializeElementBody.
     */
    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Produces the same event sequence as serializeElementBody, including the enclosing start and
     * end element calls, so any change to the output order has to be made in both methods to keep
     * them alike.
     */
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "login-config");
        int idx_0 = 1;
        if (idx_0 > 0) {
            if (_AuthMethod!= null) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _AuthMethod));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_RealmName!= null) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _RealmName));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_FormLoginConfig!= null) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _FormLoginConfig));
            }
            idx_0 -= 1;
        }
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
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_AuthMethod!= null) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _AuthMethod));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_RealmName!= null) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _RealmName));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_FormLoginConfig!= null) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _FormLoginConfig));
            }
            idx_0 -= 1;
        }
        context.endAttributes();
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_AuthMethod!= null) {
                context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _AuthMethod));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_RealmName!= null) {
                context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _RealmName));
            }
            idx_0 -= 1;
        }
        idx_0 = 1;
        if (idx_0 > 0) {
            if (_FormLoginConfig!= null) {
                context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _FormLoginConfig));
            }
            idx_0 -= 1;
        }
        context.endElement();
    }

    /**
     * Writes nothing; the children's namespace URIs are emitted from within serializeElementBody.
     */
    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Runtime-facing accessor returning the same value as getId.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    /**
     * Resolves the interface class on first call and reuses the cached value afterwards.
     */
    public java.lang.Class getPrimaryInterface() {
        return (loginConfigClass == null?(loginConfigClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LoginConfig")):loginConfigClass);
    }

    /**
     * Deserializes the schema fragment once and caches it statically; each call still returns a
     * new declaration object that wraps the shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so the static initializer and the caching expressions need no try blocks.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Fills the enclosing instance. State 0 waits for the login-config start, and state 1 looks
     * for the id among the pushed attributes. States 2 and 3 handle the id when it arrives as
     * separate attribute events. States 4, 5 and 6 accept optional auth-method, realm-name and
     * form-login-config, state 7 waits for the login-config end, and state 8 hands every further
     * event to the parent.
     */
    public class Unmarshaller
        extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
            super(context, "---------");
        }

        /**
         * Lets a caller start partway through the element by choosing the state after the normal
         * constructor runs.
         */
        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object being filled is the enclosing LoginConfigImpl, not the handler itself.
         */
        public java.lang.Object owner() {
            return LoginConfigImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            // Each case either consumes the event and returns, or moves to a later state and
            // continues so the same event is tried again; a break passes it to the base class.
            // Example: with no id attribute and a realm-name child, state 1 goes to 4, 4 fails the
            // auth-method test and goes to 5, and 5 spawns the realm-name handler, which resumes
            // this one in state 6.
            while (true) {
                switch (state) {
                    case  0 :
                        // The == tests compare references, so they match only when the caller
                        // passes the same String instances as these literals.
                        if (("login-config" == ___local)&&("" == ___uri)) {
                            // Saves the element's attributes in the context so later states can
                            // look up the id after this call has returned.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        // A found attribute is consumed and its value stored through eatText0;
                        // with or without it the machine moves on to the children at state 4.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        if (("auth-method" == ___local)&&("" == ___uri)) {
                            // The child handler is given 5 as the state to resume in here when
                            // auth-method ends, so a following auth-method element is not matched
                            // again.
                            _AuthMethod = ((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.AuthMethodImpl) spawnChildFromEnterElement((authMethodImplClass == null?(authMethodImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.AuthMethodImpl")):authMethodImplClass), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // The child is optional: without a match the same event is retried against
                        // realm-name.
                        state = 5;
                        continue;
                    case  5 :
                        if (("realm-name" == ___local)&&("" == ___uri)) {
                            _RealmName = ((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RealmNameImpl) spawnChildFromEnterElement((realmNameImplClass == null?(realmNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RealmNameImpl")):realmNameImplClass), 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        if (("form-login-config" == ___local)&&("" == ___uri)) {
                            _FormLoginConfig = ((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormLoginConfigImpl) spawnChildFromEnterElement((formLoginConfigImplClass == null?(formLoginConfigImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormLoginConfigImpl")):formLoginConfigImplClass), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 7;
                        continue;
                    // Once the element has ended, events are passed back up to the parent handler.
                    case  8 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached from states with no match, such as a further element in state 7 or an
                // unexpected element in state 0.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Stores whatever addToIdTable returns as the id; on failure _Id is left unchanged and the
         * exception goes to handleParseConversionException.
         */
        private void eatText0(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Children that never appeared are skipped by walking states 1, 4, 5 and 6 to 7, where
         * only the login-config end is accepted. Example: an empty login-config goes 0 to 1 on
         * entry, then on leaving passes 1, 4, 5, 6 and 7, and the matching end pops the attributes
         * and sets 8.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        state = 5;
                        continue;
                    case  5 :
                        state = 6;
                        continue;
                    case  6 :
                        state = 7;
                        continue;
                    case  7 :
                        if (("login-config" == ___local)&&("" == ___uri)) {
                            // Balances the pushAttributes call made on entry in state 0.
                            context.popAttributes();
                            state = 8;
                            return ;
                        }
                        break;
                    case  8 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles an id delivered as attribute events rather than with the start element: a match
         * in state 1 moves to 2 so the next text is taken as the value, and any other attribute
         * advances through the child states to 7.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  1 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        state = 5;
                        continue;
                    case  5 :
                        state = 6;
                        continue;
                    case  6 :
                        state = 7;
                        continue;
                    case  8 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * State 3 is reached only after handleText has consumed the attribute value; the matching
         * end moves on to the children at state 4.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  4 :
                        state = 5;
                        continue;
                    case  5 :
                        state = 6;
                        continue;
                    case  6 :
                        state = 7;
                        continue;
                    case  8 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in state 2 is the id value, and in states 1, 4, 5 and 6 the machine advances toward
         * 7. Text in states 0, 3 or 7 hits the break after the switch, which leaves the loop, so
         * it is dropped without reaching the base class.
         */
        public void handleText(java.lang.String value) throws org.xml.sax.SAXException {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                java.lang.String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        case  4 :
                            state = 5;
                            continue;
                        case  5 :
                            state = 6;
                            continue;
                        case  6 :
                            state = 7;
                            continue;
                        case  8 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
