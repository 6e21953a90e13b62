/*
 * Holds a list of foreign-key entries and converts it to and from XML. Reading goes through the
 * inner Unmarshaller, a state machine driven by SAX-style events. For each foreign-key element, a
 * property-id attribute makes it spawn a ForeignKeyImpl child handler and append that child to the
 * shared list. Writing goes through serializeBody, which emits one foreign-key element per entry
 * and has each entry write its namespaces, attributes and body in that order. The same list backs
 * getForeignKey, so entries a caller adds are what gets written.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

public class ForeignKeysImpl implements com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKeys, com.sun.xml.bind.JAXBObject, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject
{

    /**
     * Backing list for every entry. It is created empty in the constructor and never replaced. The
     * unmarshaller appends ForeignKeyImpl objects to it, and the serializers read it by index.
     */
    protected com.sun.xml.bind.util.ListImpl _ForeignKey;
    /**
     * Holds the Class object of this package's JAXBVersion, not the version string itself.
     */
    public final static Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);

    public ForeignKeysImpl() {
        super();
        // Starting with an empty list means getForeignKey never returns null, and a fresh object
        // serializes to no foreign-key elements at all.
        _ForeignKey = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    }

    private final static Class  PRIMARY_INTERFACE_CLASS() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKeys.class);
    }

    /**
     * Returns the live list, not a copy, so a caller's additions and removals change what
     * serializeBody writes. Every entry must implement ForeignKey or serialization throws.
     */
    public java.util.List getForeignKey() {
        return _ForeignKey;
    }

    /**
     * Each call makes a fresh handler bound to this instance, so parsed entries land in this
     * object's list.
     */
    public com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context) {
        return new ForeignKeysImpl.Unmarshaller(context);
    }

    /**
     * Writes one foreign-key element in the empty namespace per entry; an empty list writes
     * nothing. Per entry the serializer receives: start tag, the child's namespace declarations,
     * endNamespaceDecls, the child's attributes, endAttributes, the child's body, then the end
     * tag.
     */
    public void serializeBody(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Only the body step advances idx1; the namespace and attribute passes work on copies, so
        // all three passes see the same entry. Example with two entries: pass one uses index 0
        // three times, idx1 becomes 1, pass two uses 1, idx1 becomes 2, which equals len1, so the
        // loop returns.
        int idx1 = 0;
        // The size is read once, so the list must not change while it is being serialized.
        int len1 = _ForeignKey.size();
        do {
            if (idx1 == len1) {
                return ;
            }
            context.startElement("", "foreign-key");
            // A copy of idx1 whose increment is thrown away, so the attribute and body passes
            // still start at this entry.
            int idx_1 = idx1;
            if (_ForeignKey.get(idx_1) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _ForeignKey.get(idx_1 ++)), "ForeignKey");
            } else {
                if (_ForeignKey.get(idx_1) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                    context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                    context.childAsURIs(((com.sun.xml.bind.JAXBObject) _ForeignKey.get(idx_1 ++)), "ForeignKey");
                } else {
                    // Reached for any entry that is not a ForeignKey, including null, since
                    // instanceof is false for null.
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endNamespaceDecls();
            // Another throwaway copy, so childAsAttributes works on the same entry as childAsURIs
            // did.
            int idx_2 = idx1;
            if (_ForeignKey.get(idx_2) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _ForeignKey.get(idx_2 ++)), "ForeignKey");
            } else {
                if (_ForeignKey.get(idx_2) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                    context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    context.text(javax.xml.bind.DatatypeConverter.printQName(new javax.xml.namespace.QName("", "foreign-key"), context.getNamespaceContext()), null);
                    context.endAttribute();
                    context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _ForeignKey.get(idx_2 ++)), "ForeignKey");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endAttributes();
            if (_ForeignKey.get(idx1) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                // The only increment that survives the iteration, moving the loop to the next
                // entry.
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _ForeignKey.get(idx1 ++)), "ForeignKey");
            } else {
                if (_ForeignKey.get(idx1) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                    context.childAsBody(((com.sun.xml.bind.JAXBObject) _ForeignKey.get(idx1 ++)), "ForeignKey");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endElement();
        } while (true);
    }

    /**
     * The container has no attributes of its own, so nothing is written here. The loop only walks
     * the list and throws a SAXException at the first entry that is not a ForeignKey.
     */
    public void serializeAttributes(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx1 = 0;
        int len1 = _ForeignKey.size();
        do {
            if (idx1 == len1) {
                return ;
            }
            if (_ForeignKey.get(idx1) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                ++ idx1;
            } else {
                if (_ForeignKey.get(idx1) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                    ++ idx1;
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
        } while (true);
    }

    /**
     * Declares no namespaces; like serializeAttributes it only checks each entry's type and
     * returns at once for an empty list.
     */
    public void serializeURIs(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx1 = 0;
        int len1 = _ForeignKey.size();
        do {
            if (idx1 == len1) {
                return ;
            }
            if (_ForeignKey.get(idx1) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                ++ idx1;
            } else {
                if (_ForeignKey.get(idx1) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey) {
                    ++ idx1;
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
        } while (true);
    }

    /**
     * Reports the ForeignKeys interface as the bound type rather than this implementation class.
     */
    public Class getPrimaryInterface() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKeys.class);
    }

    /**
     * The grammar is deserialized once and cached in the static schemaFragment for later calls.
     * Each call still wraps it in a new REDocumentDeclaration, so callers get a separate
     * declaration every time.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                ""
            );
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the same
     * message, so the call can sit inside an expression with no try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // lazily resolved class used to spawn child unmarshallers
    static private Class foreignKeyImplClass;

    /**
     * Parse position lives in the inherited state field. States 0 and 3 expect a foreign-key start
     * tag, and 1 is inside one with its attributes pushed. States 4 and 5 are inside an xsi:type
     * attribute, and 6 follows it while still waiting for property-id. State 2 is where control
     * comes back after the spawned child. Example: <foreign-key property-id=...> moves 0 to 1,
     * property-id spawns a child, the child returns at 2, and the end tag pops attributes and
     * moves to 3.
     */
    public class Unmarshaller
        extends com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Runs the normal constructor first, then overrides state so parsing resumes at
         * startState.
         */
        protected Unmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing object whose list receives the parsed entries.
         */
        public java.lang.Object owner() {
            return ForeignKeysImpl.this;
        }

        /**
         * In states 1 and 6, a pending property-id attribute is checked first, then (in state 1
         * only) xsi:type. The matched attribute is consumed before the element event is passed to
         * the context's current handler. Cases that match nothing fall through to the base class.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            switch (state) {
                case  3 :
                    // Matching uses ==, which compares references, so these tests succeed only
                    // when the parser supplies interned names equal to the literals. A foreign-key
                    // start tag here begins the next entry.
                    if ((("foreign-key" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    } else {
                        // Any other element after a finished entry ends the list and hands control
                        // back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                case  0 :
                    if ((("foreign-key" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "property-id");
                    if ((attIdx >= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if ((attIdx >= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  6 :
                    attIdx = context.getAttribute("", "property-id");
                    if ((attIdx >= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                // State 2 is set when the spawned ForeignKeyImpl handler returns. Popping here
                // balances the push made at the start tag, and state 3 then allows another entry
                // or the end of the list.
                case  2 :
                    if ((("foreign-key" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "property-id");
                    if ((attIdx >= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if ((attIdx >= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  6 :
                    attIdx = context.getAttribute("", "property-id");
                    if ((attIdx >= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    if ((("property-id" == ___local)&&("" == ___uri))) {
                        // Resolves ForeignKeyImpl into foreignKeyImplClass on first use, spawns a
                        // child handler for it and appends the child object at once. The 2 is the
                        // state this handler resumes in when the child finishes.
                        _ForeignKey.add(((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeyImpl) spawnChildFromEnterAttribute((((foreignKeyImplClass == null)?(foreignKeyImplClass = classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeyImpl")):foreignKeyImplClass)), 2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    // The xsi:type attribute is accepted but its value is not kept. States 4, 5
                    // and 6 only step over it, and afterwards only property-id is accepted.
                    if ((("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri))) {
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    if ((("property-id" == ___local)&&("" == ___uri))) {
                        // The same spawn as in state 1, reached after xsi:type has been stepped
                        // over.
                        _ForeignKey.add(((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeyImpl) spawnChildFromEnterAttribute((((foreignKeyImplClass == null)?(foreignKeyImplClass = classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeyImpl")):foreignKeyImplClass)), 2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  5 :
                    // End of the xsi:type attribute; from state 6 only a property-id attribute is
                    // accepted.
                    if ((("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri))) {
                        state = 6;
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "property-id");
                    if ((attIdx >= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if ((attIdx >= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  6 :
                    attIdx = context.getAttribute("", "property-id");
                    if ((attIdx >= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                int attIdx;
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    // The xsi:type text value is discarded; only the state moves on.
                    case  4 :
                        state = 5;
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "property-id");
                        if ((attIdx >= 0)) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if ((attIdx >= 0)) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                    case  6 :
                        attIdx = context.getAttribute("", "property-id");
                        if ((attIdx >= 0)) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                }
            } catch (RuntimeException e) {
                // Any RuntimeException while handling text is passed to
                // handleUnexpectedTextException together with the offending value.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
