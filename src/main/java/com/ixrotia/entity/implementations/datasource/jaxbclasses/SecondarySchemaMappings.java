/*
 * Container holding the list of secondary schema mappings.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface SecondarySchemaMappings {

    public java.util.List getSecondarySchemaMapping();

}
