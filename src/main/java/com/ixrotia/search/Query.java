package com.ixrotia.search;

import java.util.Date;

/**
 * Abstraction for running a query.  The query can be specified using raw
 * query text or in a structured manner.  (Or some combination of the two.)
 *
 */

public interface Query {

	/**
		Run the configured query.
		
		@return the ResultSet for the query
	*/

	public ResultSet execute();


	/**
		Run a query using the given query text, and the currently configured search properties.
		
		@param query_text the string of text to search for
		@return the ResultSet for the query
	*/
	
	public ResultSet execute(String query_text);


	/**
		Set the query text to search for.
		
		@param query_text the string of text to search for
	*/
	
	public void setQueryText(String query_text);


	/**
		Set the number of results to return for each page.
		
		@param num_results the number of results to return for each page
	*/
	
	public void setResultsPerPage(int num_results);


	/**
		Set which page of results to return.
		
		@param page the page of search results to return
	*/
	
	public void setPage(int page);
	
	
	/**
		Sorts the results by date (newest first).
	*/
	
	public void sortByDate();


	/**
		Sorts the results by relevancy (highest first).
	*/
	
	public void sortByRelevancy();


	/**
		Sets the sort direction.
		@param ascending if true, sort format should be ascending
	*/
	
	public void setSortDirection(boolean ascending);


	/**
		Set the range for the earliest date in the result set.
		
		@param start the starting date for the result set
	*/
	
	public void setStartDate( Date start );


	/**
		Set the range for the latest date in the result set.
		
		@param end the latest date in the result set
	*/
	
	public void setEndDate( Date end );


	/**
		Sets which file catalogs to include in the search.
		
		@param catalog_array the array of catalogs on which to search
	*/
	
	public void setCatalogs( Catalog[] catalog_array );


	/**
		Sets the title to search for.
		
		@param title The title clause on which to search
		@param case_sensitive if true, the search should be case-sensitive
	*/
	
	public void setTitleContains( String title, boolean case_sensitive );


	/**
		Sets the URL to search for.
		
		@param url The url clause on which to search
		@param case_sensitive if true, the search should be case-sensitive
	*/
	
	public void setURLContains( String url, boolean case_sensitive );


	/**
		Sets the summary (description) to search for.
		
		@param summary The summary (description) clause on which to search
		@param case_sensitive if true, the search should be case-sensitive
	*/
	
	public void setSummaryContains( String summary, boolean case_sensitive );


	/**
		Sets the document to search for.
		
		@param document The document text to search for
		@param case_sensitive if true, the search should be case-sensitive
	*/
	
	public void setDocumentContains( String document, boolean case_sensitive );


	/**
		Adds a field to be matched for the query.
		
		@param field The name of the field to add to the query
		@param value the value for the given field
		@param case_sensitive if true, the search should be case-sensitive
	*/
	
	public void setFieldEquals( String field, String value, boolean case_sensitive );


	/**
		Finds results containing the given value for the given field.
		
		@param field The name of the field to query across
		@param value the value for the given field
		@param case_sensitive if true, the search should be case-sensitive
	*/
	
	public void setFieldContains( String field, String value, boolean case_sensitive );


	/**
		Clear all individual search criteria for this query.
		
	*/
	
	public void clearConditions();


	/**
		Sets the query conditions using a serialized query string.
		
		@param query_string the serialized query string (see getQueryString ) to load
	*/
	
	public void setQueryString( String query_string );


	/**
		Gets a serialized representation of the query conditions for this
		query.  This value can be stored or used as a hash key.
		
		@return the serialized query string
	*/
	
	public String getQueryString();


}
