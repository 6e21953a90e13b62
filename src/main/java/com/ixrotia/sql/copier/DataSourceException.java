package com.ixrotia.sql.copier;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Wrapper class for exceptions thrown by DataSource objects. */
public class DataSourceException extends Exception {

    /** The nested exception. */
    private Exception exception;

    /** Construct a new exception with the given message.
     *
     *  @param message the message for this excepsion
     */
    public DataSourceException (String message) {
        super(message);
    }


    /** Construct a new exception that wraps a nested exception.
     *
     *  @param e the nested exception
     */
    public DataSourceException (Exception e) {
        // The message is the nested exception's toString, so the nested exception's class name
        // shows up in getMessage as well.
        super(e.toString());
        exception = e;
    }


    /** Construct a new exception with the given message
     *  that wraps a nested exception.
     *
     *  @param message the message for this exception
     *  @param e the nested exception
     */
    public DataSourceException (String message, Exception e) {
        super(message);
        exception = e;
    }


    /** Return any nested exception, if there is one
     *
     *  @return the exception, or null if there is none
     */
    public Exception getException () {
        return exception;
    }


    /** Get a String version of the exception.
     */
    public String toString () {
        if (exception != null) {
            StringWriter w = new StringWriter();
            // The nested exception's full stack trace is embedded in the returned string between
            // nested-exception markers, so the result can span many lines.
            exception.printStackTrace(new PrintWriter(w));
            return super.toString() + "<nested-exception>" + w.toString() + "</nested-exception>";
        } else {
            return super.toString();
        }
    }
}
