/*
 * Marks a cache key as a page UID; invalidating it removes every category the invalidation
 * strategy has recorded as containing that page. Because the base class compares only key strings,
 * it equals a key of any other type with the same string.
 */
package com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory;

/**
 * Cache key to indicate that key represents a page UID 
 */
public final class PortletCategoryCachePageKey extends PortletCategoryCacheKeyBase
{

	/**
	 * Constant representing this key type
	 */
    public static final String TYPE = (PortletCategoryCachePageKey.portletCategoryCachePageKeyClass == null ? (PortletCategoryCachePageKey.portletCategoryCachePageKeyClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory.PortletCategoryCachePageKey")) : PortletCategoryCachePageKey.portletCategoryCachePageKeyClass).getName();
    /**
     * Holds the class object loaded once for TYPE, whose fully qualified name onInvalidate
     * compares with getType() to pick the page map.
     */
    static Class portletCategoryCachePageKeyClass;
	
	public PortletCategoryCachePageKey(String key)
	{
		super(key);
	}

	/**
	 * getType() method
	 */
	public String getType()
	{
		return TYPE;
	}

    /**
     * Used only by the TYPE initializer; a ClassNotFoundException is turned into a
     * NoClassDefFoundError with the same message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
