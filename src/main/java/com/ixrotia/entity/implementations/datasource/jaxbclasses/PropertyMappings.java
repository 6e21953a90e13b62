/*
 * Element form of PropertyMappingsType, whose content is read or replaced through the value object
 * accessors.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface PropertyMappings extends javax.xml.bind.Element, PropertyMappingsType {
    
    public PropertyMappingsType getValueObject();
    
    public void setValueObject(PropertyMappingsType valueObject);

}
