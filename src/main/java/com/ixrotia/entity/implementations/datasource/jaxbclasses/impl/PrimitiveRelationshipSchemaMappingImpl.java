/*
 * Represents a mapping object that keeps no state of its own and relies entirely on
 * SchemaMappingImpl. Writing XML passes straight through to the superclass's body, attribute and
 * URI serialization. Validation builds a grammar once, caches it in a static field shared by all
 * instances, and wraps it in a fresh document declaration on each call. Reading XML goes through
 * the inner Unmarshaller, which lets the superclass's own handler consume the content and then
 * hands control back to whichever handler created it.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.msv.verifier.DocumentDeclaration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @see com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveRelationshipSchemaMapping
 */
public class PrimitiveRelationshipSchemaMappingImpl extends com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SchemaMappingImpl implements com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveRelationshipSchemaMapping, com.sun.xml.bind.JAXBObject, UnmarshallableObject, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable, ValidatableObject {

    
    public final static Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * Shared by every instance; it is filled on the first createRawValidator call and reused after
     * that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Static counterpart of getPrimaryInterface, returning the same interface class.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveRelationshipSchemaMapping.class;
    }

    /**
     * Each call builds a new handler that starts in state 0 and is bound to this instance, so the
     * superclass handler it spawns later is created on this same object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PrimitiveRelationshipSchemaMappingImpl.Unmarshaller(context);
    }

    /**
     * These three overrides only forward to SchemaMappingImpl, so this type's XML form is exactly
     * the superclass's.
     */
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        super.serializeBody(context);
    }

    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        super.serializeAttributes(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        super.serializeURIs(context);
    }

    /**
     * Tells the runtime which public interface this implementation stands for; it must match the
     * interface in the implements clause.
     */
    public Class getPrimaryInterface() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveRelationshipSchemaMapping.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only on the first call; later calls go straight to wrapping
        // the cached one.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        // A new declaration is built on every call, so each validator has its own instance while
        // all of them share the cached grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State 0 hands every event to a child handler that continues in state 1;
     * state 1 returns control to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--");
        }

        /**
         * Lets a caller resume this handler partway through; for example, startState 1 makes the
         * very next event revert to the parent.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object under construction is the enclosing mapping instance, not this handler.
         */
        public Object owner() {
            return PrimitiveRelationshipSchemaMappingImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                // In state 0 the first element start, whatever its name, goes to a
                // SchemaMappingImpl handler created on the same outer object; the argument 1 is
                // the state this handler takes once that child is done.
                case  0 :
                    if (("config-properties" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement(((SchemaMappingImpl) PrimitiveRelationshipSchemaMappingImpl.this).new Unmarshaller(context), 1, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    spawnHandlerFromEnterElement(((SchemaMappingImpl) PrimitiveRelationshipSchemaMappingImpl.this).new Unmarshaller(context), 1, ___uri, ___local, ___qname, __atts);
                    return ;
                case  1 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    // Any other state value falls through to the base class's handling.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // A closing tag in state 0 means the content is empty, yet the child handler
                    // is still started so the superclass sees the element.
                    spawnHandlerFromLeaveElement(((SchemaMappingImpl) PrimitiveRelationshipSchemaMappingImpl.this).new Unmarshaller(context), 1, ___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // Example with <m><config-properties/></m>: the start tag arrives in state 0
                    // and spawns the child, the state becomes 1 when the child finishes, and the
                    // closing </m> lands here and goes back to the parent.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveElement(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    spawnHandlerFromEnterAttribute(((SchemaMappingImpl) PrimitiveRelationshipSchemaMappingImpl.this).new Unmarshaller(context), 1, ___uri, ___local, ___qname);
                    return ;
                case  1 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    spawnHandlerFromLeaveAttribute(((SchemaMappingImpl) PrimitiveRelationshipSchemaMappingImpl.this).new Unmarshaller(context), 1, ___uri, ___local, ___qname);
                    return ;
                case  1 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        /**
         * Text follows the same two states, but the switch is wrapped so that a RuntimeException
         * from the nested handlers is reported through handleUnexpectedTextException instead of
         * escaping the SAX callback.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (state) {
                    case  0 :
                        spawnHandlerFromText(((SchemaMappingImpl) PrimitiveRelationshipSchemaMappingImpl.this).new Unmarshaller(context), 1, value);
                        return ;
                    case  1 :
                        revertToParentFromText(value);
                        break;
                    default:
                        // Unlike the other events, text in an unknown state is dropped here
                        // instead of being passed to the base class.
                        return ;
                }
                return ;
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
                return ;
            }
        }

    }

}
