/*
 * Schema mapping with a search order, a data source ID and an auto-create value; the search order
 * is a BigInteger with no fixed size, and auto-create is kept as a string.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

import java.math.BigInteger;

public interface PrimarySchemaMapping extends SchemaMapping {

    public BigInteger getSearchOrder();

    public void setSearchOrder(BigInteger value);

    public java.lang.String getDataSourceId();

    public void setDataSourceId(java.lang.String value);

    public java.lang.String getAutoCreate();

    public void setAutoCreate(java.lang.String value);

}
