package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeRelationshipSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveRelationshipSchemaMapping;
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

public class PrimitiveEntityTypeRelationshipSchemaImpl
    extends EntityTypeRelationshipSchemaImpl
    implements PrimitiveEntityTypeRelationshipSchema, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    protected PrimitiveRelationshipSchemaMapping _PrimitiveRelationshipSchemaMapping;
    public static final Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);

    public PrimitiveRelationshipSchemaMapping getPrimitiveRelationshipSchemaMapping() {
        return _PrimitiveRelationshipSchemaMapping;
    }

    public void setPrimitiveRelationshipSchemaMapping(PrimitiveRelationshipSchemaMapping value) {
        _PrimitiveRelationshipSchemaMapping = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PrimitiveEntityTypeRelationshipSchemaImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        super.serializeBody(context);
        context.startElement("", "primitive-relationship-schema-mapping");
        if ((_PrimitiveRelationshipSchemaMapping instanceof PrimitiveRelationshipSchemaMapping)) {
            context.childAsURIs(((JAXBObject) _PrimitiveRelationshipSchemaMapping), "PrimitiveRelationshipSchemaMapping");
        } else {
            if ((_PrimitiveRelationshipSchemaMapping instanceof PrimitiveRelationshipSchemaMapping)) {
                context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                context.childAsURIs(((JAXBObject) _PrimitiveRelationshipSchemaMapping), "PrimitiveRelationshipSchemaMapping");
            } else {
                throw new SAXException("type mismatch error");
            }
        }
        context.endNamespaceDecls();
        if ((_PrimitiveRelationshipSchemaMapping instanceof PrimitiveRelationshipSchemaMapping)) {
            context.childAsAttributes(((JAXBObject) _PrimitiveRelationshipSchemaMapping), "PrimitiveRelationshipSchemaMapping");
        } else {
            if ((_PrimitiveRelationshipSchemaMapping instanceof PrimitiveRelationshipSchemaMapping)) {
                context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                context.text(DatatypeConverter.printQName(new QName("", "primitive-relationship-schema-mapping"), context.getNamespaceContext()), null);
                context.endAttribute();
                context.childAsAttributes(((JAXBObject) _PrimitiveRelationshipSchemaMapping), "PrimitiveRelationshipSchemaMapping");
            } else {
                throw new SAXException("type mismatch error");
            }
        }
        context.endAttributes();
        if ((_PrimitiveRelationshipSchemaMapping instanceof PrimitiveRelationshipSchemaMapping)) {
            context.childAsBody(((JAXBObject) _PrimitiveRelationshipSchemaMapping), "PrimitiveRelationshipSchemaMapping");
        } else {
            if ((_PrimitiveRelationshipSchemaMapping instanceof PrimitiveRelationshipSchemaMapping)) {
                context.childAsBody(((JAXBObject) _PrimitiveRelationshipSchemaMapping), "PrimitiveRelationshipSchemaMapping");
            } else {
                throw new SAXException("type mismatch error");
            }
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        super.serializeAttributes(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        super.serializeURIs(context);
    }

    public Class getPrimaryInterface() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeRelationshipSchema.class);
    }

    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    private static Grammar schemaFragment;
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class primitiveEntityTypeRelationshipSchemaClass;
    static java.lang.Class primitiveRelationshipSchemaMappingImplClass;

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return ((primitiveEntityTypeRelationshipSchemaClass == null) ? (primitiveEntityTypeRelationshipSchemaClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeRelationshipSchema")) : primitiveEntityTypeRelationshipSchemaClass);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (PrimitiveEntityTypeRelationshipSchemaImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "child-entity-type-id");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  1 :
                    if ((("primitive-relationship-schema-mapping" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(__atts, false);
                        state = 2;
                        return ;
                    }
                    break;
                case  7 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  5 :
                    if ((("config-properties" == ___local)&&("" == ___uri))) {
                        _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromEnterElement(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromEnterElement(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname, __atts));
                    return ;
                case  2 :
                    if ((("config-properties" == ___local)&&("" == ___uri))) {
                        _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromEnterElement(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromEnterElement(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname, __atts));
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  6 :
                    if ((("primitive-relationship-schema-mapping" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 7;
                        return ;
                    }
                    break;
                case  5 :
                    _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromLeaveElement(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname));
                    return ;
                case  7 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromLeaveElement(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname));
                    return ;
                case  0 :
                    attIdx = context.getAttribute("", "child-entity-type-id");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  2 :
                    if ((("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri))) {
                        state = 3;
                        return ;
                    }
                    _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromEnterAttribute(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname));
                    return ;
                case  7 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    if ((("child-entity-type-id" == ___local)&&("" == ___uri))) {
                        spawnHandlerFromEnterAttribute((((EntityTypeRelationshipSchemaImpl) PrimitiveEntityTypeRelationshipSchemaImpl.this).new Unmarshaller(context)), 1, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  5 :
                    _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromEnterAttribute(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname));
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  5 :
                    _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromLeaveAttribute(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname));
                    return ;
                case  4 :
                    if ((("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri))) {
                        state = 5;
                        return ;
                    }
                    break;
                case  2 :
                    attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromLeaveAttribute(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, ___uri, ___local, ___qname));
                    return ;
                case  7 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    attIdx = context.getAttribute("", "child-entity-type-id");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                switch (state) {
                    case  5 :
                        _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromText(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, value));
                        return ;
                    case  7 :
                        revertToParentFromText(value);
                        return ;
                    case  3 :
                        state = 4;
                        return ;
                    case  2 :
                        attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        _PrimitiveRelationshipSchemaMapping = ((PrimitiveRelationshipSchemaMappingImpl) spawnChildFromText(((primitiveRelationshipSchemaMappingImplClass == null) ? (primitiveRelationshipSchemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl")) : primitiveRelationshipSchemaMappingImplClass), 6, value));
                        return ;
                    case  0 :
                        attIdx = context.getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
