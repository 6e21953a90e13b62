package com.nortafen.hef.shared;

/**
 * Defines the structure for a simple Code-Value pair.
 *
 */

public interface CodeValuePairI {
	/**
	 * Code and value are separate strings, both changeable through the setters.
	 */
	public String getCode();
	public void setCode(String code);
	public String getValue();
	public void setValue(String value);
}
