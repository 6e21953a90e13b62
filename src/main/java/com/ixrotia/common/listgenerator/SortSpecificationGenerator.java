package com.ixrotia.common.listgenerator;

/**
 * Lets callers obtain SortSpecification instances for named fields without hard-coding field-name
 * strings at each call site.
 */
public interface SortSpecificationGenerator {

	/**
	 * Generates a <code>SortSpecification</code> for the given field and direction.
	 * 
	 * <p>Generating specs using this mechanism
	 * would be typesafe instead of relying on magic strings inserted into code.</p>
	 * 
	 * @param name the name of the field to sort on.
	 * @return a <code>SortSpecification</code> object that can be used in subsequent calls
	 * to <code>ListGenerator.getList()</code>.
	 */
	public SortSpecification getSortSpecification(String name, boolean isAscending);	
	
}
