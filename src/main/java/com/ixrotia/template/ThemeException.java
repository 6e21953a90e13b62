/*
 * A checked exception for theme failures, created with or without a message.
 */
package com.ixrotia.template;

public class ThemeException extends Exception
{
    public ThemeException()
    { super(); }

    public ThemeException(String s)
    { super(s); }
}
