/*
 * JAXB element holding one string value, read by getValue, replaced by setValue.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor;

import javax.xml.bind.Element;

public interface BroadcastingContext
        extends Element {
    String getValue();
    void setValue(String value);
}
