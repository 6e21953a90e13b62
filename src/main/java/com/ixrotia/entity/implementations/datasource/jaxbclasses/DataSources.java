/*
 * XML element form of DataSourcesType, whose content is read or replaced through the value object
 * accessors.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface DataSources extends javax.xml.bind.Element, DataSourcesType {
    
    public DataSourcesType getValueObject();
    
    public void setValueObject(DataSourcesType valueObject);

}
