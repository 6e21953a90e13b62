/*
 * Wraps the root cause when preference validation fails; the process-action execution declares it.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import com.ixrotia.common.internal.WrapperException;

public class PreferencesValidationException extends WrapperException {

	public PreferencesValidationException(Throwable rootCause) {
		super(rootCause);
	}
}
