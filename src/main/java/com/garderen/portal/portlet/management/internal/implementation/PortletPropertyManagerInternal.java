/*
 * Creates PortletProperties from one of three sources: nothing, a DOM Element, or a
 * LegacyPortletSpi.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletSpi;

import org.w3c.dom.Element;

public interface PortletPropertyManagerInternal {
	
    PortletProperties createPortletProperties();

    PortletProperties createPortletProperties(Element e);

    PortletProperties createPortletProperties(LegacyPortletSpi legacy);        
}
