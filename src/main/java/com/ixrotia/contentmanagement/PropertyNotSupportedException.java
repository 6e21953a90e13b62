/*
 * A distinct ContentException subtype, so callers can catch this case apart from other content
 * errors. Each of its seven constructors forwards its arguments unchanged to the ContentException
 * constructor with the same parameters, and the class adds no state.
 */
package com.ixrotia.contentmanagement;

public class PropertyNotSupportedException extends ContentException
{
    public PropertyNotSupportedException()
    {
        super();
    }

    public PropertyNotSupportedException(Throwable rootCause)
    {
        super(rootCause);
    }

    public PropertyNotSupportedException(String message)
    {
        super(message);
    }

    public PropertyNotSupportedException(String messageName, Object[] replacements)
    {
        super(messageName, replacements);
    }

    /**
     * The isMessageName flag is passed straight through, so how message is read is decided by
     * ContentException alone.
     */
    public PropertyNotSupportedException(
        String message,
        boolean isMessageName,
        Object[] replacements)
    {
        super(message, isMessageName, replacements);
    }

    public PropertyNotSupportedException(
        String messageName,
        Object[] replacements,
        Throwable rootCause)
    {
        super(messageName, replacements, rootCause);
    }

    public PropertyNotSupportedException(
        String message,
        boolean isMessageName,
        Object[] replacements,
        Throwable rootCause)
    {
        super(message, isMessageName, replacements, rootCause);
    }

}
