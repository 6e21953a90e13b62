package com.ixrotia.template;

/**
 *  This exception class is used by the ThemeProperties
 *  when they encounter a problem.
 */
public class ThemePropertyException extends Exception {

    /**
     * Thrown without a message; the cause is given by the type alone.
     */
    public ThemePropertyException() {
        super();
    }

    /**
     * Carries a message describing the theme property failure.
     */
    public ThemePropertyException(String msg) {
        super(msg);
    }
}
