/*
 * Declares a string content value and a string id, each with its own getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface Location
{
    java.lang.String getContent();

    void setContent(java.lang.String content);

    java.lang.String getId();

    void setId(java.lang.String id);
}
