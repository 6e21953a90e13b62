/*
 * Identifies one foreign key by a property ID string.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface ForeignKey {

    public java.lang.String getPropertyId();

    public void setPropertyId(java.lang.String value);

}
