/*
 * One config property: a string key with a list of values.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface ConfigProperty {

    public java.lang.String getKey();

    public void setKey(java.lang.String value);

    public java.util.List getValue();

}
