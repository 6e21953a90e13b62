package org.apache.wsrp4j.consumer;

import oasis.names.tc.wsrp.v1.types.MarkupContext;

/**
 * Stand-in for the WSRP toolkit's portlet session: the producer session ID and cached markup of
 * one portlet window.
 */
public interface WSRPPortletSession {
    public String getSessionID();

    public void setSessionID(String sessionID);

    public MarkupContext getCachedMarkup();

    public void updateMarkupCache(MarkupContext markupContext);
}
