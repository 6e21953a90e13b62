/*
 * Marker type for action-phase requests; it adds nothing to ContainerRequest.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface ContainerActionRequest extends ContainerRequest {

}
