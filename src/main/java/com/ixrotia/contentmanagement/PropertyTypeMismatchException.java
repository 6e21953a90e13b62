/*
 * A separate ContentException subtype for type mismatches, letting a catch block single this case
 * out. Its seven constructors mirror those of ContentException one for one and pass every argument
 * through unchanged, with no fields of its own.
 */
package com.ixrotia.contentmanagement;

public class PropertyTypeMismatchException extends ContentException
{
    public PropertyTypeMismatchException()
    {
        super();
    }

    public PropertyTypeMismatchException(Throwable rootCause)
    {
        super(rootCause);
    }

    public PropertyTypeMismatchException(String message)
    {
        super(message);
    }

    /**
     * messageName and replacements go through as given, in the same form the other content
     * exceptions use for message keys with parameters.
     */
    public PropertyTypeMismatchException(String messageName, Object[] replacements)
    {
        super(messageName, replacements);
    }

    public PropertyTypeMismatchException(
        String message,
        boolean isMessageName,
        Object[] replacements)
    {
        super(message, isMessageName, replacements);
    }

    public PropertyTypeMismatchException(
        String messageName,
        Object[] replacements,
        Throwable rootCause)
    {
        super(messageName, replacements, rootCause);
    }

    public PropertyTypeMismatchException(
        String message,
        boolean isMessageName,
        Object[] replacements,
        Throwable rootCause)
    {
        super(message, isMessageName, replacements, rootCause);
    }

}
