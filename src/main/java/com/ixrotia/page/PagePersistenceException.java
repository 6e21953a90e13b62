package com.ixrotia.page;

/**
 * An exception in persistence of the page object. Superclass for all page object
 * persistence exceptions.
 *
 */

public class PagePersistenceException extends PageException {

	/**
	 * Carries no message. Use the String form to include details.
	 */
	public PagePersistenceException() {
		super();
	}

	/**
	 * @param info A message containing further information
	 */
	public PagePersistenceException(String info) {
		super(info);
	}
}
