package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.common.DateUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Date;
import java.util.Map;

/**
 * Extracts the standard data format for search-based filters.
 * 
 *
 */
public abstract class AbstractSearchFilter implements Filter {
	
	private static final LogWrapper LOG = new LogWrapper(((AbstractSearchFilter.abstractSearchFilterClass == null) 
			 ? (abstractSearchFilterClass = 
			 		loadClass("com.ixrotia.common.listgenerator.filter.AbstractSearchFilter")) 
				 : AbstractSearchFilter.abstractSearchFilterClass), 
			"com.ixrotia.common.listgenerator.filter") ;
      
  public static final String QUERY_TYPE = "query_type";
  public static final String ADVANCED_QUERY = "advanced_query";
  public static final String BASIC_QUERY = "basic_query";
  
  public static final String TEXT_TERM = "query_term_text";
  public static final String DATE_TERM = "query_term_date";
  
  protected boolean isAdvanced = false;
  protected String text = null;
  protected String date = null;
  protected Date parsedDate = null;
  
  public AbstractSearchFilter(Map criteria) {
    // A null map leaves the defaults: a basic query with no text and no date.
    if (criteria != null) {
      // Any QUERY_TYPE value other than ADVANCED_QUERY, including a missing one, counts as a basic
      // query.
      if (ADVANCED_QUERY.equals(criteria.get(QUERY_TYPE))) isAdvanced = true;
      
      // Values are cast to String, so a non-String entry under TEXT_TERM or DATE_TERM throws
      // ClassCastException.
      text = (String)criteria.get(TEXT_TERM);
      
      date = (String)criteria.get(DATE_TERM);
      
      // parsedDate stays null whenever StringUtils.isEmpty rejects date, so subclasses should test
      // parsedDate rather than date.
      if (!StringUtils.isEmpty(date)) {
        parsedDate = DateUtils.mmddyyToDate(date);
      }
    }
  }  

	/**
	 * Implementations of this class must define the match behavior of this filter
	 * based on the behavior and attributes of <code>obj</code> (when running
	 * <code>accept(Object)</code> hooks.
	 * 
	 * @return whether the item should be kept in the result set for the
	 * <code>FilteredIterator</code>.
	 */
	public abstract boolean accept (Object obj) ;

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
	/**
	 * Cached class reference used by the logger.
	 */
	static java.lang.Class abstractSearchFilterClass;
}
