/*
 * Get/set contract pairing a portlet mode with an id string and a description list.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface CustomPortletModeType {
    /**
     * Raw, untyped list with no matching setter.
     */
    List getDescription();

    PortletModeType getPortletMode();

    void setPortletMode(PortletModeType portletMode);

    String getId();

    void setId(String id);
}
