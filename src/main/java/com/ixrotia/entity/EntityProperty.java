/*
 * Describes one property of an entity type: its ID, data type, size limit, flags for editing,
 * searching, display, requirement and uniqueness, a default value, a title, a description and
 * aliases. Only code in the same package can build one or add aliases, because the constructor and
 * addAlias are package-private. Everything else is read through getters.
 */
package com.ixrotia.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class EntityProperty
{
	private String ID;
	/**
	 * A set, so adding the same alias twice keeps a single copy.
	 */
	private HashSet aliases = new HashSet();
	private boolean editable;
	private boolean searchable;
	private boolean displayable;
	private Class dataType;
	private int maxSize;
	private boolean required;
	private Object defaultValue;
	private boolean unique;
	private String title;
	private String description;

	/**
	 * Private, so no caller can create a property without an ID and a data type.
	 */
	private EntityProperty() { }

	EntityProperty(
		String ID,
		Class dataType,
		int maxSize,
		boolean editable,
		boolean searchable,
		boolean displayable,
		boolean required,
		boolean unique,
		String title,
		String description,
		String defaultValue)
	{
		// Fails fast when the ID or data type is null, and the message names both values so the
		// missing one shows as null.
		if (ID == null || dataType == null)
		{
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append("One of the following parameters is null:");
			exceptionMessage.append("\n\t ID: " + ID);
			exceptionMessage.append("\n\t dataType: " + dataType);

			throw new NullPointerException(exceptionMessage.toString());
		}

		this.ID = ID;
		this.dataType = dataType;
		this.maxSize = maxSize;
		this.editable = editable;
		this.searchable = searchable;
		this.displayable = displayable;
		this.required = required;
		this.unique = unique;
		this.defaultValue = defaultValue;
		// The title falls back to the ID. For example, ID "email" with a null title gives the
		// title "email". A null description becomes an empty one.
		this.title = title != null ? title : ID;
		this.description = description != null ? description : "";
	}

	void addAlias(String aliasToAdd)
	{
		this.aliases.add(aliasToAdd);
	}

	public Collection getAliases()
	{
		// A read-only view over the live set, so callers cannot change it but do see aliases added
		// later.
		return Collections.unmodifiableCollection(aliases);
	}

	public String getID()
	{
		return ID;
	}

	public boolean isEditable()
	{
		return this.editable;
	}

	public boolean isSearchable()
	{
		return this.searchable;
	}

	public boolean isDisplayable()
	{
		return this.displayable;
	}

	public boolean isRequired()
	{
		return this.required;
	}

	public boolean isUnique()
	{
		return this.unique;
	}

	public Class getDataType()
	{
		return this.dataType;
	}

	public int getMaxSize()
	{
		return this.maxSize;
	}

	public Object getDefaultValue()
	{
		return this.defaultValue;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}
}
