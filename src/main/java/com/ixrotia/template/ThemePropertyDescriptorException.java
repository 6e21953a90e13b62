package com.ixrotia.template;

/* Class for throwing errors that happen while dealing with the ThemePropertyDescriptor.
 */
public class ThemePropertyDescriptorException extends Exception {

    /**
     * Carries a message describing why the descriptor could not be loaded.
     */
    public ThemePropertyDescriptorException(String msg) {
        super(msg);
    }
}
