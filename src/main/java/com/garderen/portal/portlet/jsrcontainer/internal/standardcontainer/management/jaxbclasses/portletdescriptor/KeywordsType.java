/*
 * Get/set contract wrapping a single String value.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface KeywordsType {
    String getValue();

    void setValue(String value);
}
