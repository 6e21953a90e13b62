/*
 * Element interface for vignette-portlet-app, joining the JAXB Element marker with the app's
 * content type.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor;

import javax.xml.bind.Element;

public interface VignettePortletApp
        extends Element, VignettePortletAppType {
}
