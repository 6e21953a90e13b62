/*
 * Maps a property ID to a data field name and a default value.
 */
package com.ixrotia.entity.datasource;

public interface PropertyMapping 
{

	public String getPropertyID();
	
	public String getDataFieldName();
	
	public String getDefaultValue();
}
