/*
 * Move permission checks, in general and into a given folder; WritableMovable performs the move.
 */
package com.ixrotia.contentmanagement.connectors;

public interface Movable {
	
	public boolean canMove(ConnectorContext context);
	
	public boolean canMoveInto(ConnectorContext context, ConnectorFolder folder);

}
