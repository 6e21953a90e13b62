package com.ixrotia.portalbeans.explorer;

/**
 * If an ExplorerItem has a special image that the implementation would like 
 * to have used with its Name on the visual interface, that implementor should 
 * implement this interface.  It will ask applying classes for a String name of 
 * an image to use to visually represent the object.  The display priority of
 * the image will be at the discretion of the module's viewing JSP.
 */
public interface HasImage {

	/**
	 * The returned name is the key into ExplorerTree's item images table.
	 */
	public String getImageTagName();

}
