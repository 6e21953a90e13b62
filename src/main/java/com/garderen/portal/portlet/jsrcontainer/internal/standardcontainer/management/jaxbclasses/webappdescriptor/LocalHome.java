/*
 * Declares a text content value and a string id, each readable and writable through accessors.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface LocalHome
{
    java.lang.String getContent();

    void setContent(java.lang.String content);

    java.lang.String getId();

    void setId(java.lang.String id);
}
