/*
 * Copy permission checks, in general and into a given folder, plus copyInto, which returns a
 * Copiable for the result.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

public interface Copiable {

	public boolean canCopy(ConnectorContext context);

	public boolean canCopyInto(ConnectorContext context, ConnectorFolder folder);

	public Copiable copyInto(ConnectorContext context, ConnectorFolder folder) throws ContentException;

}
