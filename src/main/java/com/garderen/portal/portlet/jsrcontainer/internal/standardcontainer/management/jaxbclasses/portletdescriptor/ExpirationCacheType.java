/*
 * Get/set contract for one primitive int value, which can never be null.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface  ExpirationCacheType {
    int getValue();

    void setValue(int value);
}
