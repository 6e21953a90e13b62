/*
 * Bundles a DisplayName, an AuthConstraint and a UserDataConstraint, each with a getter and
 * setter, plus a string id, while web resource collections come back as a raw List with no setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface SecurityConstraint
{
    DisplayName getDisplayName();

    void setDisplayName(DisplayName value);

    AuthConstraint getAuthConstraint();

    void setAuthConstraint(AuthConstraint value);

    UserDataConstraint getUserDataConstraint();

    void setUserDataConstraint(UserDataConstraint value);

    java.util.List getWebResourceCollection();

    java.lang.String getId();

    void setId(java.lang.String value);
}
