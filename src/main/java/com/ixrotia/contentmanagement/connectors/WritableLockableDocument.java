/*
 * Adds applying and releasing a lock to a document that is both lockable and writable.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

public interface WritableLockableDocument extends LockableDocument, WritableConnectorDocument {

	public void applyLock(ConnectorContext context) throws ContentException;

	public void releaseLock(ConnectorContext context) throws ContentException;

}
