package com.ixrotia.settings;

import com.ixrotia.common.internal.WrapperException;

/**
 * The SettingsException will be thrown any time a Settings
 * related operation cannot be performed.
 */
public class SettingsException extends WrapperException
{
    /**
     * Constructs a new SettingsException.
     */
    public SettingsException()
    {
    }

    /**
     * Constructs a new SettingsException associated with
     * the specified java.lang.Exception.
     *
     * @param ex the java.lang.Exception to associate
     */
    public SettingsException(Exception ex)
    {
        // SettingsNotFoundException extends this class, so catching SettingsException also catches
        // not-found.
        super(ex);
    }

    /**
     * Constructs a new SettingsException with a user-friendly
     * String description of the exception.
     *
     * @param message the String describing the exception
     */
    public SettingsException(String message)
    {
        // SQLSettingsSource throws this message-only form when no connection is available, which
        // is distinct from not-found.
        super(message);
    }

    /**
     * Constructs a new SettingsException with a user-friendly
     * String description of the exception. The specified
     * java.lang.Exception will also be associated with the
     * instance.
     *
     * @param message the String describing the exception
     * @param ex the java.lang.Exception to associate
     */
    public SettingsException(String message,
                             Exception ex)
    {
        super(message, ex);
    }
}
