/*
 * Supplies the image root plus folder-browsing and document-properties URLs.
 */
package com.ixrotia.content.presentation;

public interface DirectoryView {
	public String getImageRoot();
	public String getExplorerURL(String folderName);
	public String getPropertiesURL(String folderName, String documentName);
}
