package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

/**
 * The schema types that an xsi:type attribute may name in entity-type-schema and
 * entity-type-relationship-schema elements, with the implementation class of each.
 */
class Table {

    private static final QName[] TYPES = {
        new QName("", "primitive-entity-type-schema"),
        new QName("", "composite-entity-type-schema"),
        new QName("", "primitive-entity-type-relationship-schema"),
        new QName("", "composite-entity-type-relationship-schema")
    };

    private static final Class[] IMPLEMENTATIONS = {
        PrimitiveEntityTypeSchemaImpl.class,
        CompositeEntityTypeSchemaImpl.class,
        PrimitiveEntityTypeRelationshipSchemaImpl.class,
        CompositeEntityTypeRelationshipSchemaImpl.class
    };

    /**
     * The implementation class of the type that the xsi:type value names, resolving its prefix in
     * the context; null for a type that no derived class stands for.
     */
    static Class lookup0(String typeName, UnmarshallingContext context) {
        QName name = DatatypeConverter.parseQName(WhiteSpaceProcessor.collapse(typeName), context);
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(name)) {
                return IMPLEMENTATIONS[i];
            }
        }
        return null;
    }

    /** The schema type of an object of a derived class, written as its xsi:type. */
    static QName reverseLookup0(Object o) {
        for (int i = 0; i < IMPLEMENTATIONS.length; i++) {
            if (IMPLEMENTATIONS[i] == o.getClass()) {
                return TYPES[i];
            }
        }
        throw new IllegalArgumentException("No schema type for " + o.getClass().getName());
    }
}
