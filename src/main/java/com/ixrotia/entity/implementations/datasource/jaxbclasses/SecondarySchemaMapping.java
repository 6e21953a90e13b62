/*
 * Schema mapping with foreign keys, a search order, a data source ID and an auto-create value;
 * apart from the foreign keys, its fields match PrimarySchemaMapping.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

import java.math.BigInteger;

public interface SecondarySchemaMapping extends SchemaMapping {

    public ForeignKeys getForeignKeys();

    public void setForeignKeys(ForeignKeys value);

    public BigInteger getSearchOrder();

    public void setSearchOrder(BigInteger value);

    public java.lang.String getDataSourceId();

    public void setDataSourceId(java.lang.String value);

    public java.lang.String getAutoCreate();

    public void setAutoCreate(java.lang.String value);

}
