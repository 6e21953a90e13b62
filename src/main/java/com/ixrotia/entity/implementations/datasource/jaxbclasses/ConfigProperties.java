/*
 * Holds a list of config property entries, reachable only through its getter.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface ConfigProperties {

    public java.util.List getConfigProperty();

}
