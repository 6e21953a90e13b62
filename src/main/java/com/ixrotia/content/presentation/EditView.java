/*
 * Adds document edit links and folder permission links to folder browsing.
 */
package com.ixrotia.content.presentation;

public interface EditView extends DirectoryView {
	public String getEditURL(String folderName, String documentName, String documentType);
	public String getPermissionsURL(String folderName);
}
