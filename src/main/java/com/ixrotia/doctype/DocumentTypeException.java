/*
 * Checked exception with only a message; the persistence and invalid-type exceptions extend it.
 */
package com.ixrotia.doctype;

public class DocumentTypeException extends Exception {

	public DocumentTypeException(String msg) {
		super(msg);
	}

}
