package com.ixrotia.services;

/**
 * A configuration property that holds a plain value (String, Long, Double, Date or Boolean).
 */
public class ValueProperty extends Property
{
	private static final long serialVersionUID = 1L;
	private Object value;

	public ValueProperty(String key, Object value)
	{
		super(key);
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
}
