/*
 * Holds a Description, a ResourceEnvRefType and a ResourceEnvRefName alongside a string id, and
 * every one of these has a getter and a setter taking the replacement value.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface ResourceEnvRef
{
    Description getDescription();

    void setDescription(Description value);

    ResourceEnvRefType getResourceEnvRefType();

    void setResourceEnvRefType(ResourceEnvRefType value);

    ResourceEnvRefName getResourceEnvRefName();

    void setResourceEnvRefName(ResourceEnvRefName value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
