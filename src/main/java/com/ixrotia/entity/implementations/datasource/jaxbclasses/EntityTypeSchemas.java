/*
 * Container holding the list of entity type schemas.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface EntityTypeSchemas {

    public java.util.List getEntityTypeSchema();

}
