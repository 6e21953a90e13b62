/*
 * Setter through which an implementing object receives a ConnectorHelper.
 */
package com.ixrotia.contentmanagement.connectors;

public interface ConnectorHelperDependent {

	public void setConnectorHelper(ConnectorHelper connectorHelper);

}
