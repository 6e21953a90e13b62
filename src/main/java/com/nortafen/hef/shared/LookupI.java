package com.nortafen.hef.shared;

/**
 * Defines the structure for a Lookup object.
 *
 */

public interface LookupI {
	/**
	 * Code and description can both be changed after construction through the setters.
	 */
	public String getCode();
	public String getDescription();
	public void setCode(String code);
	public void setDescription(String description);
}
