package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.user.User;

public interface ContextAwareConnector extends Connector {

	/**
	 * Its User is com.ixrotia.user.User, so this overloads Connector's createContext.
	 */
	public ConnectorContext createContext(User user) throws ContentException;

}
