/*
 * Root portlet-app element type: PortletAppType content combined with the JAXB Element interface.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import javax.xml.bind.Element;

public interface PortletApp extends Element, PortletAppType {
}
