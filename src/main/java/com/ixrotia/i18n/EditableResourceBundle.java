package com.ixrotia.i18n;

import java.util.MissingResourceException;

/**
 * Adds editing to ReadOnlyResourceBundle. setValue and setComment may throw
 * MissingResourceException for unknown keys; EditableLocalizedBundle adds the key instead.
 */
public interface EditableResourceBundle extends ReadOnlyResourceBundle {
		
	/**
	 * Retrieves the Comment of an element.
	 * @param key	The non-null key representing the element whose comment to retrieve
	 * @return	The comment.
	 * @throws MissingResourceException If a key is specified which is not part of this bundle.
	 */
	public String handleGetComment(String key) throws MissingResourceException;
	
	/**
	 * Adds a key with its value and comment.
	 * @param key	The key to be added.
	 * @param value	The value of the key.
	 * @param comment	The comment of the key.
	 */
	public void addKey(String key, String value, String comment);

	
	/**
	 * Deletes a key and its associated comment and value.
	 * @param key The key to be deleted.
	 */
	public void deleteKey(String key);
	
	/**
	 * Change the value associated with the key.
	 * @param key The key whose value needs to be set
	 * @param value The value to be set
	 * @throws MissingResourceException If a key is specified which is not part of this bundle.
	 */	
	public void setValue(String key, String value) throws MissingResourceException;


	/**
	 * Set a comment for the key.
	 * @param key The key whose comment needs to be set
	 * @param comment The comment
	 * @throws MissingResourceException If a key is specified which is not part of this bundle.
	 */
	
	public void setComment(String key, String comment) throws MissingResourceException;
	
	
		
}
