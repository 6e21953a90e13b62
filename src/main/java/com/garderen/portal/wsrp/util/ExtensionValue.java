package com.garderen.portal.wsrp.util;

/**
 * One WSRP extension as a value: its key, its value, its XML schema type and the group it belongs
 * to.
 */
public class ExtensionValue
{
	private String key;
	private String value;
	private String extensionType;
	private String extensionGroup;

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getExtensionType()
	{
		return extensionType;
	}

	public void setExtensionType(String extensionType)
	{
		this.extensionType = extensionType;
	}

	public String getExtensionGroup()
	{
		return extensionGroup;
	}

	public void setExtensionGroup(String extensionGroup)
	{
		this.extensionGroup = extensionGroup;
	}
}
