package com.ixrotia.uid.internal.alias;

/**
 *
 * This exception is thrown when an operation in the AliasManager
 * encounters unexpected behavior, and the present UID should NOT be used.
 */
public class AliasException extends Exception {
    /**
     * Creates a new AliasException
     */
    public AliasException(){}

    /**
     * Creates a new AliasException
     *
     * @param msg  The specific string that represents the exception
     */
    public AliasException(String msg){
        // The message is kept as given, with no cause set.
        super(msg);
    }

    /**
     * Creates a new AliasException
     *
     * @param ex  The exception that caused this exception to be thrown
     */
    public AliasException(Exception ex){
        // ex becomes the cause, and the message is taken from ex.toString().
        super(ex);
    }

    /**
     * Creates a new AliasException
     *
     * @param msg  The message thrown with the exception
     * @param ex  The exception that caused this exception to be thrown
     */
    public AliasException(String msg, Exception ex){
        // Keeps both the message and the cause.
        super(msg,ex);
    }

}
