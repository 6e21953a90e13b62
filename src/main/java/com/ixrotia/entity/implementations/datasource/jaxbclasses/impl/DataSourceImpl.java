/*
 * Binds one data-source XML element to a Java object: an id and a type attribute, plus optional
 * config-properties, entity-type-schemas and entity-type-relationship-schemas child elements,
 * always in that order. serializeAttributes and serializeBody write the object back out through
 * the runtime XMLSerializer. The inner Unmarshaller reads it as a state machine driven by
 * enter/leave element, enter/leave attribute and text events. It fills the fields directly and
 * hands each child element to its matching ...Impl handler. The int state, inherited from the base
 * handler, is shared by all five event methods, so each method must handle every state another one
 * can leave behind. Class objects for the child handlers, the primary interface and the validation
 * grammar are looked up lazily and cached in static fields.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

/**
 * Holds the values bound from one data-source element. Every field starts null, and each child
 * field stays null when the document omits that child, because all three children are optional in
 * the Unmarshaller's state walk.
 */
public class DataSourceImpl
    implements com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource, com.sun.xml.bind.JAXBObject, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject
{

    /**
     * Value of the type attribute, kept as the raw string with no conversion in either direction;
     * serializeAttributes writes it second, after id.
     */
    protected java.lang.String _Type;
    /**
     * Set by the Unmarshaller when an entity-type-schemas element is found, to the
     * EntityTypeSchemasImpl handler object spawned for it; serializeBody omits the element
     * entirely while this is null.
     */
    protected com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas _EntityTypeSchemas;
    /**
     * Set from an EntityTypeRelationshipSchemasImpl handler spawned in states 13 or 16; null means
     * no entity-type-relationship-schemas element is written.
     */
    protected com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas _EntityTypeRelationshipSchemas;
    /**
     * Set from a ConfigPropertiesImpl handler spawned when a config-property tag appears inside
     * config-properties; null means no config-properties element is written.
     */
    protected com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties _ConfigProperties;
    /**
     * Value of the id attribute, stored and written as the plain string.
     */
    protected java.lang.String _Id;
    /**
     * Public constant pointing at the JAXBVersion class of this package.
     */
    public final static java.lang.Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * Grammar shared by every DataSourceImpl instance; it is built on the first createRawValidator
     * call and reused by all later ones.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Returns the DataSource class literal directly, whereas getPrimaryInterface resolves the same
     * interface by name and caches it.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource.class;
    }
    static java.lang.Class jaxbVersionClass;
    /**
     * Lazily filled caches of Class objects resolved through loadClass. A null value means the
     * class has not been looked up yet. The first use assigns the field inside the conditional
     * expression, and later uses read the cached value.
     */
    static java.lang.Class dataSourceClass;
    static java.lang.Class configPropertiesImplClass;
    static java.lang.Class entityTypeSchemasImplClass;
    static java.lang.Class entityTypeRelationshipSchemasImplClass;

    public java.lang.String getType() {
        return _Type;
    }

    public void setType(java.lang.String value) {
        _Type = value;
    }

    public com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas getEntityTypeSchemas() {
        return _EntityTypeSchemas;
    }

    /**
     * Stores the caller's object as is, with no copy or check. serializeBody later casts it to
     * JAXBObject, so it is expected to be one of the runtime's bound objects.
     */
    public void setEntityTypeSchemas(com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas value) {
        _EntityTypeSchemas = value;
    }

    public com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas getEntityTypeRelationshipSchemas() {
        return _EntityTypeRelationshipSchemas;
    }

    public void setEntityTypeRelationshipSchemas(com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas value) {
        _EntityTypeRelationshipSchemas = value;
    }

    public com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties getConfigProperties() {
        return _ConfigProperties;
    }

    public void setConfigProperties(com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties value) {
        _ConfigProperties = value;
    }

    public java.lang.String getId() {
        return _Id;
    }

    /**
     * Null is accepted here, but serializeAttributes still starts an id attribute for it, because
     * it writes id without a null test.
     */
    public void setId(java.lang.String value) {
        _Id = value;
    }

    /**
     * Each call creates a new handler that is an inner instance of this object, so every value it
     * parses lands in this object's fields rather than in a fresh DataSourceImpl.
     */
    public com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context) {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourceImpl.Unmarshaller(context);
    }

    /**
     * Writes the three child elements in the same order the Unmarshaller accepts them:
     * config-properties, then entity-type-schemas, then entity-type-relationship-schemas. Every
     * child goes through the same fixed phases: start tag, namespace declarations (childAsURIs),
     * endNamespaceDecls, attributes (childAsAttributes), endAttributes, body (childAsBody),
     * endElement. Moving a call out of this order would place a namespace declaration after
     * attributes, or an attribute after content.
     */
    public void serializeBody(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // A null child produces no element at all, not an empty one.
        if (_ConfigProperties!= null) {
            // The element name uses the empty namespace URI, matching the "" URI that the
            // Unmarshaller compares against when reading it back.
            context.startElement("", "config-properties");
            if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                // First pass: the child declares any namespaces it needs while the start tag is
                // still open.
                context.childAsURIs(((com.sun.xml.bind.JAXBObject)_ConfigProperties), "ConfigProperties");
            } else {
                if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                    context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                    context.childAsURIs(((com.sun.xml.bind.JAXBObject)_ConfigProperties), "ConfigProperties");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            // Closes the namespace phase before the child's attributes are written.
            context.endNamespaceDecls();
            if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                // Second pass: the child contributes its own attributes to the start tag.
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_ConfigProperties), "ConfigProperties");
            } else {
                if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                    context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    context.text(javax.xml.bind.DatatypeConverter.printQName(new javax.xml.namespace.QName("", "config-properties"), context.getNamespaceContext()), null);
                    context.endAttribute();
                    context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_ConfigProperties), "ConfigProperties");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            // Closes the start tag so that the child's content can follow.
            context.endAttributes();
            if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                // Third pass: the child writes its content inside the element.
                context.childAsBody(((com.sun.xml.bind.JAXBObject)_ConfigProperties), "ConfigProperties");
            } else {
                if (_ConfigProperties instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties) {
                    context.childAsBody(((com.sun.xml.bind.JAXBObject)_ConfigProperties), "ConfigProperties");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endElement();
        }
        // Written after config-properties because the reader accepts config-properties only in
        // state 6. Once it reaches state 9, an out-of-order config-properties tag would fall
        // through to state 18 and be handed to the parent.
        if (_EntityTypeSchemas!= null) {
            context.startElement("", "entity-type-schemas");
            if (_EntityTypeSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject)_EntityTypeSchemas), "EntityTypeSchemas");
            } else {
                if (_EntityTypeSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas) {
                    context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                    context.childAsURIs(((com.sun.xml.bind.JAXBObject)_EntityTypeSchemas), "EntityTypeSchemas");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endNamespaceDecls();
            if (_EntityTypeSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_EntityTypeSchemas), "EntityTypeSchemas");
            } else {
                if (_EntityTypeSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas) {
                    context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    context.text(javax.xml.bind.DatatypeConverter.printQName(new javax.xml.namespace.QName("", "entity-type-schemas"), context.getNamespaceContext()), null);
                    context.endAttribute();
                    context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_EntityTypeSchemas), "EntityTypeSchemas");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endAttributes();
            if (_EntityTypeSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject)_EntityTypeSchemas), "EntityTypeSchemas");
            } else {
                if (_EntityTypeSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas) {
                    context.childAsBody(((com.sun.xml.bind.JAXBObject)_EntityTypeSchemas), "EntityTypeSchemas");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endElement();
        }
        // Last child. After its end tag the reader is in state 18 and returns every further event
        // to the parent handler.
        if (_EntityTypeRelationshipSchemas!= null) {
            context.startElement("", "entity-type-relationship-schemas");
            if (_EntityTypeRelationshipSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject)_EntityTypeRelationshipSchemas), "EntityTypeRelationshipSchemas");
            } else {
                if (_EntityTypeRelationshipSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas) {
                    context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                    context.childAsURIs(((com.sun.xml.bind.JAXBObject)_EntityTypeRelationshipSchemas), "EntityTypeRelationshipSchemas");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endNamespaceDecls();
            if (_EntityTypeRelationshipSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_EntityTypeRelationshipSchemas), "EntityTypeRelationshipSchemas");
            } else {
                if (_EntityTypeRelationshipSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas) {
                    context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    context.text(javax.xml.bind.DatatypeConverter.printQName(new javax.xml.namespace.QName("", "entity-type-relationship-schemas"), context.getNamespaceContext()), null);
                    context.endAttribute();
                    context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_EntityTypeRelationshipSchemas), "EntityTypeRelationshipSchemas");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endAttributes();
            if (_EntityTypeRelationshipSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject)_EntityTypeRelationshipSchemas), "EntityTypeRelationshipSchemas");
            } else {
                if (_EntityTypeRelationshipSchemas instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas) {
                    context.childAsBody(((com.sun.xml.bind.JAXBObject)_EntityTypeRelationshipSchemas), "EntityTypeRelationshipSchemas");
                } else {
                    throw new org.xml.sax.SAXException("type mismatch error");
                }
            }
            context.endElement();
        }
    }

    /**
     * Writes id and then type on the data-source start tag. Both attributes are always written,
     * whether or not the field is null. A failure while writing a value is passed, together with
     * this object and the serializer, to Util.handlePrintConversionException, and endAttribute
     * still closes the attribute when that handler returns.
     */
    public void serializeAttributes(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startAttribute("", "id");
        try {
            context.text(this._Id, "Id");
        } catch (java.lang.Exception e) {
            com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // type comes after id. On the attribute-event path the Unmarshaller accepts type only in
        // state 3, which is reached after id has passed through states 0, 1 and 2.
        context.startAttribute("", "type");
        try {
            context.text(this._Type, "Type");
        } catch (java.lang.Exception e) {
            com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * Declares no namespaces of its own: both attributes and all three child element names use the
     * empty namespace. Each child declares its own namespaces through childAsURIs in
     * serializeBody.
     */
    public void serializeURIs(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Resolves the DataSource interface by name on the first call and caches it in
     * dataSourceClass; later calls return the cached Class without another lookup.
     */
    public java.lang.Class getPrimaryInterface() {
        return (DataSourceImpl.dataSourceClass == null)?(DataSourceImpl.dataSourceClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource")):DataSourceImpl.dataSourceClass;
    }

    /**
     * The grammar is deserialized only when schemaFragment is still null and is then kept for all
     * instances. Each call still wraps it in a new REDocumentDeclaration, so callers never share a
     * validator object.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Used by every lazy Class cache in this file. Class.forName resolves the name through the
     * class loader of DataSourceImpl. A ClassNotFoundException is turned into
     * NoClassDefFoundError, which is an Error, so the unmarshalling paths that call this need no
     * checked-exception handling.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Consumes one data-source element. The state moves forward: 0 reads id, 3 reads type, 6
     * offers config-properties (inside 7, back in 8), 9 offers entity-type-schemas (10, 11), 12
     * offers entity-type-relationship-schemas (13, 17), and 18 returns every event to the parent.
     * States 1–2 and 4–5 cover the id and type attribute events. States 22–24, 19–21 and 14–16
     * cover an xsi:type attribute on the three children.
     */
    public class Unmarshaller
        extends com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Binds the handler to the shared unmarshalling context; the second argument goes to the
         * base class unchanged.
         */
        public Unmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context) {
            super(context, "-------------------------");
        }

        /**
         * Starts the handler at startState instead of the default, so parsing can resume partway
         * through a data-source element.
         */
        protected Unmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object this handler fills: the enclosing DataSourceImpl whose fields eatText1,
         * eatText2 and the spawn calls assign.
         */
        public java.lang.Object owner() {
            return com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourceImpl.this;
        }

        /**
         * Handles a start tag. The labelled do/while with fall-through lets one event move through
         * several states before it is matched, for example 0 → 3 → 6 → 9 on an entity-type-schemas
         * tag. A state that cannot use the tag breaks out of label L, and the tag then goes to
         * super.enterElement.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            java.lang.String s;
            int i;
L:
            do {
                switch (state) {
                    case  0 :
                        // id and type are pulled from the attributes the context holds for the
                        // current element, so they are read even when no separate attribute events
                        // arrive. getAttribute gives a negative index when the attribute is
                        // absent; otherwise eatAttribute returns its value.
                        i = context.getAttribute("", "id");
                        if (i >= 0) {
                            s = context.eatAttribute(i);
                            eatText1(s);
                            state = 3;
                            //fall through
                        } else {
                            // With no id available, this handler does not advance, and the start
                            // tag goes to the base class.
                            break L;
                        }
                    case  3 :
                        i = context.getAttribute("", "type");
                        if (i >= 0) {
                            s = context.eatAttribute(i);
                            eatText2(s);
                            state = 6;
                            //fall through
                        } else {
                            break L;
                        }
                    case  6 :
                        // Names are compared with ==, so this relies on ___local and ___uri being
                        // the same interned String instances as the literals. An equal but
                        // distinct String object would not match.
                        if (("config-properties" == ___local)&&("" == ___uri)) {
                            // Saves this child's attributes on the context for the duration of
                            // config-properties. leaveElement state 8 pops them again, which keeps
                            // the context's attribute stack balanced.
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return ;
                        }
                        // config-properties is optional: any other tag moves on to the next
                        // optional child without consuming the event.
                        state = 9;
                        //fall through
                    case  9 :
                        if (("entity-type-schemas" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return ;
                        }
                        // entity-type-schemas is optional as well; without it the same tag is
                        // tried against entity-type-relationship-schemas.
                        state = 12;
                        //fall through
                    case  12 :
                        if (("entity-type-relationship-schemas" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return ;
                        }
                        // None of the three children matched, so the tag belongs to whatever
                        // follows this data-source element.
                        state = 18;
                        //fall through
                    case  18 :
                        // This element is finished here. The start tag goes back to the parent
                        // handler, which continues processing it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // Inside config-properties, a config-property start tag spawns a
                    // ConfigPropertiesImpl handler that takes over the events, with 8 as the state
                    // to resume in. Its result becomes _ConfigProperties.
                    case  7 :
                        if (("config-property" == ___local)&&("" == ___uri)) {
                            {
                                _ConfigProperties = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl) spawnChildFromEnterElement((((configPropertiesImplClass == null)?(configPropertiesImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl")):configPropertiesImplClass)), 8, ___uri, ___local, ___qname, __atts));
                            }
                            return ;
                        }
                        // An xsi:type attribute on config-properties is consumed, and the same
                        // start tag is re-sent to context.getCurrentHandler(), so whichever
                        // handler is current after that attribute has been processed receives the
                        // tag.
                        i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (i >= 0) {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break L;
                    // Reached after an xsi:type attribute on config-properties has passed through
                    // states 22 and 23. Only a config-property tag is accepted here; anything else
                    // goes to the base class.
                    case  24 :
                        if (("config-property" == ___local)&&("" == ___uri)) {
                            {
                                _ConfigProperties = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl) spawnChildFromEnterElement((((configPropertiesImplClass == null)?(configPropertiesImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl")):configPropertiesImplClass)), 8, ___uri, ___local, ___qname, __atts));
                            }
                            return ;
                        }
                        break L;
                    // Same pattern as state 7, for entity-type-schemas: an entity-type-schema tag
                    // spawns an EntityTypeSchemasImpl handler that resumes this one in state 11.
                    case  10 :
                        if (("entity-type-schema" == ___local)&&("" == ___uri)) {
                            {
                                _EntityTypeSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeSchemasImpl) spawnChildFromEnterElement((((entityTypeSchemasImplClass == null)?(entityTypeSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeSchemasImpl")):entityTypeSchemasImplClass)), 11, ___uri, ___local, ___qname, __atts));
                            }
                            return ;
                        }
                        i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (i >= 0) {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break L;
                    // Reached after xsi:type on entity-type-schemas (states 19–20). Only
                    // entity-type-schema is accepted here.
                    case  21 :
                        if (("entity-type-schema" == ___local)&&("" == ___uri)) {
                            {
                                _EntityTypeSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeSchemasImpl) spawnChildFromEnterElement((((entityTypeSchemasImplClass == null)?(entityTypeSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeSchemasImpl")):entityTypeSchemasImplClass)), 11, ___uri, ___local, ___qname, __atts));
                            }
                            return ;
                        }
                        break L;
                    // The same pattern for entity-type-relationship-schemas, except that an
                    // unmatched tag is not rejected. The fallback below spawns the child handler
                    // anyway, so the EntityTypeRelationshipSchemasImpl handler decides which tags
                    // are allowed.
                    case  13 :
                        if (("entity-type-relationship-schema" == ___local)&&("" == ___uri)) {
                            {
                                _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromEnterElement((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname, __atts));
                            }
                            return ;
                        }
                        i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (i >= 0) {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // Fallback for any other tag: it goes to a new child handler, which
                        // resumes this one in state 17.
                        _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromEnterElement((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname, __atts));
                        return ;
                    // Reached after xsi:type on entity-type-relationship-schemas. Every start tag
                    // here is passed to a child handler, whether or not it matches.
                    case  16 :
                        if (("entity-type-relationship-schema" == ___local)&&("" == ___uri)) {
                            {
                                _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromEnterElement((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname, __atts));
                            }
                            return ;
                        }
                        _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromEnterElement((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname, __atts));
                        return ;
                    // States that expect no start tag, such as 1 inside the id attribute, 8 before
                    // the end of config-properties, or 17 before the end of
                    // entity-type-relationship-schemas, go to the base class.
                    default:
                        break L;
                }
            } while (true);
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the id value exactly as received. It is used by both the pushed-attribute path
         * (state 0) and the attribute-event path (state 1). Any exception is passed to
         * handleParseConversionException rather than thrown directly.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Id = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the type value as received, from state 3 or state 4. Failures go to
         * handleParseConversionException, as for id.
         */
        private void eatText2(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Type = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Handles an end tag. The first cases mirror enterElement. For example, with <data-source
         * id="a" type="b"/>, state 0 eats id, 3 eats type, 6, 9 and 12 fall through to 18, and the
         * end tag goes to the parent with all three children left null.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            java.lang.String s;
            int i;
L:
            do {
                switch (state) {
                    case  0 :
                        i = context.getAttribute("", "id");
                        if (i >= 0) {
                            s = context.eatAttribute(i);
                            eatText1(s);
                            state = 3;
                            //fall through
                        } else {
                            break L;
                        }
                    case  3 :
                        i = context.getAttribute("", "type");
                        if (i >= 0) {
                            s = context.eatAttribute(i);
                            eatText2(s);
                            state = 6;
                            //fall through
                        } else {
                            break L;
                        }
                    case  6 :
                        state = 9;
                        //fall through
                    case  9 :
                        state = 12;
                        //fall through
                    case  12 :
                        state = 18;
                        //fall through
                    case  18 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // An end tag while still in state 7, meaning config-properties had no
                    // config-property child, is handled only through xsi:type re-dispatch.
                    // Otherwise it falls to the base class.
                    case  7 :
                        i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (i >= 0) {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break L;
                    // The end of config-properties after its child handler returned. popAttributes
                    // undoes the push made in enterElement state 6, and state 9 then offers
                    // entity-type-schemas.
                    case  8 :
                        if (("config-properties" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break L;
                    // Same rule as state 7: an end tag directly after the entity-type-schemas
                    // start tag is only re-dispatched when an xsi:type attribute is present.
                    case  10 :
                        i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (i >= 0) {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break L;
                    // Closes entity-type-schemas, pops its attributes and moves on to the
                    // relationship-schemas option in state 12.
                    case  11 :
                        if (("entity-type-schemas" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break L;
                    // Unlike states 7 and 10, an end tag straight after the
                    // entity-type-relationship-schemas start tag still goes to a new child
                    // handler. That handler is created even for an element with no content, and
                    // the handler returns here in state 17.
                    case  13 :
                        i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (i >= 0) {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromLeaveElement((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname));
                        return ;
                    case  16 :
                        _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromLeaveElement((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname));
                        return ;
                    // Closes entity-type-relationship-schemas and pops its attributes. From state
                    // 18 on, every later event is returned to the parent.
                    case  17 :
                        if (("entity-type-relationship-schemas" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 18;
                            return ;
                        }
                        break L;
                    default:
                        break L;
                }
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attribute-start events, which arrive when attributes are delivered one at a
         * time. id is accepted only in state 0 and type only in state 3, so the order is fixed.
         * Example: the id event moves 0 → 1, handleText stores its value and moves 1 → 2, and
         * leaveAttribute moves 2 → 3. A type event in state 0 goes to the base class.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
L:
            do {
                switch (state) {
                    case  0 :
                        if (("id" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        } else {
                            break L;
                        }
                    case  3 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break L;
                    case  6 :
                        state = 9;
                        //fall through
                    case  9 :
                        state = 12;
                        //fall through
                    case  12 :
                        state = 18;
                        //fall through
                    case  18 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  7 :
                        // xsi:type on config-properties moves to 22. The attribute's value is
                        // never stored: handleText only moves 22 to 23.
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 22;
                            return ;
                        }
                        break L;
                    case  10 :
                        // xsi:type on entity-type-schemas starts the 19 → 20 → 21 sequence, whose
                        // value is also discarded.
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 19;
                            return ;
                        }
                        break L;
                    case  13 :
                        // xsi:type on entity-type-relationship-schemas starts 14 → 15 → 16. Any
                        // other attribute here is passed to a new child handler and does not fall
                        // through to the next case.
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 14;
                            return ;
                        } else {
                            _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromEnterAttribute((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname));
                            return ;
                        }
                    // After xsi:type on entity-type-relationship-schemas, every attribute goes to
                    // the child handler, which resumes this one in state 17.
                    case  16 :
                        _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromEnterAttribute((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname));
                        return ;
                    default:
                        break L;
                }
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Handles attribute-end events: 2 → 3 after id, 5 → 6 after type, and 15 → 16, 20 → 21 and
         * 23 → 24 after xsi:type on the three children. Cases 0 and 3 again read any pushed id and
         * type first, so an end event arriving before either value has been read still fills them.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            java.lang.String s;
            int i;
L:
            do {
                switch (state) {
                    case  0 :
                        i = context.getAttribute("", "id");
                        if (i >= 0) {
                            s = context.eatAttribute(i);
                            eatText1(s);
                            state = 3;
                            //fall through
                        } else {
                            break L;
                        }
                    case  3 :
                        i = context.getAttribute("", "type");
                        if (i >= 0) {
                            s = context.eatAttribute(i);
                            eatText2(s);
                            state = 6;
                            //fall through
                        } else {
                            break L;
                        }
                    case  6 :
                        state = 9;
                        //fall through
                    case  9 :
                        state = 12;
                        //fall through
                    case  12 :
                        state = 18;
                        //fall through
                    case  18 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    // Only the end of the id attribute itself matches. An end event for a
                    // different name goes to the base class and leaves the state at 2.
                    case  2 :
                        if (("id" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break L;
                    // Only the end of the type attribute matches. After it, state 6 offers the
                    // first optional child.
                    case  5 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break L;
                    case  7 :
                        i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (i >= 0) {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break L;
                    case  10 :
                        i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (i >= 0) {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break L;
                    // As in enterAttribute, the end event goes to a new child handler when no
                    // xsi:type attribute is pending.
                    case  13 :
                        i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (i >= 0) {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromLeaveAttribute((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname));
                        return ;
                    // End of xsi:type on entity-type-relationship-schemas. From state 16 on, every
                    // event is passed to a child handler.
                    case  15 :
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 16;
                            return ;
                        }
                        break L;
                    case  16 :
                        _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromLeaveAttribute((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, ___uri, ___local, ___qname));
                        return ;
                    // End of xsi:type on entity-type-schemas. State 21 then accepts only an
                    // entity-type-schema tag.
                    case  20 :
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 21;
                            return ;
                        }
                        break L;
                    // End of xsi:type on config-properties. State 24 then accepts only a
                    // config-property tag.
                    case  23 :
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 24;
                            return ;
                        }
                        break L;
                    default:
                        break L;
                }
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Handles character data. States 1 and 4 store the id and type values. States 14, 19 and
         * 22 only step past an xsi:type value without keeping it. Text where none is expected is
         * dropped without error: in state 0 with no pending id, in states 7 or 10 without
         * xsi:type, and in the default case, such as text between children in state 8 or 11.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            java.lang.String s;
            int i;
            try {
L:
                do {
                    switch (state) {
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return ;
                        case  14 :
                            state = 15;
                            return ;
                        case  19 :
                            state = 20;
                            return ;
                        case  22 :
                            state = 23;
                            return ;
                        case  0 :
                            i = context.getAttribute("", "id");
                            if (i >= 0) {
                                s = context.eatAttribute(i);
                                eatText1(s);
                                state = 3;
                                //fall through
                            } else {
                                // With no id available, the text is ignored and the state stays at
                                // 0.
                                return ;
                            }
                        case  3 :
                            i = context.getAttribute("", "type");
                            if (i >= 0) {
                                s = context.eatAttribute(i);
                                eatText2(s);
                                state = 6;
                                //fall through
                            } else {
                                return ;
                            }
                        case  6 :
                            state = 9;
                            //fall through
                        case  9 :
                            state = 12;
                            //fall through
                        case  12 :
                            state = 18;
                            //fall through
                        case  18 :
                            // Text after the last child belongs to the parent, which receives it
                            // unchanged.
                            revertToParentFromText(value);
                            return ;
                        case  7 :
                            i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                            if (i >= 0) {
                                context.consumeAttribute(i);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            // Without xsi:type, text inside config-properties is dropped rather
                            // than rejected; the same happens in state 10 below.
                            return ;
                        case  10 :
                            i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                            if (i >= 0) {
                                context.consumeAttribute(i);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  13 :
                            i = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                            if (i >= 0) {
                                context.consumeAttribute(i);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            // Inside entity-type-relationship-schemas, text goes to a new child
                            // handler, as start tags and attributes do in this state.
                            _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromText((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, value));
                            return ;
                        case  16 :
                            _EntityTypeRelationshipSchemas = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl) spawnChildFromText((((entityTypeRelationshipSchemasImplClass == null)?(entityTypeRelationshipSchemasImplClass = DataSourceImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl")):entityTypeRelationshipSchemasImplClass)), 17, value));
                            return ;
                        default:
                            break L;
                    }
                } while (true);
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException from any step above is reported with the offending text
                // through handleUnexpectedTextException instead of escaping from the event method.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
