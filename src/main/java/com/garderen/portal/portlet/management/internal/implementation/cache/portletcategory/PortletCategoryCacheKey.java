/*
 * Marks a cache key as naming one category, so invalidating it removes just that category's entry
 * from the store.
 */
package com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory;

public final class PortletCategoryCacheKey extends PortletCategoryCacheKeyBase
{
	/**
	 * Constant representing this key type
	 */
    public static final String TYPE = (PortletCategoryCacheKey.portletCategoryCacheKeyClass == null ? (PortletCategoryCacheKey.portletCategoryCacheKeyClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory.PortletCategoryCacheKey")) : PortletCategoryCacheKey.portletCategoryCacheKeyClass).getName();
    /**
     * Holds the class object loaded once for TYPE; TYPE is this class's fully qualified name,
     * which onInvalidate compares with getType().
     */
    static Class portletCategoryCacheKeyClass;
	
	public PortletCategoryCacheKey(String key)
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
     * NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
