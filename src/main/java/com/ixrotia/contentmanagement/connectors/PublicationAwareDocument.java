/*
 * Adds a per-context check of whether a document is published.
 */
package com.ixrotia.contentmanagement.connectors;

public interface PublicationAwareDocument extends ConnectorDocument {

	public boolean isPublished(ConnectorContext context);

}
