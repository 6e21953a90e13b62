/*
 * Associates a Description with a RoleName and a string id, each exposed through its own getter
 * and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface SecurityRole
{
    Description getDescription();

    void setDescription(Description value);

    RoleName getRoleName();

    void setRoleName(RoleName value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
