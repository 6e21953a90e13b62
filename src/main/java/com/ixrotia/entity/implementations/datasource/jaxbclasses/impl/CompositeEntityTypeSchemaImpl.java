/*
 * Converts a composite entity type schema to and from XML: a base entity type schema plus one
 * primary schema mapping and an optional secondary schema mappings object. On output,
 * serializeBody writes the base content, then a primary-schema-mapping element, then a
 * secondary-schema-mappings element only when one is set. Each child is written in three passes:
 * namespace URIs, attributes, then body. On input, the inner Unmarshaller is a numbered state
 * machine fed by element, attribute and text events. It passes the entity-type-id attribute to the
 * base handler, starts child handlers for the two mapping types, stores their results in this
 * object's fields, and hands control back to its parent when the content ends.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimarySchemaMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMappings;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds the two mapping fields to the inherited entity type schema content, and joins the
 * marshalling, unmarshalling and validation contracts so the runtime can treat it as one bound
 * object.
 */
public class CompositeEntityTypeSchemaImpl extends EntityTypeSchemaImpl implements CompositeEntityTypeSchema, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    
    /**
     * Required on output: serializeBody throws "type mismatch error" when this is null, because a
     * null value fails every instanceof test there. On input it is assigned when the
     * data-source-id attribute starts a PrimarySchemaMappingImpl child.
     */
    protected PrimarySchemaMapping _PrimarySchemaMapping;
    /**
     * Optional: serializeBody writes the secondary-schema-mappings element only when this is
     * non-null. On input it is assigned by every spawnChild call in states 8 and 11, so it stays
     * null if that element never appears.
     */
    protected SecondarySchemaMappings _SecondarySchemaMappings;
    /**
     * Points at the JAXBVersion class in this package, as a class-level marker of the binding
     * runtime this type is meant to work with.
     */
    public final static java.lang.Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * Built lazily by createRawValidator and then kept for the life of the class, so every
     * instance shares the same grammar.
     */
    private static Grammar schemaFragment;
    /**
     * Returns the same interface class as getPrimaryInterface, as a private static helper.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeSchema.class;
    }
    
    /**
     * Returns the stored reference as is; it is null until set or unmarshalled.
     */
    public PrimarySchemaMapping getPrimarySchemaMapping() {
        return _PrimarySchemaMapping;
    }
    
    /**
     * Stores the reference without checks; leaving it null makes a later serializeBody call throw.
     */
    public void setPrimarySchemaMapping(PrimarySchemaMapping value) {
        _PrimarySchemaMapping = value;
    }
    
    /**
     * Returns null when no secondary mappings were set or read.
     */
    public SecondarySchemaMappings getSecondarySchemaMappings() {
        return _SecondarySchemaMappings;
    }
    
    /**
     * Setting null drops the secondary-schema-mappings element from later output.
     */
    public void setSecondarySchemaMappings(SecondarySchemaMappings value) {
        _SecondarySchemaMappings = value;
    }
    
    /**
     * Each call returns a fresh handler that starts in state 0 and writes into this instance, so
     * one handler should drive one unmarshal of this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new CompositeEntityTypeSchemaImpl.Unmarshaller(context);
    }
    
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The inherited content must be written first, so the two mapping elements follow it in
        // the output.
        super.serializeBody(context);
        // The serializer expects this call order for each child element: startElement, URI pass,
        // endNamespaceDecls, attribute pass, endAttributes, body pass, endElement. Skipping or
        // reordering a step would put declarations or attributes in the wrong place.
        context.startElement("", "primary-schema-mapping");
        // Lets the child declare any namespace URIs it needs before this element's declarations
        // are closed. A null field fails this test and ends serialization with a SAXException.
        if (_PrimarySchemaMapping instanceof PrimarySchemaMapping) {
            context.childAsURIs(((JAXBObject) _PrimarySchemaMapping), "PrimarySchemaMapping");
        } else {
            if (_PrimarySchemaMapping instanceof PrimarySchemaMapping) {
                context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                context.childAsURIs(((JAXBObject) _PrimarySchemaMapping), "PrimarySchemaMapping");
            } else {
                throw new SAXException("type mismatch error");
            }
        }
        // Closes namespace declarations for primary-schema-mapping; after this only attributes may
        // be added.
        context.endNamespaceDecls();
        // The child writes its own attributes onto primary-schema-mapping, since this element
        // carries none of its own.
        if (_PrimarySchemaMapping instanceof PrimarySchemaMapping) {
            context.childAsAttributes(((JAXBObject) _PrimarySchemaMapping), "PrimarySchemaMapping");
        } else {
            if (_PrimarySchemaMapping instanceof PrimarySchemaMapping) {
                context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                context.text(DatatypeConverter.printQName(new QName("", "primary-schema-mapping"), context.getNamespaceContext()), null);
                context.endAttribute();
                context.childAsAttributes(((JAXBObject) _PrimarySchemaMapping), "PrimarySchemaMapping");
            } else {
                throw new SAXException("type mismatch error");
            }
        }
        // Closes the attribute list, so what follows goes into the element's body.
        context.endAttributes();
        if (_PrimarySchemaMapping instanceof PrimarySchemaMapping) {
            context.childAsBody(((JAXBObject) _PrimarySchemaMapping), "PrimarySchemaMapping");
        } else {
            if (_PrimarySchemaMapping instanceof PrimarySchemaMapping) {
                context.childAsBody(((JAXBObject) _PrimarySchemaMapping), "PrimarySchemaMapping");
            } else {
                throw new SAXException("type mismatch error");
            }
        }
        // Closes primary-schema-mapping before the optional secondary element begins, so the two
        // are siblings.
        context.endElement();
        // This null check makes the element optional; for example, a schema with only a primary
        // mapping produces just one mapping element after the base content.
        if (_SecondarySchemaMappings!= null) {
            context.startElement("", "secondary-schema-mappings");
            // Takes the same three passes as the primary element, delegating URIs, attributes and
            // body to the secondary mappings object.
            if (_SecondarySchemaMappings instanceof SecondarySchemaMappings) {
                context.childAsURIs(((JAXBObject) _SecondarySchemaMappings), "SecondarySchemaMappings");
            } else {
                if (_SecondarySchemaMappings instanceof SecondarySchemaMappings) {
                    context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                    context.childAsURIs(((JAXBObject) _SecondarySchemaMappings), "SecondarySchemaMappings");
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
            context.endNamespaceDecls();
            if (_SecondarySchemaMappings instanceof SecondarySchemaMappings) {
                context.childAsAttributes(((JAXBObject) _SecondarySchemaMappings), "SecondarySchemaMappings");
            } else {
                if (_SecondarySchemaMappings instanceof SecondarySchemaMappings) {
                    context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    context.text(DatatypeConverter.printQName(new QName("", "secondary-schema-mappings"), context.getNamespaceContext()), null);
                    context.endAttribute();
                    context.childAsAttributes(((JAXBObject) _SecondarySchemaMappings), "SecondarySchemaMappings");
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
            context.endAttributes();
            if (_SecondarySchemaMappings instanceof SecondarySchemaMappings) {
                context.childAsBody(((JAXBObject) _SecondarySchemaMappings), "SecondarySchemaMappings");
            } else {
                if (_SecondarySchemaMappings instanceof SecondarySchemaMappings) {
                    context.childAsBody(((JAXBObject) _SecondarySchemaMappings), "SecondarySchemaMappings");
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
            context.endElement();
        }
    }
    
    /**
     * Adds no attributes of its own; the element's attributes come only from the base type.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        super.serializeAttributes(context);
    }
    
    /**
     * Adds no namespace URIs of its own beyond those the base type declares.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        super.serializeURIs(context);
    }
    
    /**
     * Reports the bound interface, not this implementation class, as the type the runtime should
     * use.
     */
    public Class getPrimaryInterface() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeSchema.class;
    }
    
    /**
     * Each call returns a new declaration object, but all of them share the cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        // The first caller deserializes the grammar and stores it. The check and assignment are
        // not synchronized, so concurrent first calls may each build one before one is kept.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        // Wraps the shared grammar in a new declaration each time, so validators do not share
        // per-run state.
        return new REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * Inner, so handlers write directly into the enclosing object's fields. The state field and
     * the context come from AbstractUnmarshallingEventHandlerImpl.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        
        /**
         * Starts in state 0, waiting for the entity-type-id attribute. The string argument is
         * passed to the base handler unchanged.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------------");
        }
        
        /**
         * Lets a caller resume the machine at a chosen state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        /**
         * Identifies the object being filled, which is the enclosing instance.
         */
        public Object owner() {
            return CompositeEntityTypeSchemaImpl.this;
        }
        
        /**
         * States run in document order. 0 waits for entity-type-id; 1 waits for
         * primary-schema-mapping; 2 to 6 are inside it; 7 allows secondary-schema-mappings; 8 to
         * 12 are inside that; 13 hands control back to the parent. Name checks use ==, so they
         * match only when the caller passes the same String instances as these literals, which in
         * practice means interned names.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // A case that changes state and calls continue re-runs the switch for the same event.
            // Any other case that does not return breaks out and reaches the base handler's
            // default.
            do {
                switch (state) {
                    // The content is complete, so the event belongs to the enclosing handler and
                    // is passed up to it.
                    case  13 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    // Secondary mappings are optional. For example, if the next element is some
                    // sibling, state becomes 13 and the loop passes that element to the parent.
                    case  7 :
                        if (("secondary-schema-mappings" == ___local)&&("" == ___uri)) {
                            // Stores the element's attributes so states 8 to 11 can look up and
                            // consume xsi:type.
                            context.pushAttributes(__atts, false);
                            state = 8;
                            return;
                        }
                        state = 13;
                        continue;
                    // Any element here begins the secondary mappings content. Both branches start
                    // the same child, which returns this handler to state 12 when it finishes.
                    case  11 :
                        if (("secondary-schema-mapping" == ___local)&&("" == ___uri)) {
                            _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromEnterElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromEnterElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname, __atts));
                        return;
                    // The primary element had xsi:type but no data-source-id has been handled yet.
                    // If the pending attributes contain it, consuming it runs the attribute
                    // through this machine, which starts the primary child; the element event is
                    // then delivered to whichever handler is now current.
                    case  5 :
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    // Just inside primary-schema-mapping. data-source-id is checked first, so when
                    // both attributes are pending it starts the child directly; otherwise xsi:type
                    // is consumed, moving through states 3, 4 and 5.
                    case  2 :
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    // Only primary-schema-mapping is accepted after the base content; any other
                    // element falls to the base handler's default.
                    case  1 :
                        if (("primary-schema-mapping" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 2;
                            return;
                        }
                        break;
                    // Base content starts with entity-type-id. Consuming the attribute from the
                    // pending set starts the base handler before this element event is passed on.
                    case  0 :
                        attIdx = context.getAttribute("", "entity-type-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    // Inside secondary-schema-mappings. A nested secondary-schema-mapping element
                    // starts the child at once; otherwise a pending xsi:type is consumed first.
                    case  8 :
                        if (("secondary-schema-mapping" == ___local)&&("" == ___uri)) {
                            _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromEnterElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        // With no xsi:type pending, any other element still starts the secondary
                        // child, so this state never falls to the default.
                        _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromEnterElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname, __atts));
                        return;
                }
                break;
            } while (true);
            // Reached only for events that no state accepts.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        /**
         * Mirrors enterElement. A handler that sees its own closing tag pops the attributes it
         * pushed and moves to the next stage: primary close gives 7 and secondary close gives 13.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  13 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    // The secondary child has returned. Only the closing secondary-schema-mappings
                    // tag is expected, and it ends this object's content.
                    case  12 :
                        if (("secondary-schema-mappings" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 13;
                            return;
                        }
                        break;
                    // An end tag here still starts the secondary child, so that the child reports
                    // empty content.
                    case  11 :
                        _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromLeaveElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname));
                        return;
                    // If xsi:type is still pending it is consumed first; otherwise the end tag
                    // starts the secondary child.
                    case  8 :
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromLeaveElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname));
                        return;
                    // The enclosing element is closing with no secondary mappings; state 13 passes
                    // the end tag to the parent.
                    case  7 :
                        state = 13;
                        continue;
                    // The primary child has returned; only the matching end tag is accepted, and
                    // it restores the attribute stack.
                    case  6 :
                        if (("primary-schema-mapping" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return;
                        }
                        break;
                    // Consumes a pending data-source-id so the primary child starts before this
                    // end tag is passed on.
                    case  5 :
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    // Same pending-attribute order as in enterElement: data-source-id first, then
                    // xsi:type.
                    case  2 :
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    // Consumes a pending entity-type-id so the base content is handled before the
                    // end tag.
                    case  0 :
                        attIdx = context.getAttribute("", "entity-type-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                }
                break;
            } while (true);
            // Reached only for end tags that no state accepts.
            super.leaveElement(___uri, ___local, ___qname);
        }
        
        /**
         * Attribute start events move the machine through the xsi:type and key-attribute stages.
         * Unlike the other handlers, this one matches attribute names directly instead of
         * consuming pending attributes.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // The content has ended, so the attribute belongs to the parent.
                    case  13 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    // xsi:type on secondary-schema-mappings has been read; any further attribute
                    // starts the secondary child.
                    case  11 :
                        _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromEnterAttribute((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname));
                        return;
                    // xsi:type is tracked here through states 9, 10 and 11. Any other attribute
                    // starts the secondary child immediately.
                    case  8 :
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 9;
                            return;
                        }
                        _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromEnterAttribute((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname));
                        return;
                    // No secondary element was opened, so the attribute belongs to the enclosing
                    // handler.
                    case  7 :
                        state = 13;
                        continue;
                    // After xsi:type, only data-source-id is accepted; it starts the primary
                    // child, which returns this handler to state 6.
                    case  5 :
                        if (("data-source-id" == ___local)&&("" == ___uri)) {
                            _PrimarySchemaMapping = ((PrimarySchemaMappingImpl) spawnChildFromEnterAttribute((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimarySchemaMappingImpl.class), 6, ___uri, ___local, ___qname));
                            return;
                        }
                        break;
                    // Either attribute may come first. data-source-id starts the child at once;
                    // xsi:type moves to state 3 and waits for its text.
                    case  2 :
                        if (("data-source-id" == ___local)&&("" == ___uri)) {
                            _PrimarySchemaMapping = ((PrimarySchemaMappingImpl) spawnChildFromEnterAttribute((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimarySchemaMappingImpl.class), 6, ___uri, ___local, ___qname));
                            return;
                        }
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case  0 :
                        // The base handler reads entity-type-id and the rest of the inherited
                        // content, then returns control here in state 1.
                        if (("entity-type-id" == ___local)&&("" == ___uri)) {
                            spawnHandlerFromEnterAttribute((((EntityTypeSchemaImpl) CompositeEntityTypeSchemaImpl.this).new Unmarshaller(context)), 1, ___uri, ___local, ___qname);
                            return;
                        }
                        break;
                }
                break;
            }
            // Reached only for attributes that no state accepts.
            super.enterAttribute(___uri, ___local, ___qname);
        }
        
        /**
         * Ends of attributes complete the xsi:type stages (state 4 to 5, state 10 to 11). In the
         * other states they consume pending attributes the same way leaveElement does.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  13 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  11 :
                        _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromLeaveAttribute((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname));
                        return;
                    // The end of xsi:type on the secondary element; the next event starts the
                    // secondary child.
                    case  10 :
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 11;
                            return;
                        }
                        break;
                    // Consumes a pending xsi:type if there is one; otherwise the event starts the
                    // secondary child.
                    case  8 :
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromLeaveAttribute((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, ___uri, ___local, ___qname));
                        return;
                    // No secondary element was opened, so the attribute end goes to the parent.
                    case  7 :
                        state = 13;
                        continue;
                    case  5 :
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    // The end of xsi:type on the primary element; now data-source-id is required.
                    case  4 :
                        if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 5;
                            return;
                        }
                        break;
                    // Uses the same consumption order as the other handlers: data-source-id, then
                    // xsi:type.
                    case  2 :
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    // Consumes a pending entity-type-id so the base handler starts first.
                    case  0 :
                        attIdx = context.getAttribute("", "entity-type-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }
        
        /**
         * Text events carry attribute values and content. The xsi:type values read in states 3 and
         * 9 only advance the state; the value is not stored.
         */
        public void handleText(String value)
            throws SAXException
        {
            // A runtime failure while handling text is passed to handleUnexpectedTextException
            // rather than escaping as an unchecked exception.
            try {
                int attIdx;
                do {
                    switch (state) {
                        case  13 :
                            revertToParentFromText(value);
                            return;
                        // Text here starts the secondary child, which receives the value as its
                        // first event.
                        case  11 :
                            _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromText((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, value));
                            return;
                        // Value of xsi:type on the secondary element; it is skipped and the
                        // machine waits for the attribute to end.
                        case  9 :
                            state = 10;
                            return;
                        case  8 :
                            attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            _SecondarySchemaMappings = ((SecondarySchemaMappingsImpl) spawnChildFromText((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl.class), 12, value));
                            return;
                        // Text after the primary element, with no secondary element opened, goes
                        // to the parent.
                        case  7 :
                            state = 13;
                            continue;
                        case  5 :
                            attIdx = context.getAttribute("", "data-source-id");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            break;
                        // Value of xsi:type on the primary element; it is skipped, moving to state
                        // 4.
                        case  3 :
                            state = 4;
                            return;
                        // Pending attributes are consumed in the same order as elsewhere, so their
                        // values reach the right handler before this text.
                        case  2 :
                            attIdx = context.getAttribute("", "data-source-id");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            break;
                        case  0 :
                            attIdx = context.getAttribute("", "entity-type-id");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            break;
                    }
                    // Text in a state not listed here, such as 1, 6 or 12, leaves the loop without
                    // any handling.
                    break;
                } while (true);
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        
    }
    
}
