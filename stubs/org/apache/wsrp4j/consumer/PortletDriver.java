package org.apache.wsrp4j.consumer;

import oasis.names.tc.wsrp.v1.types.BlockingInteractionResponse;
import oasis.names.tc.wsrp.v1.types.DestroyPortletsResponse;
import oasis.names.tc.wsrp.v1.types.MarkupResponse;
import oasis.names.tc.wsrp.v1.types.PortletContext;
import oasis.names.tc.wsrp.v1.types.UserContext;

import org.apache.wsrp4j.exception.WSRPException;

/**
 * Stand-in for the WSRP toolkit's portlet driver: the calls a consumer makes on one remote portlet.
 */
public interface PortletDriver {
    public MarkupResponse getMarkup(PortletInformation request, String userID) throws WSRPException;

    public BlockingInteractionResponse performBlockingInteraction(PortletInformation request, String userID) throws WSRPException;

    public PortletContext clonePortlet(UserContext userContext) throws WSRPException;

    public DestroyPortletsResponse destroyPortlets(String[] portletHandles, UserContext userContext) throws WSRPException;
}
