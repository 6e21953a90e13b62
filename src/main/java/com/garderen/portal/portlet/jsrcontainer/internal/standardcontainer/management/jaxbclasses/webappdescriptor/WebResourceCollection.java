/*
 * Holds a WebResourceName and a Description, each with a setter, and a string id, along with two
 * raw Lists, of HTTP methods and of URL patterns, that have no setters.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface WebResourceCollection
{
    java.util.List getHttpMethod();

    Description getDescription();

    void setDescription(Description value);

    java.util.List getUrlPattern();

    java.lang.String getId();

    void setId(java.lang.String value);

    WebResourceName getWebResourceName();

    void setWebResourceName(WebResourceName value);
}
