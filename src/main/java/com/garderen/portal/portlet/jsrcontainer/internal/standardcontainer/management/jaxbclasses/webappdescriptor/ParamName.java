/*
 * Declares string content and a string id, each read and replaced through its own getter and
 * setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface ParamName
{
    java.lang.String getContent();

    void setContent(java.lang.String content);

    java.lang.String getId();

    void setId(java.lang.String id);
}
