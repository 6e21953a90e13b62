/*
 * A checked exception that carries only a message, for theme descriptor errors.
 */
package com.ixrotia.template;

public class ThemeDescriptorException extends Exception {
    public ThemeDescriptorException(String message) {
        super(message);
    }
}
