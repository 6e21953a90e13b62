/*
 * Exposes one parsed Ultraseek reply, a list of Properties blocks, through the ResultSet cursor
 * interface. next moves a zero-based index through the list and loads the current block, and every
 * field getter reads from that block, so next must succeed before any getter is called. Result
 * numbers are offset by the query's starting hit, and paging returns adjusted clones of the query.
 */
package com.ixrotia.search.ultraseek;

import com.ixrotia.search.Query;
import com.ixrotia.search.generic.GenericResultSet;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class UltraseekResultSet extends GenericResultSet {

    Vector results;
    int index = 0;
    Properties current_result;
    UltraseekQuery query;
    int total = 0;
    int starting_hit = 1;

    protected UltraseekResultSet( UltraseekQuery query, Vector results, int total ) {
        this.query = query;
        this.results = results;
        this.total = total;
        // Copied at construction, so later paging of the query object does not shift this set's
        // numbering.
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

    public boolean next() {
        if ( index < results.size() ) {
            current_result = (Properties)results.elementAt( index );
            index++;
            return true;
        }
        return false;
    }

    public int getCurrentResultNumber() {
        // After next the index is one past the current block, so with starting_hit 21 the first
        // result is 21 + 1 - 1 = 21.
        return getFirstResultNumber() + index - 1;
    }

    public String getTitle() {
        return getString("Title");
    }

    public String getSummary() {
        return getString("Summary");
    }

    public int getRelevancy() {
    	int p;
    	String scoreStr;
    	scoreStr = getString("Score");
    	if (scoreStr == null)
    		return 0;
    	// Drops everything from the first "%", so "87%" gives 87; a missing or unparseable score
    	// gives 0.
    	p = scoreStr.indexOf("%");
    	if (p != -1)
    		scoreStr = scoreStr.substring(0, p);
    	try {
    		return Integer.parseInt(scoreStr);
    	} catch (NumberFormatException e) {
    		return 0;
    	}
    }
    
    public String getLink() {
        return getString("URL");
    }

    public Date getDate() {
        return getDate("Date");
    }
    public String getSize() {
        return getString("Size");
    }
    public Date getDate( String field ) {
        String sDate = getString(field);
        Date date;
        try {
            // The field holds seconds since the epoch, scaled here to milliseconds; a missing or
            // non-numeric value throws and yields null.
            long lDate = new Long(sDate).longValue()*(long)1000;
            date = new Date(lDate);
        }
        catch ( Exception ex ) {
            date = null;
        }
        return date;
    }

    public Query getNextResults() {
        UltraseekQuery new_query = (UltraseekQuery)query.clone();
        new_query.setPage( new_query.getPage() + 1 );
        return new_query;
    }

    public Query getPreviousResults() {
        UltraseekQuery new_query = (UltraseekQuery)query.clone();
        // setPage clamps at 1, so asking for the page before page 1 returns page 1 again.
        new_query.setPage( new_query.getPage() - 1 );
        return new_query;
    }

    public String getString(String field) {
        return current_result.getProperty(field);
    }

}
