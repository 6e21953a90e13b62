/*
 * Declares string content and a string id, each with a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface Local
{
    java.lang.String getContent();

    void setContent(java.lang.String content);

    java.lang.String getId();

    void setId(java.lang.String id);
}
