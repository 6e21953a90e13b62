/*
 * Checked exception thrown when an ID or title fails validation.
 */
package com.ixrotia.doctype;

public class InvalidDocumentTypeException extends DocumentTypeException {

	public InvalidDocumentTypeException(String msg) {
		super(msg);
	}

}
