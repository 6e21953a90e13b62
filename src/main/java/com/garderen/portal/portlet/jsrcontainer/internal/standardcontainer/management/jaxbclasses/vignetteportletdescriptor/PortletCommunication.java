/*
 * Binds the portlet-communication element, joining the JAXB Element marker with its content
 * accessors.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor;

import javax.xml.bind.Element;

public interface PortletCommunication
        extends Element, PortletCommunicationType {
}
