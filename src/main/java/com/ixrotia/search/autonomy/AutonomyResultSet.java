/*
 * Steps one at a time through a page of parsed search hits, each held as a Properties map of field
 * names to values. The generic accessors map onto the server's field names. Numbering starts at
 * the query's starting hit, and paging builds new queries from clones.
 */
package com.ixrotia.search.autonomy;

import com.ixrotia.search.Query;
import com.ixrotia.search.generic.GenericResultSet;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Extension of the GenericResultSet for customizing the result processing
 * methods for Autonomy.
 *
 */

public class AutonomyResultSet extends GenericResultSet{
	Vector results;
	int index = 0;
	Properties current_result;
	AutonomyQuery query;
	int total = 0;
	int starting_hit = 1;


	protected AutonomyResultSet(AutonomyQuery query, Vector results, int total) {
		super();
		this.query = query;
		this.results = results;
		this.total = total;
		this.starting_hit = query.starting_hit;
	}


	public int getFirstResultNumber() {
		return starting_hit;
	}
	

	public int getResultCount() {
		return results.size();
	}
	

	public int getTotalResults() {
		return total;
	}
	

	// results iterator

	public boolean next() {
		if (index < results.size()) {
			current_result = (Properties)(results.elementAt(index));
			index++;
			return true;
		}
		return false;
	}


	public int getCurrentResultNumber() {
		// index already points past the current entry, so with starting_hit 11 the third next()
		// gives 11 + 3 - 1 = 13.
		return getFirstResultNumber() + (index) - 1;
	}


	// results values iterators

	public String getTitle() {
		return getString("URL_title");
	}


	public String getSummary() {
		return getString("QuickSummary");
	}


	public Date getDate() {
		long utc_time = 0;
		try {
			// A missing or non-numeric DREDATE makes parseLong throw, so the date is null.
			utc_time = Long.parseLong( getString("DREDATE") );
		} catch (NumberFormatException e) {
			return null;
		}
// Converting UTC in seconds to milliseconds
		return new Date(utc_time *1000);
	}


	public String getSize() {
		return null;
	}


	public int getRelevancy() {
		int rank = 0;
		try {
			rank = Integer.parseInt( getString("Doc_weight") );
		} catch (NumberFormatException e) {
		}
		return rank;
	}


	public String getLink() {
		return getString("Doc_name");
	}


	public Query getNextResults() {
		AutonomyQuery new_query = (AutonomyQuery)query.clone();
		// getPage derives the page from starting_hit: hit 11 with 10 per page is page 2, and
		// setPage(3) moves the clone to hit 21.
		new_query.setPage( new_query.getPage() + 1);
		return new_query;
	}


	public Query getPreviousResults() {
		AutonomyQuery new_query = (AutonomyQuery)query.clone();
		new_query.setPage( new_query.getPage() - 1);
		return new_query;
	}
	

	public String getString( String header_name ) {
		// Valid only after next() has returned true; before that current_result is unset.
		return current_result.getProperty(header_name);
	}
}
