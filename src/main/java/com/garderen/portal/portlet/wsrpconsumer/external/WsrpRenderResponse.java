/*
 * Render response type that only inherits the URL generator contract.
 */
package com.garderen.portal.portlet.wsrpconsumer.external;

import org.apache.wsrp4j.consumer.URLGenerator;

public interface WsrpRenderResponse extends URLGenerator {
}
