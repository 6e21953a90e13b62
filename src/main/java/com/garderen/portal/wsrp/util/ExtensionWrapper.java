/*
 * Converts WSRP Extension objects to ExtensionValue beans or back, copying key, value, type and
 * group field by field. Each constructor builds one array by conversion and keeps the array it was
 * given as the other. Only the converted side has its nulls removed; the kept side is the caller's
 * own array, nulls included.
 */
package com.garderen.portal.wsrp.util;

import java.util.ArrayList;

import oasis.names.tc.wsrp.v1.types.Extension;

/**
 * Converts between WSRP extensions and extension values, in either direction. Null entries are
 * left out, so a partly filled array of values gives only the extensions it holds.
 */
public class ExtensionWrapper
{
	private final ExtensionValue[] extensionValues;
	private final Extension[] extensions;

	public ExtensionWrapper(Extension[] extensions)
	{
		ArrayList values = new ArrayList();
		for (int i = 0; i < extensions.length; i++)
		{
			if (extensions[i] != null)
			{
				ExtensionValue value = new ExtensionValue();
				value.setKey(extensions[i].getKey());
				value.setValue(extensions[i].getValue());
				value.setExtensionType(extensions[i].getExtensionType());
				value.setExtensionGroup(extensions[i].getExtensionGroup());
				values.add(value);
			}
		}
		// Example: three extensions with the middle one null give two values, while getExtensions
		// still returns the given three slots.
		this.extensionValues = (ExtensionValue[]) values.toArray(new ExtensionValue[0]);
		this.extensions = extensions;
	}

	public ExtensionWrapper(ExtensionValue[] extensionValues)
	{
		ArrayList converted = new ArrayList();
		for (int i = 0; i < extensionValues.length; i++)
		{
			if (extensionValues[i] != null)
			{
				Extension extension = new Extension();
				extension.setKey(extensionValues[i].getKey());
				extension.setValue(extensionValues[i].getValue());
				extension.setExtensionType(extensionValues[i].getExtensionType());
				extension.setExtensionGroup(extensionValues[i].getExtensionGroup());
				converted.add(extension);
			}
		}
		// The same holds here in reverse: extensions is compacted, while getExtensionValues
		// returns the given array unchanged.
		this.extensions = (Extension[]) converted.toArray(new Extension[0]);
		this.extensionValues = extensionValues;
	}

	public ExtensionValue[] getExtensionValues()
	{
		return extensionValues;
	}

	public Extension[] getExtensions()
	{
		return extensions;
	}
}
