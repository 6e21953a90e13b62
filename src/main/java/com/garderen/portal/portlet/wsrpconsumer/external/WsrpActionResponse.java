package com.garderen.portal.portlet.wsrpconsumer.external;

/**
 * Response to an action, carrying redirect, navigational state, window state and mode.
 *
 */
public interface WsrpActionResponse
{
	/**
	 * Takes the location to redirect to after the action.
	 */
	public void sendRedirect(String location);

	public void setNewNavigationalState(String navigationalState);

	public void setWindowState(String windowState);

	public void setMode(String mode);
}
