/*
 * Holds the description of one connector property: its ID, value type, localized name, short name
 * and description, and boxed writable and searchable flags. All of these are set once in the
 * constructor and returned by getters. Equality, hashing and ordering depend on the ID alone, so
 * definitions behave as keyed by ID in hash sets and sorted lists.
 */
package com.ixrotia.contentmanagement.connectors.util;

import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;

import java.io.Serializable;

public class GenericPropertyDefinition implements ConnectorPropertyDefinition, Comparable, Serializable {
	
	private static final long serialVersionUID = 1L;
    
	/**
	 * Fields are package-visible so the string subclass in this package can read them in its own
	 * toString.
	 */
	String id;
	Class type;
	Formattable name;
	Formattable shortName;
	Formattable description;
	Boolean isWritable;
	Boolean isSearchable;
	
	public GenericPropertyDefinition(String id, Class type, Formattable name, Formattable shortName, Formattable description, Boolean isWritable, Boolean isSearchable) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.shortName = shortName;
		this.description = description;
		this.isWritable = isWritable;
		this.isSearchable = isSearchable;
	}
	
	public String getID() {
		return id;
	}
	
	public Class getType() {
		return type;
	}
	
	public com.ixrotia.i18n.format.Formattable getName() {
		return name;
	}
	
	public com.ixrotia.i18n.format.Formattable getShortName() {
		return shortName;
	}
	
	public com.ixrotia.i18n.format.Formattable getDescription() {
		return description;
	}
	
	public Boolean isWritable() {
		return isWritable;
	}
	
	public Boolean isSearchable() {
		return isSearchable;
	}
	/**
	 * Only the ID is compared, so two definitions with the same ID but different types or labels
	 * are equal, and a string definition can equal a plain one. The ID must be non-null.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof GenericPropertyDefinition)) {
			return false;
		} else {
			GenericPropertyDefinition def = (GenericPropertyDefinition)o;
			return id.equals(def.id);
		}
	}
	public int hashCode() {
		return id.hashCode();
	}
	
	/**
	 * Labels are formatted with the default formatting context, and a missing label or flag prints
	 * as null.
	 */
	public String toString() {
		return new StringBuffer().append("GenericPropertyDefinition:\n")
		.append("- ID: ").append(id).append("\n")
		.append("- Type: ").append(type).append("\n")
		.append("- Searchable: ").append(isSearchable).append("\n")
		.append("- Writable: ").append(isWritable).append("\n")
		.append("- Name: ").append(name != null ? name.format(FormattingContext.getDefaultFormattingContext()) : null).append("\n")
		.append("- Short Name: ").append(shortName != null ? shortName.format(FormattingContext.getDefaultFormattingContext()) : null).append("\n")
		.append("- Description: ").append(description != null ? description.format(FormattingContext.getDefaultFormattingContext()) : null).append("\n")
		.toString();
	}
	
	/**
	 * Orders by the natural String order of the IDs, for example author before title. The argument
	 * must be a GenericPropertyDefinition, or the cast throws ClassCastException.
	 */
	public int compareTo(Object obj) {
		GenericPropertyDefinition def = (GenericPropertyDefinition)obj;
		return id.compareTo(def.id);
	}
}
