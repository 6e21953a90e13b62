/*
 * Pairs a UrlPattern with a ServletName under a string id, each read and replaced through its own
 * accessors.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface ServletMapping
{
    UrlPattern getUrlPattern();

    void setUrlPattern(UrlPattern value);

    ServletName getServletName();

    void setServletName(ServletName value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
