/*
 * Unchecked exception that carries an optional message. Its static logger is built from a class
 * object that loadClass resolves once and caches in comparatorFactoryExceptionClass.
 */
package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

public class ComparatorFactoryException extends RuntimeException {

    private static final LogWrapper LOG = new LogWrapper(ComparatorFactoryException.comparatorFactoryExceptionClass == null ? (ComparatorFactoryException.comparatorFactoryExceptionClass = loadClass("com.ixrotia.common.website.ComparatorFactoryException")) : ComparatorFactoryException.comparatorFactoryExceptionClass, "com.ixrotia.common.website");

    public ComparatorFactoryException() {
    }

    public ComparatorFactoryException(String message) {
        super(message);
    }

    // resolves the class used for the logger
    static Class loadClass(String className) {
        // A failed lookup becomes NoClassDefFoundError, so a missing class fails static
        // initialization of the logger.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class comparatorFactoryExceptionClass;
}
