package com.ixrotia.portalbeans.categories;

import com.ixrotia.common.internal.WrapperException;

/**
 * Wrapper class of Exceptions, thrown from the database and other underlying classes.
 */
public class DisplayCategoryException extends WrapperException {
	/**
	 * Constructor.
	 */
	public DisplayCategoryException() {
		super();
	}

	/**
	 * Constructor.
	 * @param message The error message describing the problem.
	 */
	public DisplayCategoryException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * @param t The internal Throwable that we are wrapping.
	 */
	public DisplayCategoryException(Throwable t) {
		// Keeps the original Throwable so database and lower-level failures reach callers as a
		// DisplayCategoryException.
		super(t);
	}
}
