package com.ixrotia.search;

/**
 * Represents a collection of information that can be used as a source for search results.
*/

public interface Catalog {

	/**
		Get the unique ID for this catalog.
	*/
	
	public String getID();

	/**
		Get the user-friendly name for this catalog.
	*/
	
	public String getName();


	/**
		Get the description for this catalog.
	*/
	
	public String getDescription();


	/**
		Get the language for this catalog.
	*/
	
	public String getLanguage();

	
}
