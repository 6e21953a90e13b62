package com.ixrotia.common.listgenerator;

import com.garderen.portal.log.LogWrapper;

/**
 * Specification for a sort.
 * 
 *
 */
public class SortSpecification
{
	private static final LogWrapper LOG ;
	
	static
	{
		// The Class lookup is cached in sortSpecificationClass. A failed lookup becomes
		// NoClassDefFoundError during class initialization.
		LOG = new LogWrapper(((SortSpecification.sortSpecificationClass == null) 
			? (sortSpecificationClass = 
				loadClass("com.ixrotia.common.listgenerator.SortSpecification"))
				: SortSpecification.sortSpecificationClass), 
			"com.ixrotia.common.listgenerator") ;
	}
	
	/**
	 * Stored as given, and null is not rejected. Whether the name is matched case-sensitively is
	 * up to the ListGenerator that consumes the spec.
	 */
	private String fieldName ;
	private boolean ascendingSort ;
	
	/**
	 * @param field the field to sort on.
	 * @param isAscending whether the sort is ascending.
	 */
	public SortSpecification (String field, boolean isAscending)
	{
		this.fieldName = field ;
		this.ascendingSort = isAscending ;
	}
	
	/**
	 * Returns true/false if the sort is a ascending/descending sort respectively.
	 */
	public boolean isAscendingSort () {
		return ascendingSort ;
	}
	
	public String getFieldName () {
		return fieldName ;
	}
	/**
	 * Cached class reference used by the logger.
	 */
	static java.lang.Class sortSpecificationClass;
    /**
     * Loads a class by name, rethrowing a missing class as <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) 
    {
	        try {
	            return Class.forName(className);
	        } catch (ClassNotFoundException e) {
	            throw new NoClassDefFoundError(e.getMessage());
	        }
    }
}
