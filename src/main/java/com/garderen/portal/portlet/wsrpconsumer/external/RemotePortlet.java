package com.garderen.portal.portlet.wsrpconsumer.external;

import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;

import oasis.names.tc.wsrp.v1.types.PortletContext;

import org.apache.wsrp4j.consumer.PortletKey;

/**
 * A portlet offered by a remote WSRP producer, as the consumer sees it: its key, its portlet
 * context and the parent (point-of-presence) handle it was cloned from.
 */
public interface RemotePortlet extends Cloneable
{
	public PortletKey getPortletKey();

	public PortletContext getPortletContext();

	public void setPortletContext(PortletContext portletContext);

	public boolean isConsumerConfigured();

	public String getParent();

	public void setParent(String popHandle);

	public boolean isUserSpecific();

	public void setUserSpecific(boolean userSpecific);

	public String getGroupID() throws PortletPersistenceException;

	public PortletAvailability getAvailability();

	public void setAvailability(PortletAvailability availability);

	public String getStateChangeControl();

	public void setStateChangeControl(String stateChange);

	public Object clone() throws CloneNotSupportedException;
}
