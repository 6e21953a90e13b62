package com.ixrotia.settings;

/**
 * The SettingsNotFoundException will be thrown if a Settings
 * object with the requested UID cannot be located.
 *
 */
public class SettingsNotFoundException extends SettingsException
{
    /**
     * Creates a new SettingsNotFoundException
     */
    public SettingsNotFoundException()
    {
    }

    /**
     * Constructs a new SettingsNotFoundException associated with
     * the specified java.lang.Exception.
     *
     * @param ex the java.lang.Exception to associate
     */
    public SettingsNotFoundException(Exception ex)
    {
        super(ex);
    }

    /**
     * Constructs a new SettingsNotFoundException with a user-friendly
     * String description of the exception.
     *
     * @param message the String describing the exception
     */
    public SettingsNotFoundException(String message)
    {
        // getSystemSettings catches this type to create the missing system Settings. Other
        // SettingsExceptions pass through to the caller.
        super(message);
    }

    /**
     * Constructs a new SettingsNotFoundException with a user-friendly
     * String description of the exception. The specified
     * java.lang.Exception will also be associated with the
     * instance.
     *
     * @param message the String describing the exception
     * @param ex the java.lang.Exception to associate
     */
    public SettingsNotFoundException(String message,
                                     Exception ex)
    {
        // SQLSettingsSource also throws this with a SQLException attached, so a failed query reads
        // as not found.
        super(message, ex);
    }

}
