/*
 * Exposes its content only as a raw List with no setter, plus a settable string id.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface Servlet
{
    java.util.List getContent();

    java.lang.String getId();

    void setId(java.lang.String value);
}
