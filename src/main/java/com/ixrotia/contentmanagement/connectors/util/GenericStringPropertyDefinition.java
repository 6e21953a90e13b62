/*
 * Extends the generic property definition with an optional maximum length for string-valued
 * properties and keeps the parent's ID-based equality, hashing and ordering.
 */
package com.ixrotia.contentmanagement.connectors.util;

import com.ixrotia.contentmanagement.connectors.ConnectorStringPropertyDefinition;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;

import java.io.Serializable;

public class GenericStringPropertyDefinition extends GenericPropertyDefinition implements ConnectorStringPropertyDefinition, Serializable {
	
	private static final long serialVersionUID = 1L;
    
	/**
	 * Boxed, so it may be null when no limit is given; this class stores and returns it without
	 * checking it.
	 */
	Integer maxLength;
	
	public GenericStringPropertyDefinition(String id, Class type, Formattable name, Formattable shortName, Formattable description, Boolean isWritable, Boolean isSearchable, Integer maxLength) {
		super(id, type, name, shortName, description, isWritable, isSearchable);
		this.maxLength = maxLength;
	}
	
	public Integer getMaxLength() {
		return maxLength;
	}
	
	/**
	 * Builds the same lines as the parent, header included, and appends the maximum length, which
	 * prints as null when unset.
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
		.append("- Max Length: ").append(maxLength).append("\n")
		.toString();
	}
}
