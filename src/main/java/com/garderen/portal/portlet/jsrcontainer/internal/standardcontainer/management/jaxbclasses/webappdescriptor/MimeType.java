/*
 * Declares a string content value and a string id, each exposed through a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface MimeType
{
    java.lang.String getContent();

    void setContent(java.lang.String content);

    java.lang.String getId();

    void setId(java.lang.String id);
}
