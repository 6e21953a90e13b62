/*
 * Pairs an Extension with a MimeType under a string id, each with a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface MimeMapping
{
    Extension getExtension();

    void setExtension(Extension value);

    MimeType getMimeType();

    void setMimeType(MimeType value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
