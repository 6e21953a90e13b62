/*
 * Entry point to a content store: createContext builds a ConnectorContext for a User, and that
 * context is passed to each lookup, visibility check, move and copy. getDocument and getFolder
 * resolve paths to ConnectorDocument and ConnectorFolder, and the canSee checks take the same
 * paths.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.users.User;

import java.util.Set;

public interface Connector {

	public int getConnectorMajorVersion();

	public int getConnectorMinorVersion();

	public String getID();

	public ConnectorContext createContext(User user) throws ContentException;

	public ConnectorDocument getDocument(ConnectorContext context, String path) throws ContentException;

	public boolean canSeeDocument(ConnectorContext context, String path);

	public ConnectorFolder getFolder(ConnectorContext context, String path) throws ContentException;

	public boolean canSeeFolder(ConnectorContext context, String path);

	/**
	 * moveInto and copyInto return a ConnectorDocument for the result; supportsMove and
	 * supportsCopy are the matching per-context checks.
	 */
	public ConnectorDocument moveInto(ConnectorContext context, ConnectorDocument document, String folderPath) throws ContentException;

	public ConnectorDocument copyInto(ConnectorContext context, ConnectorDocument document, String folderPath) throws ContentException;

	public boolean supportsCopy(ConnectorContext context);

	public boolean supportsMove(ConnectorContext context);

	public Set getAvailableMountPoints(ConnectorContext context) throws ContentException;

}
