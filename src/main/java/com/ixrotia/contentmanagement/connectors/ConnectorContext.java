package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.users.User;

/**
 * Per-user handle passed to connector calls, exposing its user and a close call.
 */
public interface ConnectorContext {
	
	public User getUser();
	
	public void close();

}
