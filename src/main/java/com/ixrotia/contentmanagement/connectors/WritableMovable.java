/*
 * Performs the move into a folder that Movable's canMoveInto checks, failing with
 * ContentException.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

public interface WritableMovable extends Movable {

	public void moveInto(ConnectorContext context, ConnectorFolder folder) throws ContentException;

}
