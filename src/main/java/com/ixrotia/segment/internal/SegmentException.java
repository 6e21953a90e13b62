/*
 * Defines the checked exception for segment code, which carries its own message, a cause and a
 * severity that decides how log() reports it. Severity changes only through setSeverity, which
 * accepts just the succinct and verbose constants and leaves the check to
 * SegmentManager.assertion. Callers build the exception and then call log with the class and
 * method where it arose.
 */
package com.ixrotia.segment.internal;

import com.garderen.portal.log.LogWrapper;

public class SegmentException extends Exception {

    static Class segmentExceptionClass;

    /**
     * The logger's class is resolved once by name and cached in segmentExceptionClass before the
     * LogWrapper is built.
     */
    private static final LogWrapper LOG = new LogWrapper((segmentExceptionClass == null)
                                                         ? (segmentExceptionClass = loadClass(
                                                                                              "com.ixrotia.segment.internal.SegmentException"))
                                                         : segmentExceptionClass,
                                                         "com.ixrotia.segment.internal");

    /**
     * Field initializers run before each constructor body, so if setSeverity rejects a value, the
     * exception keeps this verbose default.
     */
    private int severity = SEVERITY_VERBOSE;
    private String message = null;
    private Exception prevException = null;

    public static final int SEVERITY_SUCCINT = 3499;
    public static final int SEVERITY_VERBOSE = 2989;

    /**
     * Constructor for wrapping third-party Exceptions.
     */
    public SegmentException(Exception prevEx) {
        // Because getMessage is called here, a null prevEx fails with NullPointerException before
        // the message or cause is stored.
        super(prevEx.getMessage());

        this.setSeverity(SEVERITY_VERBOSE);
        this.message = new StringBuffer().append("Exception: Third-Party:").append(prevEx.getMessage()).toString();
        this.prevException = prevEx;
    }

    /**
     * Secondary constructor.
     */
    public SegmentException(String error, int severity) {
        super(error);
        this.setSeverity(severity);
        this.message = error;
        prevException = this; // trivial reference
    }

    /**
     * By default, uses the succinct severity.
     */
    public SegmentException(String error) {
        this(error, SEVERITY_SUCCINT);
    }

    public void log(Class sourceClass, String sourceMethod) {
        // Nothing is logged unless INFO is enabled and both source arguments are non-null; a
        // logged line reads like "a.B.run:  msg".
        if (LOG.willLogAtLevel(LogWrapper.INFO) && sourceClass != null && sourceMethod != null) {
            if (severity == SEVERITY_SUCCINT) {
                LOG.info(new StringBuffer().append(sourceClass.getName()).append(".").append(sourceMethod).append(":  ").append(message).toString());
            } else {
                // Verbose severity also passes prevException, which is the wrapped exception or,
                // for the string constructors, this exception itself.
                LOG.info(new StringBuffer().append(sourceClass.getName()).append(".").append(sourceMethod).append(":  ").append(message).toString(), prevException);
            }
        }
    }

    public int getSeverity() {
        return severity;
    }

    public boolean setSeverity(int severity) {
        if (!assertion((severity == SEVERITY_SUCCINT || severity == SEVERITY_VERBOSE),
                       "invalid severity level provided for an exception.")) {
            return false;
        }
        this.severity = severity;
        return true;
    }

    private static boolean assertion(boolean predicate, String error) {
        return com.ixrotia.segment.internal.SegmentManager.assertion(predicate, error);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

}
