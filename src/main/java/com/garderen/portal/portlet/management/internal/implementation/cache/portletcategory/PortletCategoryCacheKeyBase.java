package com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory;

import java.io.Serializable;

/**
 * Base of the typed keys used for invalidation. The concrete type, not the string, chooses what is
 * invalidated.
 */
public abstract class PortletCategoryCacheKeyBase implements Serializable
{
	/**
	 * Version of this serializable class. This field should be incremented when there is a change to
	 * the underlying structure.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * String key used to identify keys
	 */
	private String key = null;

	/**
	 * Construct a portlet key base ...
	 */
	public PortletCategoryCacheKeyBase(String key)
	{
		if(key == null)
		{
			// The key string must be non-null, since equals and hashCode use it without checks.
			throw new NullPointerException("PortletKey.PortletKey(key=NULL){}");
		}
		this.key = key;
	}

	/**
	 * Get key accessor method
	 */
	public String getKey()
	{
		return this.key;
	}

	/**
	 * Two keys are equal when their key strings are equal, regardless of the key type.
	 */
	public boolean equals(Object objectToTest)
	{
		boolean equal = false;

		if(objectToTest == null || !(objectToTest instanceof PortletCategoryCacheKeyBase))
		{
			equal = false;
		}
		else
		{
			if(objectToTest == this)
			{
				equal = true;
			}
			else
			{
				equal = this.key.equals(((PortletCategoryCacheKeyBase)objectToTest).key);
			}
		}
		return equal;
	}

	/**
	 * Override hashcode (needed any time equals is overriden)
	 */
	public int hashCode()
	{
		return this.key.hashCode();
	}

	/**
	 * getType() returns the TYPE constant of the concrete key class
	 */
	public abstract String getType();
}
