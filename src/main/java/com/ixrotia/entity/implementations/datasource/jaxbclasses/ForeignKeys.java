/*
 * Container holding the list of foreign keys.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface ForeignKeys {

    public java.util.List getForeignKey();

}
