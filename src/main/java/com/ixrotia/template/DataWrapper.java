/*
 * Stores named string or object values in a Hashtable with an optional data type label, ignoring
 * null names and replacing null values, which Hashtable rejects.
 */
package com.ixrotia.template;

import java.util.Hashtable;

class DataWrapper 
{
	// Optional String indicating the type of data this represents.
	String dataType = ""; 
	
	Hashtable data = new Hashtable();
	
	DataWrapper(String aDataType) 
	{
		if (aDataType != null)
			dataType = aDataType;
	}
	
	void put(String aTagName, String aTagValue) 
	{
		if (aTagName != null)
			data.put(aTagName, (aTagValue != null ? aTagValue : ""));
	}
	
	void putObj(String aObjName, Object aObjValue) 
	{
		if (aObjName != null)
			data.put(aObjName, (aObjValue != null ? aObjValue : new Object()));
	}
	
	String getDataType() 
	{
		return dataType;
	}
	
	String get(String aTagName) 
	{
		// The stored value is cast, so reading a putObj entry that is not a String throws
		// ClassCastException.
		return (String)data.get(aTagName);
	}
	
	Object getObj(String aObjName) 
	{
	    return data.get(aObjName);
	}
}
