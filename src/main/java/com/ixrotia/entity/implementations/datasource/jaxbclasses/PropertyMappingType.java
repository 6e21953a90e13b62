/*
 * One property mapping: the property ID, the data field name it maps to, and a default value, all
 * as strings with setters.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface PropertyMappingType {

    public java.lang.String getDataFieldName();

    public void setDataFieldName(java.lang.String value);

    public java.lang.String getDefaultValue();

    public void setDefaultValue(java.lang.String value);

    public java.lang.String getPropertyId();

    public void setPropertyId(java.lang.String value);

}
