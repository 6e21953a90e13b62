package com.ixrotia.search;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Abstraction for the results returned from a query.
 *
 */

public interface ResultSet {

	/**
		Get the number of the first result in this set.
		
		@return the number of the first result in this set
	*/

	public int getFirstResultNumber();


	/**
		Get the number of the last result in this set.
		
		@return the number of the last result in this set
	*/

	public int getLastResultNumber();


	/**
		Get the number of results returned.
		
		@return the number of results returned
	*/

	public int getResultCount();


	/**
		Get the total number of results from this query.
		
		@return the total number of results from this query
	*/

	public int getTotalResults();


	/**
		Advance to the next result entry.  Must be called before accessing the data for a result.
		
		@return true if there are more entries
	*/

	public boolean next();
	
	
	/**
		Returns the result number for the current entry (based on the state of the iterator).
		
		@return the result number for the current entry
	*/
	
	public int getCurrentResultNumber();


	/**
		Get the title of the current result in the result set.
		
		@return the title of the current result
	*/

	public String getTitle();


	/**
		Get the summary of the current result in the result set.
		
		@return the summary of the current result
	*/

	public String getSummary();


	/**
		Get the relevancy of the current result in the result set.
		
		@return the relevancy of the current result
	*/

	public int getRelevancy();


	/**
		Get the link for this result.
		
		@return the link for the current result
	*/

	public String getLink();


	/**
		Get the primary date for this result.
		
		@return the primary date for the current result
	*/

	public Date getDate();


	/**
		Get the date in a formatted representation, if available.
		
		@return the formatted date for the current result, if available
	*/

	public String getFormattedDate();


	/**
		Get the size.
		
		@return the size of the current result
	*/

	public String getSize();


	/**
		Get the next set of results.
		
		@return a new Query for the next set of results
	*/

	public Query getNextResults();


	/**
		Get the previous set of results.
		
		@return a new Query for the previous set of results
	*/

	public Query getPreviousResults();


	/**
		Get the specified field for the current record
		@param field the field from which to return a value
		
		@return the string value of the given field name for the current result
	*/
	
	public String getString( String field );


  /**
   * Typed getters read the named field of the current result, so next() must have returned true
   * first.
   */
  public boolean getBoolean(String field);

  public byte getByte(String field);

  public short getShort(String field);

  public int getInt(String field);

  public long getLong(String field);

  public float getFloat(String field);

  public double getDouble(String field);

  public BigDecimal getBigDecimal(String field, int scale);

  /**
   * Raw bytes of the named field of the current result; no date, number or text conversion is
   * implied.
   */
  public byte[] getBytes(String field);

  /**
   * Unlike getDate(), which gives the primary date of the result, this form reads the named field.
   */
  public Date getDate(String field);

  public Time getTime(String field);

  public Timestamp getTimestamp(String field);

}
