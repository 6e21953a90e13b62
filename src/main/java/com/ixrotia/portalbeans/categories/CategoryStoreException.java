package com.ixrotia.portalbeans.categories;

/**
 * Thrown when there is a communication problem between the CategoryStore and the object
 * trying to use it.
 */
public class CategoryStoreException extends DisplayCategoryException {
	/**
	 * Constructor.
	 */
	public CategoryStoreException() {
		super();
	}

	/**
	 * Constructor.
	 * @param message The error message describing the problem.
	 */
	public CategoryStoreException(String message) {
		// There is no constructor taking a Throwable, so a cause cannot be attached here.
		super(message);
	}
}
