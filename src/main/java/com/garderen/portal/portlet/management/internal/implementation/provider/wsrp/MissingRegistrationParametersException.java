package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.garderen.portal.portlet.management.external.PortletException;

/**
 * This is not an error condition. It should only be thrown when we fail due to
 * tried to register with a registration parameter that is required and it isn't
 * set.
 */

public class MissingRegistrationParametersException extends PortletException {

    /**
     * All three constructors only pass their arguments to PortletException. The separate type lets
     * callers tell a missing required registration parameter apart from other failures.
     */
    public MissingRegistrationParametersException(final Exception prevException) {
        super(prevException);
    }

    public MissingRegistrationParametersException(final String message, final Exception prevException) {
        super(message, prevException);
    }

    public MissingRegistrationParametersException(final String message) {
        super(message);
    }
}
