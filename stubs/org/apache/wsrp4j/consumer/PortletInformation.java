package org.apache.wsrp4j.consumer;

import oasis.names.tc.wsrp.v1.types.MarkupContext;
import oasis.names.tc.wsrp.v1.types.NamedString;

/**
 * Stand-in for the WSRP toolkit's request information: what a consumer sends about one portlet
 * window in a markup or interaction request.
 */
public interface PortletInformation {
    public String getPortletInstanceKey();

    public String getSessionID();

    public String getNavigationalState();

    public String getMode();

    public String getWindowState();

    public String getInteractionState();

    public NamedString[] getFormParameters();

    public MarkupContext getCachedMarkup();
}
