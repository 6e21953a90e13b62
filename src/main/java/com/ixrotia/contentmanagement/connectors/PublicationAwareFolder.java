/*
 * Folder listings limited to published documents: their names, and the documents themselves.
 */
package com.ixrotia.contentmanagement.connectors;

import java.util.Collection;

public interface PublicationAwareFolder extends ConnectorFolder {

	public Collection getPublishedDocumentNames(ConnectorContext context);

	public Collection getAllPublishedDocuments(ConnectorContext context);
}
