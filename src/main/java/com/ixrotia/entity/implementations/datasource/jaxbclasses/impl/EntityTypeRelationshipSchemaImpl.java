/*
 * Binds an entity-type relationship element to Java and back: two string attributes,
 * child-entity-type-id and parent-entity-type-id, plus an optional config-properties wrapper
 * around a single config-property child. The getters and setters share three fields with
 * serializeAttributes and serializeBody, which write them out, and with the inner Unmarshaller,
 * which fills them from SAX-style events by way of an integer state machine. The unmarshaller
 * expects the child id first, then the parent id, then the optional wrapper. serializeAttributes
 * writes the attributes in that same order. Class lookups are resolved lazily and cached in static
 * fields that every instance shares.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.xml.bind.JAXBObject;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the relationship interface and the runtime contracts for unmarshalling, serialization
 * and validation, so the framework can drive one object through all three.
 */
public class EntityTypeRelationshipSchemaImpl implements EntityTypeRelationshipSchema, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Holds the nested configuration, or null when the element had no config-properties child;
     * null makes serializeBody write nothing.
     */
    protected ConfigProperties _ConfigProperties;
    /**
     * Raw text of the child-entity-type-id attribute, stored without conversion by eatText1.
     */
    protected String _ChildEntityTypeId;
    /**
     * Raw text of the parent-entity-type-id attribute, stored without conversion by eatText2.
     */
    protected String _ParentEntityTypeId;
    /**
     * Set once in the static initializer to the JAXBVersion class of this package.
     */
    public final static Class version;
    /**
     * Schema grammar built on the first createRawValidator call and then reused by every later
     * validator of this class.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Cache fields for Class lookups, each filled on first use through classForName and kept for
     * the life of the class.
     */
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class entityTypeRelationshipSchemaClass;
    static java.lang.Class configPropertiesImplClass;
    /**
     * Resolves the relationship interface through the same cache field that getPrimaryInterface
     * uses, so whichever runs first does the lookup.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        if (entityTypeRelationshipSchemaClass == null) {
            entityTypeRelationshipSchemaClass = classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchema");
        }
        return entityTypeRelationshipSchemaClass;
    }

    public com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties getConfigProperties() {
        return _ConfigProperties;
    }

    public void setConfigProperties(com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties value) {
        _ConfigProperties = value;
    }

    public java.lang.String getChildEntityTypeId() {
        return _ChildEntityTypeId;
    }

    public void setChildEntityTypeId(java.lang.String value) {
        _ChildEntityTypeId = value;
    }

    public java.lang.String getParentEntityTypeId() {
        return _ParentEntityTypeId;
    }

    public void setParentEntityTypeId(java.lang.String value) {
        _ParentEntityTypeId = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so the parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new EntityTypeRelationshipSchemaImpl.Unmarshaller(context);
    }

    /**
     * Writes the element content only; the attributes are written separately by
     * serializeAttributes.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // With no configuration set, the element gets no body at all, and the unmarshaller accepts
        // that by moving from state 6 straight to 12.
        if (_ConfigProperties != null) {
            // Opens the config-properties wrapper in no namespace, the same name and empty URI
            // that the unmarshaller matches in state 6.
            context.startElement("", "config-properties");
            // The child is written in three passes, namespaces then attributes then body, and each
            // pass is closed before the next one opens.
            if ((_ConfigProperties)instanceof ConfigProperties) {
                context.childAsURIs(((JAXBObject)(_ConfigProperties)), "ConfigProperties");
            } else {
                if (!(_ConfigProperties instanceof ConfigProperties)) {
                    throw new SAXException("type mismatch error");
                }
                context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                context.childAsURIs(((JAXBObject)(_ConfigProperties)), "ConfigProperties");
            }
            // Ends the namespace-declaration phase; anything the child needs had to be declared by
            // childAsURIs above.
            context.endNamespaceDecls();
            if ((_ConfigProperties)instanceof ConfigProperties) {
                context.childAsAttributes(((JAXBObject)(_ConfigProperties)), "ConfigProperties");
            } else {
                if (!(_ConfigProperties instanceof ConfigProperties)) {
                    throw new SAXException("type mismatch error");
                }
                context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                context.text(DatatypeConverter.printQName(new QName("", "config-properties"), context.getNamespaceContext()), null);
                context.endAttribute();
                context.childAsAttributes(((JAXBObject)(_ConfigProperties)), "ConfigProperties");
            }
            // Ends the attribute phase for config-properties, so the child can then write its body
            // elements.
            context.endAttributes();
            if ((_ConfigProperties)instanceof ConfigProperties) {
                context.childAsBody(((JAXBObject)(_ConfigProperties)), "ConfigProperties");
            } else {
                if (!(_ConfigProperties instanceof ConfigProperties)) {
                    throw new SAXException("type mismatch error");
                }
                context.childAsBody(((JAXBObject)(_ConfigProperties)), "ConfigProperties");
            }
            // Closes config-properties; its closing tag is what the unmarshaller waits for in
            // state 11.
            context.endElement();
        }
    }

    /**
     * Writes both attributes on every call, child id before parent id, which is the order the
     * unmarshaller reads them in.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        context.startAttribute("", "child-entity-type-id");
        // Any exception thrown while writing the value goes to Util.handlePrintConversionException
        // instead of propagating directly.
        try {
            context.text(_ChildEntityTypeId, "ChildEntityTypeId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "parent-entity-type-id");
        try {
            context.text(_ParentEntityTypeId, "ParentEntityTypeId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * Left empty because both attributes written here are in no namespace, so this object has no
     * URIs to declare.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Lazily resolves the relationship interface and caches it in the shared static field.
     */
    public java.lang.Class getPrimaryInterface() {
        if (entityTypeRelationshipSchemaClass == null) {
            entityTypeRelationshipSchemaClass = classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchema");
        }
        return entityTypeRelationshipSchemaClass;
    }

    /**
     * Each call wraps the cached grammar in a new REDocumentDeclaration, so validators are never
     * shared but the grammar is built only once.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    static {
        // Runs at class load; if JAXBVersion is missing, the lookup throws NoClassDefFoundError
        // and this class fails to initialize.
        version = jaxbVersionClass == null?(jaxbVersionClass = classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion")):jaxbVersionClass;
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, which keeps callers
     * free of checked exceptions but makes a missing class fatal as an Error.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Handler for one relationship element. state runs through 0 and 3 (reading the attributes),
     * 1, 2, 4 and 5 (inside the attribute events), 6 (attributes done), 7 (inside
     * config-properties), 8, 9 and 10 (an xsi:type attribute), 11 (child read) and 12 (finished,
     * hand control back to the parent).
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------");
        }

        /**
         * Lets a handler start at any state rather than 0; the state is assigned after the public
         * constructor has run.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * Returns the enclosing instance, which is the object this handler fills.
         */
        public Object owner() {
            return EntityTypeRelationshipSchemaImpl.this;
        }

        /**
         * Worked example: for attributes child-entity-type-id="a" and parent-entity-type-id="b",
         * the first nested start tag arrives in state 0. eatText1("a") moves to state 3,
         * eatText2("b") moves to state 6, and a config-properties tag then moves to state 7.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // Cases that set a new state and continue re-run the switch on the same event. This
            // lets one start tag consume both attributes and then match the element.
            while (true) {
                switch (state) {
                    // The element is finished, so the start tag belongs to a sibling and is handed
                    // back to the parent handler.
                    case  12 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    case  6 :
                        // The comparisons with == test references, so they match only when the
                        // caller passes the same String instances as these interned literals.
                        if ((("config-properties" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return;
                        }
                        // Any other start tag after the attributes means config-properties is
                        // absent, so the element is treated as complete and the tag is passed on
                        // through state 12.
                        state = 12;
                        continue;
                    case  7 :
                        if ((("config-property" == ___local)&&("" == ___uri))) {
                            // Creates a ConfigPropertiesImpl child handler for the tag and records
                            // 11 as the state to resume in once that child finishes.
                            _ConfigProperties = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl) spawnChildFromEnterElement(((EntityTypeRelationshipSchemaImpl.this).configPropertiesImplClass == null?((EntityTypeRelationshipSchemaImpl.this).configPropertiesImplClass = ((EntityTypeRelationshipSchemaImpl.this).classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl"))):EntityTypeRelationshipSchemaImpl.this.configPropertiesImplClass), 11, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        // If config-properties carries xsi:type, the attribute is consumed and the
                        // same event is re-sent to whatever handler the context now reports as
                        // current.
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    // Reached after an xsi:type attribute has passed through states 8 and 9; the
                    // config-property child is accepted here exactly as in state 7.
                    case  10 :
                        if ((("config-property" == ___local)&&("" == ___uri))) {
                            _ConfigProperties = ((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl) spawnChildFromEnterElement(((EntityTypeRelationshipSchemaImpl.this).configPropertiesImplClass == null?((EntityTypeRelationshipSchemaImpl.this).configPropertiesImplClass = ((EntityTypeRelationshipSchemaImpl.this).classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl"))):EntityTypeRelationshipSchemaImpl.this.configPropertiesImplClass), 11, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        break;
                    // Attributes are read straight from the context here rather than through
                    // attribute events. Eating one removes it, so it is not read a second time.
                    case  0 :
                        attIdx = context.getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "parent-entity-type-id");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText2(value);
                            state = 6;
                            continue;
                        }
                        break;
                }
                break;
            }
            // Any start tag that no case accepted is passed to the superclass handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the text unchanged as the child id; an exception raised here is routed to
         * handleParseConversionException.
         */
        private void eatText1(java.lang.String value)
            throws SAXException
        {
            try {
                _ChildEntityTypeId = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the text unchanged as the parent id, with the same exception routing as eatText1.
         */
        private void eatText2(java.lang.String value)
            throws SAXException
        {
            try {
                _ParentEntityTypeId = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * End tags follow the same machine. In the trace above, the closing config-properties tag
         * arrives in state 11, pops the attributes pushed in state 6 and moves to 12, and the
         * element's own end tag then reverts to the parent.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  12 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    // An end tag with no config-properties seen means the element had no body, so
                    // it finishes through state 12.
                    case  6 :
                        state = 12;
                        continue;
                    // Only the closing config-properties tag is accepted here; popping the
                    // attributes balances pushAttributes in state 6.
                    case  11 :
                        if ((("config-properties" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 12;
                            return;
                        }
                        break;
                    // An end tag inside config-properties with xsi:type still pending is
                    // re-dispatched after that attribute is consumed, as on start tags.
                    case  7 :
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    // An element that closes before any child still has its attributes read here,
                    // so an empty element keeps both ids.
                    case  0 :
                        attIdx = context.getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "parent-entity-type-id");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText2(value);
                            state = 6;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Used when attributes arrive as separate events: each expected name moves from its
         * waiting state to the state that takes its text, so 0 goes to 1 and 3 goes to 4.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  12 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    // An attribute event after both ids ends the element's part in parsing, and
                    // the event goes to the parent through state 12.
                    case  6 :
                        state = 12;
                        continue;
                    // An xsi:type on config-properties moves to state 8, which takes the type
                    // text.
                    case  7 :
                        if ((("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri))) {
                            state = 8;
                            return;
                        }
                        break;
                    case  0 :
                        if ((("child-entity-type-id" == ___local)&&("" == ___uri))) {
                            state = 1;
                            return;
                        }
                        break;
                    case  3 :
                        if ((("parent-entity-type-id" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return;
                        }
                        break;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Closing an attribute completes its step: 2 goes to 3 after the child id, 5 goes to 6
         * after the parent id, and 9 goes to 10 after xsi:type.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  12 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    // After both ids, a closing attribute event is not this element's, so it goes
                    // to the parent through state 12.
                    case  6 :
                        state = 12;
                        continue;
                    case  9 :
                        if ((("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri))) {
                            state = 10;
                            return;
                        }
                        break;
                    // A pending xsi:type is consumed and the closing attribute event is re-sent to
                    // the current handler.
                    case  7 :
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    // Only the same attribute that state 1 took text for can end this step.
                    case  2 :
                        if ((("child-entity-type-id" == ___local)&&("" == ___uri))) {
                            state = 3;
                            return;
                        }
                        break;
                    case  5 :
                        if ((("parent-entity-type-id" == ___local)&&("" == ___uri))) {
                            state = 6;
                            return;
                        }
                        break;
                    // Closing an attribute in state 0 or 3 first pulls any ids still held in the
                    // context, then re-runs the switch on the same event.
                    case  0 :
                        attIdx = context.getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "parent-entity-type-id");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText2(value);
                            state = 6;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is either an attribute value (states 1, 4 and 8) or content that passes control on.
         * Every RuntimeException is caught and sent to handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        // Text after the element has finished goes back to the parent handler.
                        case  12 :
                            revertToParentFromText(value);
                            return;
                        case  6 :
                            state = 12;
                            continue;
                        // The xsi:type value is only stepped past here; it is not stored on this
                        // object.
                        case  8 :
                            state = 9;
                            return;
                        // Text inside config-properties with xsi:type pending is re-sent to the
                        // current handler after the attribute is consumed.
                        case  7 :
                            attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            break;
                        // The text is the parent id's value; state 5 then waits for that attribute
                        // to close.
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return;
                        // The text is the child id's value; state 2 then waits for that attribute
                        // to close.
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return;
                        // Text arriving in state 0 or 3 first reads any ids still held in the
                        // context, then looks at the text again in the new state.
                        case  0 :
                            attIdx = context.getAttribute("", "child-entity-type-id");
                            if (attIdx >= 0) {
                                java.lang.String attributeValue = context.eatAttribute(attIdx);
                                eatText1(attributeValue);
                                state = 3;
                                continue;
                            }
                            break;
                        case  3 :
                            attIdx = context.getAttribute("", "parent-entity-type-id");
                            if (attIdx >= 0) {
                                java.lang.String attributeValue = context.eatAttribute(attIdx);
                                eatText2(attributeValue);
                                state = 6;
                                continue;
                            }
                            break;
                    }
                    break;
                }
            } catch (final java.lang.RuntimeException e) {
                // Runtime failures during text handling, including those thrown by the parent or a
                // re-dispatched handler, are reported with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
