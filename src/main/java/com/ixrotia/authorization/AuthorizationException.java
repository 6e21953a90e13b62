package com.ixrotia.authorization;

import com.garderen.portal.log.LogWrapper;

/**
 * In the occurrence of exceptions which result from the invocation of a call to
 * the Authorization API, an AuthorizationException will be thrown.
 */
public class AuthorizationException extends Exception 
{
    static Class authorizationExceptionClass;

    /**
     * The class is resolved by name and kept in the static field. A missing class fails class
     * initialisation with NoClassDefFoundError.
     */
    private static final LogWrapper LOG = new LogWrapper((authorizationExceptionClass == null
            ? authorizationExceptionClass = loadClass("com.ixrotia.authorization.AuthorizationException")
            : authorizationExceptionClass), "com.ixrotia.authorization");

    private int severity = SEVERITY_VERBOSE;

    private String message = null;

    private Exception prevException = null;

    /**
     * setSeverity accepts only these two values. SUCCINT logs the message alone; VERBOSE also logs
     * the stored exception.
     */
    public static final int SEVERITY_SUCCINT = 3499;

    public static final int SEVERITY_VERBOSE = 2989;

    /**
     * Constructs an AuthorizationException for a given Exception.
     * 
     * @param prevException the Exception causing this exception.
     */
    public AuthorizationException(Exception prevException) 
    {
        // prevException must be non-null. Its message becomes the Throwable message and, with a
        // prefix, the logged message.
        super(prevException.getMessage());
        setSeverity(SEVERITY_VERBOSE);
        message = ("Exception: Third-Party:" + prevException.getMessage());
        this.prevException = prevException;
    }

    /**
     * Constructs an AuthorizationException.
     * 
     * @param message a descriptive message of the exception.
     */
    public AuthorizationException(String message, int severity) 
    {
        super(message);
        setSeverity(severity);
        this.message = message;
        // With no cause given, the exception records itself, so verbose logging prints its own
        // stack.
        this.prevException = this;
    }

    public AuthorizationException(String message) 
    {
        this(message, SEVERITY_SUCCINT);
    }

    /**
     * Outputs info about the exception which occurred at a given class and
     * method.
     * 
     * @param clazz an AuthorizationException was thrown in this class.
     * @param methodName an AuthorizationException was thrown in this method.
     */
    public void log(Class clazz, String methodName) 
    {
        // Nothing is logged unless the log accepts level 4 and both the class and the method name
        // are given.
        if (LOG.willLogAtLevel(LogWrapper.INFO) && clazz != null && methodName != null) 
        {
            if (severity == SEVERITY_SUCCINT) 
            {
                LOG.info(clazz.getName() + "." + methodName + ":  " + message);
            }
            else
            {
                LOG.info(clazz.getName() + "." + methodName + ":  " + message, 
                    prevException);
            }
        }
    }

    public int getSeverity() 
    {
        return severity;
    }

    public boolean setSeverity(int severity) 
    {
        // A rejected value leaves the previous severity in place. In a constructor that is the
        // field default, VERBOSE.
        if (!assertion(severity == SEVERITY_SUCCINT || severity == SEVERITY_VERBOSE, 
            "invalid severity level provided for an exception.")) 
        {
            return false;
        }

        this.severity = severity;
        return true;
    }

    private static boolean assertion(boolean condition, String failmessage) 
    {
        return AuthorizationManager.assertion(condition, failmessage);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
