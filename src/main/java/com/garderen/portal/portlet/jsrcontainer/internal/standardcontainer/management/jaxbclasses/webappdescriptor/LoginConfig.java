/*
 * Groups an AuthMethod, a FormLoginConfig and a RealmName with a string id, each readable and
 * replaceable through its own getter and setter pair.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface LoginConfig
{
    AuthMethod getAuthMethod();

    void setAuthMethod(AuthMethod value);

    FormLoginConfig getFormLoginConfig();

    void setFormLoginConfig(FormLoginConfig value);

    RealmName getRealmName();

    void setRealmName(RealmName value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
