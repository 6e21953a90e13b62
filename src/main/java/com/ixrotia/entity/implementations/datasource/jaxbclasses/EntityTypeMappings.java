/*
 * Container for a list of entity type mappings, with no setter.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface EntityTypeMappings {

    public java.util.List getEntityTypeMapping();

}
