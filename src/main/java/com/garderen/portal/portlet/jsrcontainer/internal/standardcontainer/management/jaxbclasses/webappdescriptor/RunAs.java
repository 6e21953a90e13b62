/*
 * Pairs a Description with a RoleName under a string id, each read and set through accessors.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface RunAs
{
    Description getDescription();

    void setDescription(Description value);

    RoleName getRoleName();

    void setRoleName(RoleName value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
