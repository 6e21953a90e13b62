package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import javax.portlet.ActionRequest;

/**
 * The Interface defines methods that are used internally and do not need
 * to exposed to the portlet developer through the public API.
 */
public interface InternalActionRequest extends InternalPortletRequest, ActionRequest {

}
