/*
 * Maps an entity-type schema between XML and objects, holding an entity-type-id attribute and an
 * optional config-properties child. The serialize methods write the object out through an
 * XMLSerializer, while the inner Unmarshaller reads SAX-style events and stores values straight
 * into the enclosing instance's fields. Reading is driven by an integer state that every event
 * method shares: 0 reads the id attribute, 3 looks for config-properties, 4 and 9 hand each
 * config-property to a child ConfigPropertiesImpl that resumes at state 5, and 6 gives control
 * back to the parent handler. createRawValidator supplies a grammar-based validator that is built
 * once and kept in a static field.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

public class EntityTypeSchemaImpl implements com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchema, com.sun.xml.bind.JAXBObject, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject
{

    /**
     * Stays null when the XML has no config-properties element, and serializeBody then writes
     * nothing.
     */
    protected com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties _ConfigProperties;
    /**
     * Filled from the entity-type-id attribute on reading, and written back by
     * serializeAttributes.
     */
    protected java.lang.String _EntityTypeId;
    public static final java.lang.Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * Built on the first call to createRawValidator and then reused by every instance of this
     * class.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    static private final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchema.class;
    }

    public com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties getConfigProperties() {
        return _ConfigProperties;
    }

    public void setConfigProperties(com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties value) {
        _ConfigProperties = value;
    }

    public java.lang.String getEntityTypeId() {
        return _EntityTypeId;
    }

    public void setEntityTypeId(java.lang.String value) {
        _EntityTypeId = value;
    }

    /**
     * Each call returns a new handler whose state starts at the base class default, and that
     * handler writes into this instance.
     */
    public com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context) {
        return new EntityTypeSchemaImpl.Unmarshaller(context);
    }

    public void serializeBody(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // When the child is null the method returns with no output at all, so the element is
        // simply omitted.
        if (_ConfigProperties!= null) {
            // The calls that follow keep a fixed order: start element, the child's namespace URIs,
            // endNamespaceDecls, the child's attributes, endAttributes, the child's body, then
            // endElement.
            context.startElement("", "config-properties");
            // The declared type of the field makes this test pass for any non-null value, so the
            // nested else branch with its xsi namespace declaration does not run here.
            if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _ConfigProperties), "ConfigProperties");
            } else {
                if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                    context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                    context.childAsURIs(((com.sun.xml.bind.JAXBObject) _ConfigProperties), "ConfigProperties");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            // Closes namespace declarations for the element, which must happen before any
            // attribute is written.
            context.endNamespaceDecls();
            // Again true for any non-null child, so the xsi:type attribute in the else branch is
            // not written on this path.
            if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _ConfigProperties), "ConfigProperties");
            } else {
                if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                    context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    context.text(javax.xml.bind.DatatypeConverter.printQName(new javax.xml.namespace.QName("", "config-properties"), context.getNamespaceContext()), null);
                    context.endAttribute();
                    context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _ConfigProperties), "ConfigProperties");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            // Attributes are closed before the child writes its body content.
            context.endAttributes();
            if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _ConfigProperties), "ConfigProperties");
            } else {
                if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                    context.childAsBody(((com.sun.xml.bind.JAXBObject) _ConfigProperties), "ConfigProperties");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endElement();
        }
    }

    /**
     * Writes entity-type-id every time, even when the field holds null.
     */
    public void serializeAttributes(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startAttribute("", "entity-type-id");
        // Any exception thrown while printing the value is passed to
        // Util.handlePrintConversionException instead of leaving the method directly.
        try {
            context.text(_EntityTypeId, "EntityTypeId");
        } catch (java.lang.Exception e) {
            com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * Writes no namespace URIs, since this type's attribute and element use the empty namespace.
     */
    public void serializeURIs(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchema.class;
    }

    /**
     * Creates a new REDocumentDeclaration on each call but shares one cached grammar between
     * calls.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Inner class, so every handler is tied to the EntityTypeSchemaImpl that created it and writes
     * its results into that object's fields.
     */
    public class Unmarshaller
        extends com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller start a handler part-way through the state machine, for example at 3 to
         * skip the id attribute.
         */
        protected Unmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing object that this handler is filling.
         */
        public java.lang.Object owner() {
            return EntityTypeSchemaImpl.this;
        }

        /**
         * Each case either consumes the event and returns, moves to another state and loops again
         * with the same event, or breaks out to the base class handler.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            // The loop lets a state change be followed at once, so one event can pass through
            // several states; for example 0 eats the id, becomes 3, and 3 then checks this same
            // element.
            attrLoop: do {
                switch (state) {
                    case  0:
                        // In state 0 the id can come from the attribute set stored in the context
                        // rather than from attribute events; eating it here means it is read only
                        // once.
                        attIdx = context.getAttribute("", "entity-type-id");
                        if (attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue attrLoop;
                        }
                        break;
                    case  3:
                        // Pushing the attributes keeps them on the context until the matching
                        // leaveElement in state 5 pops them.
                        if (("config-properties" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        // Any other element means config-properties is absent, so the handler
                        // moves to 6 and passes the element up to its parent.
                        state = 6;
                        continue attrLoop;
                    case  4:
                        if (("config-property" == ___local)&&("" == ___uri)) {
                            // The child handler reads the config-property elements and returns
                            // control at state 5, and the object it builds is stored in
                            // _ConfigProperties.
                            EntityTypeSchemaImpl.this._ConfigProperties = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl) spawnChildFromEnterElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // When xsi:type is present it is consumed, and the same event is sent
                        // again to whatever handler the context now holds.
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    // Reading of this object has ended, so control and the event both go back to
                    // the parent handler.
                    case  6:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // Reached after an xsi:type attribute has been read through states 7, 8 and 9,
                    // and it creates the child in the same way as state 4.
                    case  9:
                        if (("config-property" == ___local)&&("" == ___uri)) {
                            EntityTypeSchemaImpl.this._ConfigProperties = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl) spawnChildFromEnterElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                }
                // Events that no state accepts end up in the base class handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            } while(true);
        }

        /**
         * Stores the attribute text unchanged, so a conversion error cannot happen here, though
         * any exception would still go to handleParseConversionException.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                EntityTypeSchemaImpl.this._EntityTypeId = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Follows the same pattern as enterElement; for example, when the outer element closes in
         * state 3, the handler moves to 6 and reverts to the parent.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            attrLoop:
            do {
                switch (state) {
                    case  0:
                        attIdx = context.getAttribute("", "entity-type-id");
                        if (attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue attrLoop;
                        }
                        break;
                    // Reaching the end of the element in state 3 means config-properties was not
                    // present.
                    case  3:
                        state = 6;
                        continue attrLoop;
                    case  4:
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  5:
                        // Matches the closing config-properties tag once the child handler has
                        // returned, and pops the attributes pushed in state 3.
                        if (("config-properties" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            } while (true);
        }

        /**
         * Attribute events move through 0, then 1, 2 and 3 for entity-type-id, and through 4, then
         * 7, 8 and 9 for xsi:type.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            attrLoop: do {
                switch (state) {
                    case  0:
                        // Moves to state 1 so that handleText stores the next text as the id.
                        if (("entity-type-id" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        break;
                    case  3:
                        state = 6;
                        continue attrLoop;
                    case  4:
                        // Moves to 7 so that handleText steps past the type value.
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        break;
                    case  6:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            } while (true);
        }

        /**
         * Closes the attribute that enterAttribute opened: state 2 becomes 3 for the id, and 8
         * becomes 9 for xsi:type.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            attrLoop: do {
                switch (state) {
                    case  0:
                        attIdx = context.getAttribute("", "entity-type-id");
                        if (attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue attrLoop;
                        }
                        break;
                    case  2:
                        if (("entity-type-id" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3:
                        state = 6;
                        continue attrLoop;
                    case  4:
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  8:
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            } while (true);
        }

        /**
         * Text that no state accepts is dropped without notice, because the loop breaks without
         * calling the base class.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                int attIdx;
                attrLoop:
                do {
                    switch (state) {
                        case  0:
                            attIdx = context.getAttribute("", "entity-type-id");
                            if (attIdx >= 0) {
                                java.lang.String v = context.eatAttribute(attIdx);
                                eatText1(v);
                                state = 3;
                                continue attrLoop;
                            }
                            break;
                        // State 1 is set only by enterAttribute for entity-type-id, so this text
                        // is the id value.
                        case  1:
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3:
                            state = 6;
                            continue attrLoop;
                        case  4:
                            attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            break;
                        case  6:
                            revertToParentFromText(value);
                            return ;
                        // The xsi:type text is not stored; the state only moves on to 8.
                        case  7:
                            state = 8;
                            return ;
                    }
                    break;
                } while(true);
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
