/*
 * Resolves, lists and deletes portlet applications for the UID registry and the list-generator
 * framework, delegating storage to the provider SPI that PortletServiceProviderRegistry returns
 * for JsrPortletManager.PROVIDER. The private constructor registers the singleton with UIDRegistry
 * and stores that SPI in a static field, which the inner lister and both UID methods read, so
 * getInstance must have succeeded before any of them is used. Listing flows from
 * getPortletApplicationList or PortletApplicationLister.getList through sort checks and filter
 * translation to the SPI's iterator, which PortletApplicationIterator wraps so that each provider
 * element becomes a PortletApplication inside a CollectionPagedIterator. Deletion runs inside a
 * transaction: it optionally cascades to portlet types, then deletes through the SPI and finally
 * drops the UID registration.
 */
package com.garderen.portal.portlet.management.external;

import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLSortSpecification;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletManager;
import com.garderen.portal.portlet.management.external.filter.OptimizedFilter;
import com.garderen.portal.portlet.management.external.filter.PortletApplicationFilter;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.filter.PortletApplicationFilterWrapper;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** This class is a singleton that manages all <code>PortletApplication</code> instances. 
 */
public final class PortletApplicationManager implements UniquelyIdentifiableManager 
{
	/**
	 * LOG : LogWrapper instance for logging to the Portal Runtime logging system.
	 */
	private static final LogWrapper LOG = new LogWrapper(PortletApplicationManager.class,
	    "com.garderen.portal.portlet.management.external");
	
	// The supported UID types for this manager
	private static final Collection SUPPORTED_TYPES =
	    Collections.unmodifiableCollection(Arrays.asList(new String[] { "PortletApplication" } ));
	
	// Local reference to this singleton for faster access.
	private static PortletApplicationManager instance;
	
    /**
     * Assigned only by the private constructor, so it stays null until the first successful
     * getInstance call; PortletApplicationLister reads it on every list and search call.
     */
    private static PortletApplicationManagerSpi portletApplicationManagerSpi; 
    
	// The portlet application list generator.
	private PortletApplicationLister portletApplicationLister; 
	
	/** Gets the single instance of the PortletApplicationManager.
	 * 
	 * @return This singleton's instance.
	 */
	public static synchronized PortletApplicationManager getInstance() {
		// The class-level lock lets the constructor run at most once even with concurrent callers;
		// if the constructor throws, instance stays null and the next call tries again.
		return ( instance == null ? ( instance = new PortletApplicationManager() ) : instance );
	}
	
	/**
	 * Only constructor - it's private so we can get instances only through the getInstance() method.
	 */
	private PortletApplicationManager() {
		
		// Registers this object with UIDRegistry as a UniquelyIdentifiableManager;
		// getSupportedUIDTypes reports the single type, "PortletApplication", that it declares.
		UIDRegistry.getInstance().registerUIDManager(this);
		
		try {
			portletApplicationManagerSpi 
				= PortletServiceProviderRegistry.getInstance().getPortletApplicationManager(JsrPortletManager.PROVIDER);
		} catch (PortletResourceNotFoundException prnfex) {
		    // The lookup failure is logged first, because the IllegalStateException thrown next
		    // carries only a message and not the original exception.
		    LOG.warning(prnfex);
			throw new IllegalStateException("JsrPortletManager.initialize(). The Jsr Portlet Application System is in an invalid state. Could not retrieve the Jsr Application Manager from the Portlet Registry." );
		}
		
		// The lister is an inner class, so it reaches the static SPI field and this manager's
		// instance through its enclosing reference.
		portletApplicationLister = new PortletApplicationLister();
	}
	
    /** Convenience API that retrieves a list of portlet applications based on the given parameters.
     * @param fieldToSortOn
     * @param sortAscending
     * @param filters
     * @param rowsPerPage
     * @return a paged iterator of portlet applications
     * @throws ListGeneratorException
     */
    public PagedIterator getPortletApplicationList(PortletField fieldToSortOn,
                        boolean sortAscending, Collection filters, int rowsPerPage)
        throws ListGeneratorException {
        
        // Null arguments become defaults, sorting on TITLE and using an empty filter list; the
        // lister accepts only the title field, so any other PortletField, such as CREATED_DATE,
        // makes getList throw IllegalArgumentException.
        if (fieldToSortOn == null)
            fieldToSortOn = PortletField.TITLE;
        if (filters == null)
            filters = new ArrayList();
        
        return portletApplicationLister.getList(fieldToSortOn.getName(), sortAscending, filters, rowsPerPage);
    }

