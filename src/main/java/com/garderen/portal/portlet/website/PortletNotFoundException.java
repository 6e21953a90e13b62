package com.garderen.portal.portlet.website;

/**
 * This exception is thrown when no portlet can be found for the provided
 * portlet ID.
 * 
 */
@SuppressWarnings("serial")
public class PortletNotFoundException extends PortletRenderException {

	private static final Object[] EMPTY_ERROR_PARAMS = new Object[0];
	private String portletID;
	/**
	 * Defaults to false, so the single-argument and no-argument constructors report the ID as a
	 * UID.
	 */
	private boolean isFriendlyID = false;

	/**
	 * Construct an instance of PortletNotFoundException.
	 */
	public PortletNotFoundException() {

	}

	/**
	 * Construct an instance of PortletNotFoundException.
	 * 
	 * @param portletUID
	 *            the UID of the portlet
	 */
	public PortletNotFoundException(String portletUID) {
		// A bare ID is always treated as a UID, not a friendlyID.
		this(portletUID, false);
	}

	/**
	 * Construct an instance of PortletNotFoundException.
	 * 
	 * @param portletID
	 *            the ID of the portlet
	 * @param isFriendlyID
	 *            specifies whether the portletID is a friendlyID or not.
	 */
	public PortletNotFoundException(String portletID, boolean isFriendlyID) {
		this.portletID = portletID;
		this.isFriendlyID = isFriendlyID;
	}

	/**
	 * @return Message explaining why PortletNotFoundException was thrown.
	 */
	public String getMessage() {

		// The message is built on each call and ignores any superclass message. Example: ID "abc"
		// with isFriendlyID true gives "The requested portlet with friendlyID abc, could not be
		// found."
		StringBuffer errorMessage = new StringBuffer();

		if (portletID != null) {
			errorMessage.append("The requested portlet with ");
			String IDStringToAppend = isFriendlyID ? "friendlyID " : "UID ";
			errorMessage.append(IDStringToAppend);
			errorMessage.append(portletID);
			errorMessage.append(", could not be found.");
		} else {
			// Reached by the no-argument constructor or a null ID.
			errorMessage.append("The requested portlet could not be found.");
		}
		return errorMessage.toString();
	}

	public Object[] getErrorParameters() {
		return EMPTY_ERROR_PARAMS;
	}

	public String getName() {
		return "portlet_not_found_error";
	}
}
