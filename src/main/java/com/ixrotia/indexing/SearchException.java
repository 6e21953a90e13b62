package com.ixrotia.indexing;

import com.ixrotia.common.internal.WrapperException;
import com.garderen.portal.util.StringUtils;

import java.text.MessageFormat;

/**
 * Introduces mechanisms to handle messages with params. The {@link WrapperException}
 * section on serialization applies to this class.
 */
public class SearchException extends WrapperException  {

    /**
     * The exception that caused this object to be thrown
     */
    protected Throwable nestedException;

    /**
     * Represents a null exception.
     */
    public SearchException() {
        // The cast selects the Throwable constructor, because a bare null would match both the
        // String and the Throwable overloads.
        this((Exception) null);
    }

    /**
     * Represents a exception with the given exception.
     * @param ex the exception that contains the stack trace that errored<br>
     *           out the application
     */
    public SearchException(Throwable ex) {
        this(null, null, ex);
    }

    /**
     * Represents a exception with the given message.
     * @param message the message that describes the error<br>
     *                condition that occured to cause the error
     */
    public SearchException(String message) {
        this(message, null);
    }

    /**
     * Represents a exception with the given message and supplied
     * cause exception.
     *
     * @param message error message
     * @param cause supplying exception
     */
    public SearchException(String message, Throwable cause)
    {
       this(message, null, cause);
    }

    /**
     * Represents a exception with the given message and supplied
     * cause exception.
     *
     * @param messageFormat error message with '{x}' params.
     * @param args the 'x' parameters in messageFormat
     * @param cause supplying exception
     */
    public SearchException(String messageFormat, Object[] args, Throwable cause)
    {
       super(getMessageFromText(messageFormat, args,cause));
       nestedException = cause;
    }

    /**
     * Process message params
     */
    protected static String getMessageFromText(String messageFormat, Object[] args, Throwable cause) {
        String exceptionText = messageFormat;
        if (args != null) {
          // MessageFormat is applied only when args is non-null, so quotes and braces in a message
          // without args pass through unchanged. Example: "Bad {0}" with {"x"} gives "Bad x".
          MessageFormat f = new MessageFormat(messageFormat);
          exceptionText = f.format(args);
        }
        // A null or empty message falls back to cause.toString(); with neither present the message
        // is null.
        if (StringUtils.isEmpty(exceptionText)) {
            exceptionText = (cause == null)?null:cause.toString();
        }
        return exceptionText;
    }
}
