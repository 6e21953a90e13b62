/*
 * Element form of PropertyMappingType; the value object accessors read or replace the wrapped
 * content.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface PropertyMapping extends javax.xml.bind.Element, PropertyMappingType {
    
    public PropertyMappingType getValueObject();
    
    public void setValueObject(PropertyMappingType valueObject);

}
