/*
 * Holds a version string; ForeignKeysImpl refers to this class through its version field.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

public class JAXBVersion
{

    public final static String version = "1.0.2";
}
