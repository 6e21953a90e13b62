/*
 * Get/set contract wrapping one String value, like KeywordsType and NameType.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface MimeTypeType {
    String getValue();

    void setValue(String value);
}
