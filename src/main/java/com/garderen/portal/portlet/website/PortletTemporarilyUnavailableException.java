/*
 * Signals that a portlet is temporarily unavailable, recording when it is expected to become
 * available again and reporting that through getErrorParameters as a flag followed by a date.
 */
package com.garderen.portal.portlet.website;

import java.util.Calendar;
import java.util.Date;

/**
 * This exception indicates that the portlet is temporarily unavailable,
 * optionally until a given time.
 * 
 */
@SuppressWarnings("serial")
public class PortletTemporarilyUnavailableException extends PortletRenderException {

	private final Date timeOfAvailibility;

	/**
	 * The argument is in seconds and is added to the current time, e.g. 30 gives now plus 30
	 * seconds; zero or negative leaves no time.
	 */
	public PortletTemporarilyUnavailableException(int timeToAvailibility) {
		if (timeToAvailibility > 0) {
			Calendar now = Calendar.getInstance();
			now.add(Calendar.SECOND, timeToAvailibility);
			timeOfAvailibility = now.getTime();
		} else {
			timeOfAvailibility = null;
		}
	}

	public String getName() {
		return "temporarily_unavailable_error";
	}

	public Object[] getErrorParameters() {

		Object[] errorParameters;
		// The first parameter is 0 when no time is known and 1 when the second holds the date.
		if (timeOfAvailibility == null) {
			errorParameters = new Object[] { new Integer(0), null };
		} else {
			errorParameters = new Object[] { new Integer(1),
					timeOfAvailibility };
		}
		return errorParameters;
	}
}
