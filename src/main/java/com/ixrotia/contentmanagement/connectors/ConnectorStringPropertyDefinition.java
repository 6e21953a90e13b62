/*
 * Adds a maximum length for string properties; the Integer wrapper allows null.
 */
package com.ixrotia.contentmanagement.connectors;

public interface ConnectorStringPropertyDefinition extends ConnectorPropertyDefinition {

	public Integer getMaxLength();

}
