package com.ixrotia.i18n.locale;

/**
 * This exception is the base class for all locale related exceptions.
 */
public class LocaleException extends Exception {

    /**
     * Construct a new LocaleException object.
     */
    LocaleException() {
        // Constructors are package-private, so only this package can create these exceptions.
        super();
    }

    /**
     * Constructs a new LocaleException object with the specified error message.
     *
     * @param msg the error message.
     */
    LocaleException(String msg) {
        super(msg);
    }

}
