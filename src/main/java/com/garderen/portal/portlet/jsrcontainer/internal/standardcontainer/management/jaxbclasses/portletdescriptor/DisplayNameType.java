/*
 * Get/set contract for a text value tagged with a language string, the same shape as
 * DescriptionType.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface DisplayNameType {

    public abstract String getValue();

    public abstract void setValue(String value);

    public abstract String getLang();

    public abstract void setLang(String lang);
}
