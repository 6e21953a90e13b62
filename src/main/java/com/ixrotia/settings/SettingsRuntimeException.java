package com.ixrotia.settings;

import com.ixrotia.common.internal.WrapperRuntimeException;

/**
 * Exception that extends a {@link RuntimeException} to take advantage of the 
 * benefits for instances where a caller should not necessarily have to catch a 
 * specific exception.
 */
public class SettingsRuntimeException extends WrapperRuntimeException {
    /**
     * Default constructor.
     */
    public SettingsRuntimeException() {
        super();
    }

    /**
     * Constructor that takes an error message.
     * @param message The error message.
     */
    public SettingsRuntimeException(String message) {
        super(message);
    }

    /**
     * Constructor that takes a {@link RuntimeException} nested exception.
     * @param ex The nested exception.
     */
    public SettingsRuntimeException(RuntimeException ex) {
        // The nested exception is passed up to WrapperRuntimeException, letting callers rethrow a
        // runtime failure as this unchecked type without declaring it.
        super(ex);
    }

    /**
     * Constructor that takes an error message and a {@link RuntimeException}
     * nested exception.
     * @param message The error message.
     * @param ex The nested exception.
     */
    public SettingsRuntimeException(String message, RuntimeException ex) {
        super(message, ex);
    }
}
