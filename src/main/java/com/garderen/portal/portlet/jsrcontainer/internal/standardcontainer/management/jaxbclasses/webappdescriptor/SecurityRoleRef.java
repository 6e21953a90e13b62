/*
 * Carries a Description, a RoleLink and a RoleName plus a string id, every one with a getter and a
 * matching setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface SecurityRoleRef
{
    Description getDescription();

    void setDescription(Description value);

    RoleLink getRoleLink();

    void setRoleLink(RoleLink value);

    RoleName getRoleName();

    void setRoleName(RoleName value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
