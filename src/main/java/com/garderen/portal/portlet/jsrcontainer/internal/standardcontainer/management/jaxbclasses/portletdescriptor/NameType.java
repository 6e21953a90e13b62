/*
 * Get/set contract wrapping one String value; InitParamType uses it for its name.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface NameType {
    String getValue();

    void setValue(String value);
}
