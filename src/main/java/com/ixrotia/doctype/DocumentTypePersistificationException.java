/*
 * Checked exception with a message, thrown when document types cannot be saved or removed.
 */
package com.ixrotia.doctype;

public class DocumentTypePersistificationException extends DocumentTypeException {

	public DocumentTypePersistificationException(String msg) {
		super(msg);
	}

}
