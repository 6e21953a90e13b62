/*
 * Describes one property by ID, Java Class type, Formattable name, short name and description,
 * plus whether it is writable and searchable.
 */
package com.ixrotia.contentmanagement;

import com.ixrotia.i18n.format.Formattable;

public interface PropertyDefinition 
{
    public String getID();

    public Class getType();

    public Formattable getName();

    public Formattable getShortName();

    public Formattable getDescription();

    public boolean isWritable();

    public boolean isSearchable();
}
