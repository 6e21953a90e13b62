/*
 * Marker type for render-phase requests; it adds nothing to ContainerRequest.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface ContainerRenderRequest extends ContainerRequest {

}
