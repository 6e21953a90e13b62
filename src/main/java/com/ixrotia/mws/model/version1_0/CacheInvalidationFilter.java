package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.Identifyable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents constraints for determining what data should be invalidated.
 * These constraints are within the following data scopes:
 * <ol>
 * <li> Public
 * <li> Group
 * <li> User
 * </ol>
 */
public class CacheInvalidationFilter implements Serializable, Identifyable {

	private static final long serialVersionUID = 1L;

	/** Values that can be used to specify that the service should invalidate only
     *  content that was generated within the context of a request. 
     */
	public static final String CONTEXT_SENSITIVE = "this";
	
	/** Values that can be used to specify that the service should invalidate any content. */
	public static final String CONTEXT_INSENSITIVE = "all";
	
	/** The filter for the bean that produces the JSP page.  It can match the context, all any specific bean ID. */
	private String beanFilter;

	/** The filter for the user that the page belongs to.  It can match the context, all any specific user ID. */
	private String userFilter;
	
	/** The filter for the locale that the page belongs to.  It can match the context, all any specific locale. */
	private String localeFilter;
	
	/** The filter for the view the page belongs to.  It can match the context, all any specific view ID. */
	private String viewFilter;	

	/** The filter for the domain that the page belongs to.  This value is only used in virual servers. */
	private String domainFilter;
	
	/** The filter for the MIME type of the document (such as "text/html" or "text/wml"). */
	private String documentTypeFilter;

	/** The filter for specific specialist keys. */
	private String specialistKeyFilter;

	/** The cached object ID, reset whenever a filter changes. */
	private transient Object intKey;

	/**
	 * Creates a new instance.
	 */
	public CacheInvalidationFilter() {

		// Every filter starts as CONTEXT_INSENSITIVE ("all").
		beanFilter = CONTEXT_INSENSITIVE;
		userFilter = CONTEXT_INSENSITIVE ;
		localeFilter = CONTEXT_INSENSITIVE ;
		viewFilter = CONTEXT_INSENSITIVE ;
		domainFilter = CONTEXT_INSENSITIVE;
		documentTypeFilter = CONTEXT_INSENSITIVE;
		specialistKeyFilter = CONTEXT_INSENSITIVE;
		// intKey is transient. After deserialization it is null, and objectID rebuilds it from the
		// filters.
		intKey = null;
	}
	
	/**
	 * Gets the bean filter.
	 * @return the bean filter
	 */
	public String getBeanFilter() {
		return beanFilter;
	}
	/**
	 * Sets the bean filter.
	 * @param name the bean filter
	 */
	public void setBeanFilter(String name) {
		this.beanFilter = name;
		// Each setter clears the cached key, so the next objectID call recomputes it from the
		// current values.
		intKey = null;
	}

	/**
	 * Gets the user filter.
	 * @return the user filter
	 */
	public String getUserFilter() {
		return userFilter;
	}
	/**
	 * Sets the user filter.
	 * @param name the user filter
	 */
	public void setUserFilter(String name) {
		this.userFilter = name;
		intKey = null;		
	}

	/**
	 * Gets the locale filter.
	 * @return the locale filter
	 */
	public String getLocaleFilter() {
		return localeFilter;
	}
	/**
	 * Sets the locale filter.
	 * @param name the locale filter
	 */
	public void setLocaleFilter(String name) {
		this.localeFilter = name;
		intKey = null;		
	}
	
	/**
	 * Gets the view filter.
	 * @return the view filter
	 */
	public String getViewFilter() {
		return viewFilter;
	}
	/**
	 * Sets the view filter.
	 * @param name the view filter
	 */
	public void setViewFilter(String name) {
		this.viewFilter = name;
		intKey = null;		
	}

	/**
	 * Gets the domain filter.
	 * @return the domain filter
	 */
	public String getDomainFilter() {
		return domainFilter;
	}
	/**
	 * Sets the domain filter.
	 * @param domainFilter the domain filter
	 */
	public void setDomainFilter(String domainFilter) {
		this.domainFilter = domainFilter;
		intKey = null;		
	}
	
	/**
	 * Gets the document type filter.
	 * @return the document type filter
	 */
	public String getDocumentTypeFilter() {
		return documentTypeFilter;
	}
	/**
	 * Sets the document type filter.
	 * @param documentTypeFilter the document type filter
	 */
	public void setDocumentTypeFilterFilter(String documentTypeFilter) {
		this.documentTypeFilter = documentTypeFilter;
		intKey = null;		
	}

	/**
	 * Gets the specialist key filter.
	 * @return the specialist key filter
	 */
	public String getSpecialistKeyFilter() {
		return specialistKeyFilter;
	}
	/**
	 * Sets the specialist key filter.
	 * @param specialistKeyFilter the specialist key filter
	 */
	public void setSpecialistKeyFilter(String specialistKeyFilter) {
		this.specialistKeyFilter = specialistKeyFilter;
		intKey = null;		
	}

	// interface Identifyable

    /**
     * Gets the object identifier.
     * @return an object that can be used as a hash key to identify the
     * object instance uniquely within the context of its class.
     */
	public Object objectID() {
		// The key lists every filter value in a fixed order, so two filters share it only when all
		// their values are equal, specific IDs included. A null filter stays null in the list.
		if (null == intKey) {
			// Built once and reused until a setter clears it.
			intKey = Arrays.asList(new String[] {userFilter, beanFilter, localeFilter, viewFilter,
				domainFilter, documentTypeFilter, specialistKeyFilter});
		}
		return intKey;
	}
}
