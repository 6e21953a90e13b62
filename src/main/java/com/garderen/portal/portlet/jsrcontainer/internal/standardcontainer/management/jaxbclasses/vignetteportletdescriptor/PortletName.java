/*
 * Element interface holding the single string value of the portlet-name element, read and written
 * through getValue and setValue.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor;

import javax.xml.bind.Element;

public interface PortletName
        extends Element {
    String getValue();

    void setValue(String value);
}