	public PortletApplicationLister getPortletApplicationLister() {
	    return portletApplicationLister;
	}
	
    /** Returns a <code>Collection</code> of the <code>SearchFilter<code>s supported by the
     * portlet application list generator for the given search value.
     * @param searchValue
     * @return A collection of filters that this source Gatherer supports.
     */
    public Collection getSupportedSearchFilters(String searchValue) 
    {
        if (searchValue == null)
            throw new NullPointerException("PortletTypeManager.getSupportedSearchFilters(searchValue==NULL){}"); 
        
        // The set holds exactly one element: the provider's search filter for searchValue with a
        // null search property.
        Set filters = new HashSet();
        filters.add(portletApplicationLister.getSearchFilter(searchValue, null));
        return filters;
    }
    
	// PortletApplicationManager Operations
    
    /**
     * 
     * Get the PortletApplication object uniquely identified by UID.
     * 
     */
	public UniquelyIdentifiable getObjectFromUID(String UID) throws UIDException {
	
		if ( UID == null ) {
			throw new NullPointerException("PortletApplicationManager.getObjectFromUID(UID=NULL){}"); 
		}

		PortletApplicationSpi portletAppSpi = null;
		
		// Both a provider lookup failure and a null result are reported as UIDException, so
		// callers only need to handle one exception type for a missing application.
		try {
			// Retrieve the Portlet Application from the Provider
			portletAppSpi = portletApplicationManagerSpi.getPortletApplicationSpi(UID);  
		} catch ( PortletResourceNotFoundException e) {
			throw new UIDException(e);
		}
		
		if ( portletAppSpi == null ) {
			throw new UIDException(new PortletResourceNotFoundException (new StringBuffer().append("Could not find Portlet Application with UID=").append(UID).toString()) );	
		}
		else {
			// Create a PortletApplication 
			PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance(); 
			// The public PortletApplication is built around the SPI object by the internal
			// implementation obtained from PortletManagementAPI, not by this manager.
			PortletApplicationManagerInternal portletApplicationManagerInternal = portletManagementAPI.getPortletApplicationImplementation();
			PortletApplication portletApplication = portletApplicationManagerInternal.createPortletApplication(portletAppSpi);
					
			return portletApplication;
		}

	}


	public void deleteObjectFromUID(String UID) throws UIDException {
	
		if ( UID == null ) {
		    throw new NullPointerException("PortletApplicationManager.deleteObjectFromUID(name=NULL){}"); 
		}
		
		// The transaction begins before any lookup and ends in the finally block, so it is closed
		// even when the lookup, the cascade or the SPI delete throws.
		Transaction t = TransactionManager.getInstance().getTransaction();
		t.begin();

		try {
			PortletApplication portletApplication = (PortletApplication) getObjectFromUID(UID);

			// Call delete on every porltet type we are about to delete
			// We only delete them if the service provider supports cascading deletes 
			// for portlet types on portlet applications deletes
			if ( portletApplication.getPortletServiceProvider().supportsCascadeToPortletTypeOnPortltetApplicationDelete()) {

				// Asking for Integer.MAX_VALUE rows per page means the first page is expected to
				// hold every portlet type, and only that one page is read and deleted.
				PagedIterator pagedIterator = portletApplication.getPortletTypes(Integer.MAX_VALUE);
				
				if (pagedIterator.hasNextPage()) {
					List porltetTypes = pagedIterator.nextPage();
					
					for (Iterator iterator = porltetTypes.iterator(); iterator.hasNext();) {
						PortletType portletType = (PortletType) iterator.next();
						portletType.delete();
					}

				}

			}

			PortletApplicationSpi portletAppSpi = null;

			// The object returned by getObjectFromUID is cast to PortletApplicationInternal to
			// reach the provider SPI that it wraps.
			portletAppSpi = ((PortletApplicationInternal) portletApplication).getPortletApplicationSpi();

			if (portletAppSpi == null) {
				throw new UIDException(
					new PortletResourceNotFoundException(
						new StringBuffer().append("Could not find Portlet Application with UID=").append(
							UID).toString()));
			} else {
				portletAppSpi.delete();
			}

			// Deregistration runs only after the SPI delete has returned without throwing.
			deregister(portletApplication);

		} catch (PortletException pex) {
			// Any PortletException raised while deleting types or the application is rethrown as
			// UIDException, matching the contract of this method.
			throw new UIDException(pex);
		} finally {
			t.end();
		}
	}

