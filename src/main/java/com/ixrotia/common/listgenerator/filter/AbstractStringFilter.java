package com.ixrotia.common.listgenerator.filter;

import com.garderen.portal.log.LogWrapper;

/**
 * Convenient base class for creating Filters which match against a certain String attribute.
 * This class compares the String returned from getString() with 'filterVal'.
 */
public abstract class AbstractStringFilter implements Filter{
	
	  private static final LogWrapper LOG = new LogWrapper(((AbstractStringFilter.abstractStringFilterClass == null) 
				 ? (abstractStringFilterClass = 
				 		loadClass("com.ixrotia.common.listgenerator.filter.AbstractStringFilter")) 
					 : AbstractStringFilter.abstractStringFilterClass), 
					"com.ixrotia.common.listgenerator.filter") ;

	public static final int MATCH_CONTAINS = 1;
	public static final int MATCH_START = 2;
	public static final int MATCH_END = 3;
	public static final int MATCH_EQUAL = 4;
	
	private String filterValue;
	private int match;
	private boolean caseSensitive;
	
	/**
	 * @param filterValue Value to test against. If null then filterValue interpreted as empty string.
	 * @param match Match behavior which should be used when testing filterValue against
	 * the string returned from getString() when testing accept()
	 * @param caseSensitive whether or not to test filterValue against the string returned from getString()
	 * in a case sensitive fashion.
	 */
	public AbstractStringFilter(String filterValue, int match, boolean caseSensitive){
		// Only the four MATCH_ constants, 1 through 4, are accepted. Anything else fails at
		// construction rather than inside accept.
		if(match < MATCH_CONTAINS || match > MATCH_EQUAL) throw new IllegalArgumentException("Match value "+ match+" not supported." );
		// A null filter value becomes empty. With contains, start or end matching, every non-null
		// string is then accepted, since Java treats the empty string as contained in any string.
		if(filterValue == null) filterValue = "";
		
		if(caseSensitive){
			this.filterValue = filterValue;
		}else{
			// Lower-cased once here. accept lower-cases each value the same way, so both sides
			// compare in one case.
			this.filterValue = filterValue.toLowerCase();
		}
		this.match = match;
		this.caseSensitive = caseSensitive;

	}
	
	/**
	 * @param object object implementing providing a String.
	 * @return String which will be tested against the filterValue.
	 */
	public abstract String getString(Object object);
	
	/**
	 * Test the object against the filter as configured in the constructor.
	 * @return true if object's string matches filterValue based on supplied tests, false otherwise.
	 */
	public boolean accept(Object obj){
		String value = getString(obj);
		// An object with no string never matches, even when the filter value is empty.
		if(value == null) return false;
		
		if(caseSensitive == false) value = value.toLowerCase();
		
		switch(match){
			case MATCH_CONTAINS:
				return value.indexOf(this.filterValue)!= -1;
			case MATCH_START:
				return value.startsWith(this.filterValue);
			case MATCH_END:
				return value.endsWith(this.filterValue);
			case MATCH_EQUAL:
			// MATCH_EQUAL shares the default branch, and the constructor check keeps all other
			// values out.
			default:
				return value.equals(this.filterValue);
		}
	}

	/**
	 * Cached class reference used by the logger.
	 */
	static java.lang.Class abstractStringFilterClass;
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
