/*
 * Describes one property: its ID, Java type, localizable names and description, and whether it is
 * writable or searchable.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.i18n.format.Formattable;

public interface ConnectorPropertyDefinition {

	public String getID();

	public Class getType();

	public Formattable getName();

	public Formattable getShortName();

	public Formattable getDescription();

	public Boolean isWritable();

	public Boolean isSearchable();

}