	private void deregister(PortletApplication portletApplication) throws UIDException {
		if ( portletApplication == null ) {
		    throw new NullPointerException("PortletApplicationManager.deregister(portletApplication=NULL){}"); 
		}
		
		UIDRegistry.getInstance().deregisterUID(portletApplication);
	}


    public Collection getSupportedUIDTypes() {
		return SUPPORTED_TYPES;
	}

	/**
	 * Serves as list generator, search-filter generator and sort-specification generator for
	 * portlet applications, with all data coming from the static SPI.
	 */
	public final class PortletApplicationLister implements ListGenerator, SearchFilterGenerator, SortSpecificationGenerator
	{
		public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage)
		throws ListGeneratorException
		{
			
			String fieldToSortOn = PortletField.TITLE.getName();
			boolean sortAscending = true;
			
			// Sort rules: a null or empty collection means title ascending, more than one element
			// throws, and the single element must be a SortSpecification; its field name is
			// lowercased, so "SORT_BY_TITLE" becomes "sort_by_title" and passes the title check in
			// the other getList, while any other field throws there.
			if ( (sortSpecifications != null) && (sortSpecifications.size() > 1) ) 
			{
				throw new IllegalArgumentException("This ListGenerator implementation will only support a single " + 
										"sort specification.");   
			}
			
			if ( (sortSpecifications != null) && sortSpecifications.size() == 1 ) 
			{
				Object sortSpecification = sortSpecifications.iterator().next();
				
				if ( ! (sortSpecification instanceof SortSpecification) ) 
				{
					throw new IllegalArgumentException (
						"sortSpecifications argument to getList(Collection,Collection,int) must " + 
						"contain only SortSpecification objects.");
				}
			
				fieldToSortOn = ((SortSpecification)sortSpecification).getFieldName().toLowerCase();
				sortAscending = ((SortSpecification)sortSpecification).isAscendingSort();
			}
			
			return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
			
		}
		
		public PagedIterator getList(String fieldToSortOn, boolean sortAscending,
		  Collection filters, int rowsPerPage)throws ListGeneratorException
		{

			if ( fieldToSortOn == null )
			{
				fieldToSortOn = PortletField.TITLE.getName();
			}

			// Only the title field passes here, although getSortSpecification also accepts the
			// created-date field; whatever the sort field, the SPI always receives
			// PortletField.TITLE and only the sortAscending direction is forwarded.
			if ( !fieldToSortOn.equals(PortletField.TITLE.getName()) )
			{
				throw new IllegalArgumentException(
					"PortletApplicationManager:getList(String,boolean,Collection,int) will only support " + 
					"sorting on title.");
			}
			
			if ( filters == null ) 
			{
				filters = new ArrayList();
			}
			else
			{
				// Only non-null filter collections go through translation; a null collection
				// becomes an empty list instead.
				filters = processFilters(filters);
			}
			
			// get an iterator list generator from the provider
			Iterator providerManagedIterator = portletApplicationManagerSpi.getList(PortletField.TITLE, sortAscending, filters, rowsPerPage);
	        
			// rowsPerPage is handed both to the SPI and to CollectionPagedIterator, which pages
			// the converted PortletApplication objects.
			return new CollectionPagedIterator(
						new PortletApplicationManager.PortletApplicationIterator(      
						PortletApplicationManager.this, providerManagedIterator) , rowsPerPage);
		}
	    
