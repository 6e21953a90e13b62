/*
 * Read-only lock state: whether the caller can lock, unlock or owns the lock, and who locked it
 * and when.
 */
package com.ixrotia.contentmanagement.connectors;

import java.util.Date;

public interface LockableDocument extends ConnectorDocument {

	public boolean canLock(ConnectorContext context);

	public boolean ownsLock(ConnectorContext context);

	public boolean canUnlock(ConnectorContext context);

	public boolean isLocked(ConnectorContext context);

	public String getLockOwnerName(ConnectorContext context);

	public Date getLockDate(ConnectorContext context);

}
