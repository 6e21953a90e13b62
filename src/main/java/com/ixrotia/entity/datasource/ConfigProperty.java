/*
 * Exposes a keyed configuration entry holding either one value or a set.
 */
package com.ixrotia.entity.datasource;

import java.util.Set;

public interface ConfigProperty 
{
	public String getKey();
	
	public boolean isMultiValue();
	
	public String getValue();
	
	public Set getValues();

}
