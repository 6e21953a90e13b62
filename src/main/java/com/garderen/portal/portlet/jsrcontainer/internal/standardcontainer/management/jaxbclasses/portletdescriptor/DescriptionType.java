/*
 * Get/set contract for a text value paired with a language string.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface DescriptionType{
    String getValue();

    void setValue(String value);

    String getLang();

    void setLang(String lang);
}
