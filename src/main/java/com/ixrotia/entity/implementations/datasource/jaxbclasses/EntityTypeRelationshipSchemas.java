/*
 * Container holding the list of entity type relationship schemas.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface EntityTypeRelationshipSchemas {

    public java.util.List getEntityTypeRelationshipSchema();

}
