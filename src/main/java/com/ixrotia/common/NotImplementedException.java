/*
 * Unchecked exception for features without an implementation; the no-argument form uses a fixed
 * message and the other takes the caller's explanation.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

public class NotImplementedException extends java.lang.RuntimeException {
    private static final LogWrapper LOG = new LogWrapper(NotImplementedException.class, "com.ixrotia.common");

    public NotImplementedException() {
        super("Feature not implemented yet.");
    }

    public NotImplementedException(String explanation) {
        super(explanation);
    }
}
