/*
 * Holds welcome files as a raw List without a setter, plus a string id.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface WelcomeFileList
{
    java.util.List getWelcomeFile();

    java.lang.String getId();

    void setId(java.lang.String value);
}
