package com.ixrotia.search;

import com.ixrotia.services.Service;
import com.ixrotia.services.ServiceConfig;

/**
 * SearchEngine interface that must be implemented by all search driver implementations.
 * Portal SearchEngines are responsible for generating a 'Query' object which encompasses
 * the search criteria.  Portal SearchEngines also manage the list of catalogs (search
 * targets) for that particular implementation.
 *
 */

public interface SearchEngine extends Service{

	/**
		Initializes service with necessary configuration parameters.
		
		@param config the service configuration
	*/
	
	public void init( ServiceConfig config );


	/**
		Starts the service
	*/
	
	public void start();


	/**
		Stops the service
	*/
	
	public void stop();


	/**
		Restarts the service
	*/
	
	public void restart();


	/**
		Returns a string description of the service.
		
		@return service description
	*/
	
	public String getServiceInfo();


	/**
		Returns the ID of the search engine.
		
		@return ID of the search engine
	*/
	
	public String getID();


	/**
		Returns the user-friendly name of the search engine.
		
		@return user-friendly name of the search engine
	*/
	
	public String getName();


	/**
		Returns the description of the search engine.
		
		@return description of the search engine
	*/
	
	public String getDescription();


	/**
		Creates a Query instance.
		
		@return Query instance
	*/
	
	public Query createQuery();


	/**
		Creates a Query instance for the given query text.
		
		@param query_text query text string
		
		@return Query instance
	*/
	
	public Query createQuery(String query_text);


	/**
		Returns a Query object based on the query_string, which may have been persisted.
		@param query_string a query string which may have been persisted.
		
		@return Query instance
	*/
	
	public Query createQueryFromQueryString(String query_string);


	/**
		Creates and executes a query based on the query string provided.
		@param query_text query text string
		
		@return ResultSet instance
	*/
	
	public ResultSet executeQuery(String query_text);


	/**
		Returns all catalogs belonging to this search engine
		
		@return array representing catalogs.
	*/
	
	public Catalog[] getCatalogs();


	/**
		Returns the catalogs with the given ids belonging to this search engine
		
		@param catalog_ids string array of catalog IDs to return
		
		@return array representing catalogs.
	*/
	
	public Catalog[] getCatalogs( String[] catalog_ids );


	/**
		Returns a single catalog entry with the given id belonging to this search engine.
		
		@param catalog_id the id of the catalog to return.
		
		@return Catalog instance.
	*/
	
	public Catalog getCatalog( String catalog_id );


	/**
		Builds a new catalog object.  The new catalog is
		not added to the permanent catalog collection.
		
		@return Catalog instance.
	*/
	
	public Catalog makeCatalog();

}
