/*
 * Wraps a single SessionTimeout and a string id, each with its own getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface SessionConfig
{
    SessionTimeout getSessionTimeout();

    void setSessionTimeout(SessionTimeout value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
