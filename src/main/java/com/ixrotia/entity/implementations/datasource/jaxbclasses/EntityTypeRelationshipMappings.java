/*
 * Container holding the list of entity type relationship mappings.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface EntityTypeRelationshipMappings {

    public java.util.List getEntityTypeRelationshipMapping();

}
