/*
 * Content accessors for portlet communication: a nested listening-contexts object plus a
 * broadcasting context and a portlet name held as strings, each set independently.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor;

public interface PortletCommunicationType {
    ListeningContextsType getListeningContexts();

    void setListeningContexts(ListeningContextsType value);

    String getBroadcastingContext();

    void setBroadcastingContext(String value);

    String getPortletName();

    void setPortletName(String value);
}
