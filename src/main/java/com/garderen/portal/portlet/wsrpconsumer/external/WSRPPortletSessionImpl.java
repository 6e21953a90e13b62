package com.garderen.portal.portlet.wsrpconsumer.external;

import oasis.names.tc.wsrp.v1.types.MarkupContext;

import org.apache.wsrp4j.consumer.WSRPPortletSession;

/**
 *
 * This implementation keeps the mapping of an instance and a WSRP session. This class stores the
 * following information - <ul> <li> session id </li> <li> navigational state </li> <li> instance
 * key </li> <li> cached markup </li> </ul>
 *
 */
public class WSRPPortletSessionImpl implements WSRPPortletSession
{

    // the session id of the session
    private String sessionID;

    // navigational state
    private String navigationalState;

	// instance key for the consumer
	private String instanceKey;

	/**
	 * Null until updateMarkupCache is first called.
	 */
	private MarkupContext cachedMarkup;

    /**
     * Constructor
     *
     * @param instanceKey
     *            the id to uniquely identify this rendering instance
     * @param navigationalState
     *            the navigational state of the portlet
     */
    public WSRPPortletSessionImpl(String instanceKey, String navigationalState)
    {
		// sessionID is not set here; it stays null until setSessionID is called.
		this.instanceKey = instanceKey;

        this.navigationalState = navigationalState;
    }

	public String getInstanceKey() {
		return instanceKey;
	}

	public void setInstanceKey(String instanceKey) {
		this.instanceKey = instanceKey;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getNavigationalState() {
		return navigationalState;
	}

	public void setNavigationalState(String navigationalState) {
		this.navigationalState = navigationalState;
	}

	public MarkupContext getCachedMarkup() {
		return cachedMarkup;
	}

	/**
	 * Replaces the cached markup rather than merging into it; passing null clears it.
	 */
	public void updateMarkupCache(MarkupContext markupContext) {
		this.cachedMarkup = markupContext;
	}
}
