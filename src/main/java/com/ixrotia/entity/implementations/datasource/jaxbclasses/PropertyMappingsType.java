/*
 * Container holding the list of property mappings.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface PropertyMappingsType {

    public java.util.List getPropertyMapping();

}
