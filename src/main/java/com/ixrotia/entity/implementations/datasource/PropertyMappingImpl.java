/*
 * Binds one property ID to the data field name it maps to, plus a default value that stays null
 * until it is set.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.PropertyMapping;

public class PropertyMappingImpl implements PropertyMapping {

	/**
	 * These fields are package-private, so classes in this package can read or change them without
	 * going through the accessors.
	 */
	String propertyID;
	String propertyMappedName;
	String defaultValue;
	
	/**
	 * The name argument is what getDataFieldName later returns; neither the ID nor the name has a
	 * setter.
	 */
	PropertyMappingImpl(String id, String name) {
		propertyID = id;
		propertyMappedName = name;
	}
	
	/**
	 * @see com.ixrotia.entity.datasource.PropertyMapping#getPropertyID()
	 */
	public String getPropertyID() {
		return propertyID;
	}

	/**
	 * @see com.ixrotia.entity.datasource.PropertyMapping#getDataFieldName()
	 */
	public String getDataFieldName() {
		return propertyMappedName;
	}
	
	/**
	 * @see com.ixrotia.entity.datasource.PropertyMapping#setDefaultValue(String)
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * @see com.ixrotia.entity.datasource.PropertyMapping#getDefaultValue()
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

}
