package com.ixrotia.i18n.locale;

/**
 * This exception signals that a permissions error occurred.
 */
public class LocalePermissionException extends LocaleException {

    /**
     * Construct a new LocalePermissionException object.
     */
    LocalePermissionException() {
        // Only this package can raise it. Outside callers can still catch it as a LocaleException.
        super();
    }

    /**
     * Constructs a new LocalePermissionException object with the specified error message.
     *
     * @param msg the error message.
     */
    LocalePermissionException(String msg) {
        super(msg);
    }

}
