package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

import java.text.FieldPosition;
import java.text.MessageFormat;

/**
 * Class <code>SafeMessageFormat</code> wraps an object of type 
 * <code>java.text.MessageFormat</code>, but in addition, makes sure that 
 * any errors are caught and not allowed to propogate upward.
 *
 */
public class SafeMessageFormat {

    /**
     * private LogWrapper object to enable logging
     */
    private static final LogWrapper LOG = new LogWrapper(SafeMessageFormat.class, "com.ixrotia.common.website");

    /**
     * The underlying java.text.MessageFormat that will be used to execute the
     * method calls of this object.
     */
    private MessageFormat underlyingMessageformat;

    /**
     * Message returned in place of the formatted text when formatting fails
     */
    private static final String oopsMessage = "An error occured while attempting to translate another message.";

    /**
     * Constructor. Relies on <code>java.text.MessageFormat</code>'s constructor
     *
     * @param pattern - Pattern to be used with the MessageFormat constructor
     */
    public SafeMessageFormat(String pattern) {
        // Only formatting is guarded; an invalid pattern throws IllegalArgumentException from this
        // constructor.
        this.underlyingMessageformat = new MessageFormat(pattern);
    }

    /**
     * Replacement for <code>java.text.MessageFormat.format(...)</code> that
     * will always succeed, even if it fails. If an error occurs, 
     * the error will be logged and a generic error message
     * will be returned instead.
     *
     * @param source - the array of objects to apply to the pattern
     * @param result - string buffer in which to append the result
     * @param ignore - passed on to
     *                 <code>java.text.MessageFormat.format(...)</code>
     *
     */
    public StringBuffer format( Object[] source, StringBuffer result,
                                FieldPosition ignore ) {
        // Make a variable for the return value
        StringBuffer retVal = null;

        try {
            // On failure a new buffer holding only oopsMessage is returned instead of result, so
            // callers must use the return value.
            retVal = this.underlyingMessageformat.format(source,result,ignore);
        } catch( Exception ex ) {
            // The pattern and arguments are logged before the exception itself.
            logError(this.underlyingMessageformat.toPattern(),source);
            LOG.error( ex );

            retVal = new StringBuffer(oopsMessage);
        }

        // Return the result
        return retVal;
    }

    /**
     * Replacement for <code>java.text.MessageFormat.format(...)</code> that
     * will always succeed, even if it fails. If an error occurs, 
     * the error will be logged and a generic error message
     * will be returned instead.
     *
     * @param pattern - the pattern to format
     * @param arguments - the array of objects to apply to the pattern
     *
     */
    public static String format( String pattern, Object[] arguments ) {
        // Make a variable for the return value
        String retVal = null;

        try {
            retVal = MessageFormat.format(pattern,arguments);
        } catch( Exception ex ) {
            logError(pattern,arguments);
            LOG.error( ex );

            retVal = new String(oopsMessage);
        }

        // Return the result
        return retVal;
    }

    /**
     * Logs the pattern and arguments of a format call that failed.
     */
    private static void logError( String pattern, Object[] source ) {
        // The whole body is guarded, so a failing argument toString or a bad source array never
        // escapes the error path.
        try {
            // Make a stringbuffer to hold the diagnostic message
            StringBuffer message = 
                new StringBuffer("The following error occurred while ");
            message.append("attempting to call MessageFormat.format(");
            message.append(pattern);
            message.append(", {");

            // A null source throws NullPointerException here. An empty one skips the loop and
            // fails on index -1 below. Either way the catch logs that exception instead of the
            // message.
            for( int i = 0; i < source.length - 1; i++ ) {
                message.append( source[i] );
                message.append( ", " );
            }

            message.append( source[source.length - 1] );
            message.append( "})" );
            // log!
            LOG.error(message.toString());
        } catch( Exception ex ) {
            LOG.error( ex );
        }
    }

}
