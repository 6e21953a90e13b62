package com.ixrotia.repository;

/**
 * This Exception is thrown when a {@link RepositoryElement RepositoryElement}
 * cannot be shared in a {@link Repository Repository}.
 */
public class UnsupportedShareException extends CannotCreateRepositoryElementReferenceException {
    /**
     * Constructor.
     */
    public UnsupportedShareException() {
    }

    /**
     * Assigns the Exception that caused this UnsupportedShareException to
     * occur.
     * @param nestedException The exception that caused this attempt to
     * fail.
     */
    public UnsupportedShareException(Exception nestedException) {
        // Every constructor delegates to the parent type, so code catching
        // CannotCreateRepositoryElementReferenceException also catches a refused share.
        super(nestedException);
    }

    /**
     * Constructor which receives and describes the general reason why
     * this exception was thrown.
     * @param s The reason why the system cannot instantiate a new
     * RepositoryElementReference.
     */
    public UnsupportedShareException(String s) {
        super(s);
    }

    /**
     * Constructor which receives and describes the general reason why
     * this exception was thrown.
     * @param s The reason why the system cannot instantiate a new
     * RepositoryElementReference.
     * @param nestedException The exception that caused this attempt to
     * fail.
     */
    public UnsupportedShareException(String s, Exception nestedException) {
        // The nested exception is passed along with the reason, so the underlying cause is kept.
        super(s, nestedException);
    }
}