    	/** This method will translate all <code>OptimizedFilter</code>s to their acual type.  This method will also
    	 * replace <code>PortletApplicationFilter</code>s with the <code>PortletApplicationFilterWrapper</code> alternative.
    	 * @param filters The filters to be processed
    	 * @return Processed filters
    	 */
    	private Collection processFilters(Collection filters) {
    	    // Builds a new list in the original order: an OptimizedFilter is replaced by its inner
    	    // filter, a PortletApplicationFilter is wrapped in PortletApplicationFilterWrapper,
    	    // any other Filter is kept, and non-Filter objects are silently dropped. The order of
    	    // the instanceof checks matters, because an object that is both an OptimizedFilter and
    	    // a Filter gets unwrapped instead of kept.
    	    if (filters == null)
    	        throw new NullPointerException("PortletTypeManager.processFilters(filters==NULL){}"); 
    	    
    	    Collection listGenF = new ArrayList();
    	    Iterator iterator = filters.iterator();
    	    
    	    while(iterator.hasNext()) {
    		Object filter = iterator.next();

    		if (filter instanceof OptimizedFilter)
    		    listGenF.add(((OptimizedFilter)filter).getFilter());
    		else if (filter instanceof PortletApplicationFilter)
    		{
    			PortletApplicationFilterWrapper pfw = new PortletApplicationFilterWrapper((PortletApplicationFilter)filter);
    			listGenF.add(pfw);
    		}        		
    		else if (filter instanceof Filter)
    		    listGenF.add(filter);
    	    }
    	    
    	    return listGenF;
    	}
		
		public SearchFilter getSearchFilter(String searchValue, String searchProperty)
		{
	        // Only searchValue is checked; a null searchProperty is passed on to the provider
	        // unchanged.
	        if (searchValue == null) 
	            throw new NullPointerException(
	                    "PortletTypeManager.getSupportedSearchFilters(searchValue=NULL,searchProperty){}"); 
			return portletApplicationManagerSpi.getSearchFilter(searchValue, searchProperty);
		}
		
		public SortSpecification getSortSpecification(String fieldToSortOn, boolean isAscending)
		{
	        
            if (fieldToSortOn == null)
                fieldToSortOn = PortletField.TITLE.getName(); 

            // Both title and created date pass this check, but only title produces a
            // specification, so for example ("sort_by_creation_date", true) returns null, and a
            // null field name is treated as title.
            if (!fieldToSortOn.equals(PortletField.TITLE.getName()) && !fieldToSortOn.equals(PortletField.CREATED_DATE.getName()))
            {
                throw new IllegalArgumentException(
                    "PortletApplicationManager:getList(PortletField,boolean,Collection,int) will " + 
                    "only support sorting on title or deployed date..");
            }   

			SQLSortSpecification sqlSortSpecification = null;

			// Only sorting on title yields a sort specification
			if ( fieldToSortOn.equals(PortletField.TITLE.getName()) )
			{
				sqlSortSpecification = new SQLSortSpecification(fieldToSortOn, isAscending, 1);
			}
			return sqlSortSpecification;
		}
				
	}
	
	/**
	* Collection iterator wrapper class that creates portlet applications from
	* the provider's portlet application iterator.
	*/
	public static class PortletApplicationIterator extends AbstractFilteredIterator {
	  /**
	   * Provider iterator of PortletApplicationSpi elements; each element is consumed once by
	   * next0.
	   */
	  private Iterator iterator;
	  private final PortletApplicationManager portletApplicationManager;

		public PortletApplicationIterator(PortletApplicationManager portletApplicationManager, Iterator providerPortletApplicationIterator) 
		{
		    this.portletApplicationManager = portletApplicationManager;
			if ( providerPortletApplicationIterator == null ) {
				throw new NullPointerException("PortletApplicationIterator.PortletApplicationIterator(providerPortletApplicationIterator=NULL){}"); 
			}
		
			iterator = providerPortletApplicationIterator;
		}
		  
		/**
		 * Each call converts at most one provider element into a PortletApplication through the
		 * internal implementation; once the provider iterator is exhausted it returns null, and
		 * any element that is not a PortletApplicationSpi causes a ClassCastException.
		 */
		protected Object next0()
		{
			Object portletApplication = null;
			PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance(); 
			PortletApplicationManagerInternal portletApplicationManagerInternal = portletManagementAPI.getPortletApplicationImplementation();
						
			if ( iterator.hasNext() ) {
				portletApplication = portletApplicationManagerInternal.createPortletApplication((PortletApplicationSpi) iterator.next());
			}
			else {
				portletApplication = null;
			}
			
			return portletApplication;
		}	
	}
		
}
