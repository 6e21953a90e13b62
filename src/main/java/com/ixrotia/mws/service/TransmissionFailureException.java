package com.ixrotia.mws.service;

/**
 * <code>TransmissionFailureException</code> is used when a failure to communicate
 * with an MWS Server occurs. A failed communications is used as opposed to a no
 * communications as an attempt to communicate took place (maybe the wrong URL?), but
 * the communications never succeeded.
 *
 */
public class TransmissionFailureException extends Exception {

    /**
     * The cause is kept in this field rather than passed to super, so getCause() does not return
     * it. Read it through getRootException.
     */
    private Exception root = null;
    
    /**
     * Constructs a <code>TransmissionFailureException</code> with no
     * detail message
     */
    public TransmissionFailureException() {
        super();
    }

    /**
     * Constructs a <code>TransmissionFailureException</code> with the specified
     * detail message.
     *
     * @param s The detail message.
     */
    public TransmissionFailureException(String s) {
        super(s);
    }
    
    /**
     * Constructs a <code>TransmissionFailureException</code> with a nested exception
     * and a message
     *
     * @param e The root exception that caused this exception to be thrown
     * @param msg The detail message.
     */
    public TransmissionFailureException(Exception e, String msg) {
        super(msg);
        root = e;
    }
    
    /**
     * Null unless the exception was built with the two-argument constructor.
     */
    public Exception getRootException() {
        return root;
    }
}
