package com.ixrotia.sql.copier;

/** Wrapper class for DataSink exceptions. */
public class DataSinkException extends Exception {

    /** The nested exception. */
    private Exception exception;


    /** Construct a new exception with the given message.
     *
     *  @param message the message for this excepsion
     */
    public DataSinkException (String message) {
        super(message);
    }


    /** Construct a new exception that wraps the given exception.
     *
     *  @param e the nested exception
     */
    public DataSinkException (Exception e) {
        // The message is the nested exception's toString, so the nested exception's class name
        // shows up in getMessage as well.
        super(e.toString());
        exception = e;
    }


    /** Construct a new exception with the given message
     *  that wraps the exception.
     *
     *  @param message the message for the exception
     *  @param e the nested exception
     */
    public DataSinkException (String message, Exception e) {
        super(message);
        exception = e;
    }


    /** Return the nested exception, if any.
     *
     *  @return the nested exception or null if none
     */
    public Exception getException () {
        return exception;
    }


    /** Return a string version of the exception.
     */
    public String toString () {
        if (exception != null) {
            // The nested exception's text is added only when one was given; the message-only
            // constructor leaves it null.
            return super.toString() + "contains exception: " + exception.toString();
        } else {
            return super.toString();
        }
    }
}
