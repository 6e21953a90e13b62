/*
 * Exposes the app's portlet-communication entries as a raw, untyped List.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor;

import java.util.List;

public interface VignettePortletAppType {
    List getPortletCommunication();
}
