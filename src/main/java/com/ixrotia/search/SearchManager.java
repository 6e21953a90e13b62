package com.ixrotia.search;

import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

public class SearchManager {
  static Class searchManagerClass;
  /**
   * searchManagerClass is filled on first use by classForName, so a missing class fails class
   * initialization here.
   */
  private static final LogWrapper LOG = new LogWrapper(searchManagerClass == null ? (searchManagerClass = classForName("com.ixrotia.search.SearchManager")) : searchManagerClass, "com.ixrotia.search");
	
	/**
	 * Default constructor.
	 * 
	 */
	public SearchManager() { }
	
	
	/**
	 * Returns the default search engine.
	 *
	 * @return the default search engine, or null if there is no search engine service manager
	*/
	
	public static SearchEngine getDefaultSearchEngine() {
		// Both lookups use the manager registered as "search_engine" and give null when there is
		// none.
		ServiceManager manager = ServiceManager.getServiceManager("search_engine");
		return (manager != null) ? (SearchEngine) manager.getDefaultService() : null;
	}
	
	
	/**
	 * Returns the search engine with the given ID.
	 *
	 * @param id the ID of the search engine
	 * @return the search engine, or null if there is no search engine service manager
	*/
	
	public static SearchEngine getSearchEngine( String id ) {
		ServiceManager manager = ServiceManager.getServiceManager("search_engine");
		return (manager != null) ? (SearchEngine) manager.getService(id) : null;
	}
	
	
	/* Helper methods */
	
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked exception becomes an Error so it can be thrown from a static initializer.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
