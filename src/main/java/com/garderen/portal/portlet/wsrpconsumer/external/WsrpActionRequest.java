package com.garderen.portal.portlet.wsrpconsumer.external;

import java.io.IOException;

import oasis.names.tc.wsrp.v1.types.InteractionParams;

/**
 * Render request that also carries the interaction parameters of an action.
 *
 */
public interface WsrpActionRequest extends WsrpRenderRequest
{
    /**
     *  Gets the interaction parameters.
     *
     * @return InteractionParams
     *
	 * @throws IOException if the parameters cannot be read
	 */
	public InteractionParams getInteractionParams() throws IOException;
}
