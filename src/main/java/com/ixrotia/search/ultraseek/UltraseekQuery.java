/*
 * Builds and runs a search against an Ultraseek engine over HTTP and parses the plain-text reply
 * into an UltraseekResultSet. Query state lives in package-visible fields that getQueryString
 * encodes as URL parameters and setQueryString decodes again, so a query can round-trip through a
 * URL. Paging is kept as a 1-based starting hit plus a page size. execute reads the reply as a
 * header block followed by one property block per result, using the engine's readers. clone gives
 * result sets an independent copy to page forward or back from.
 */
package com.ixrotia.search.ultraseek;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebData;
import com.ixrotia.common.WebUtils;
import com.ixrotia.search.Catalog;
import com.ixrotia.search.ResultSet;
import com.ixrotia.search.generic.GenericQuery;
import com.garderen.portal.log.LogWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class UltraseekQuery extends GenericQuery implements Cloneable {

    UltraseekSearchEngine engine;
    Catalog[] catalogs = null;
    String query_text = "";
    String url_text = "";
    /**
     * starting_hit is the 1-based index of the first hit wanted; results_filter is 0 for relevancy
     * order and 1 for date order, as set by the sort methods.
     */
    int starting_hit = 1;
    int number_hits = 10;
    int results_filter = 0;
    String language = "";
    /**
     * before, after and inthe are in seconds, not milliseconds; zero means unset and leaves the
     * parameter out of the query string.
     */
    long before = 0;
    long after = 0;
    long inthe = 0;

    public UltraseekQuery( UltraseekSearchEngine engine ) {
        this.engine = engine;
        // Starts with the engine's full catalog list, so a new query searches every catalog until
        // setCatalogs or setQueryString narrows it.
        this.catalogs = engine.getCatalogs();
    }

    public void setQueryText( String query_text ) {
        this.query_text = query_text;
    }

    /**
     * Page numbers below 1 are clamped to 1; with 10 hits per page, page 3 gives starting_hit 1 +
     * 2 * 10 = 21.
     */
    public void setPage(int page) {
        if ( page < 1 ) {
            page = 1;
        }
        starting_hit = 1 + ( page - 1 ) * number_hits;
    }

    public int getPage() {
        // Inverse of setPage: starting_hit 21 with 10 hits per page gives 20 / 10 + 1 = 3; a
        // starting hit off a page boundary rounds down to the page that contains it.
        return ( starting_hit - 1 ) / number_hits + 1;
    }

    public void setSortDirection(boolean ascending) {
    }

    public void setStartDate(Date date) {
        // Converts milliseconds to whole seconds for the "after" parameter.
        after = date.getTime() / 1000;
    }

    public void setCatalogs(Catalog[] catalogs) {
        this.catalogs = catalogs;
    }

    public void setTitleContains(String value, boolean case_sensitive) {
    }

    public void setURLContains(String value, boolean case_sensitive) {
        url_text = value;
    }

    public void setSummaryContains(String value, boolean case_sensitive) {
    }

    public void setDocumentContains(String value, boolean case_sensitive) {
    }

    public void setFieldEquals(String field, String value, boolean case_sensitive) {
    }
    
    public void setFieldContains(String field, String value, boolean case_sensitive) {
    }

    public void clearConditions() {
        // Resets paging, sort, language and date limits but leaves query_text, url_text and
        // catalogs as they are.
        starting_hit = 1;
        number_hits = 10;
        results_filter = 0;
        language = "";
        before = 0;
        after = 0;
        inthe = 0;
    }

    public void setResultsPerPage(int max) {
        // Changing the page size does not move starting_hit, so call this before setPage for the
        // page to line up.
        number_hits = max;
    }

    public void sortByDate() {
        results_filter = 1;
    }

    public void sortByRelevancy() {
        results_filter = 0;
    }

    public ResultSet execute() {
        String query_string = getQueryString();
        String url = engine.getEngineURL() + "?" + query_string;
        InputStream result_stream = WebData.getStream(url );
        // A null stream means the fetch failed, and the method returns null instead of an empty
        // result set.
        if ( result_stream == null ) {
            return null;
        }
        Vector results = null;
        try {
            LineNumberReader reader = new LineNumberReader( new BufferedReader( new InputStreamReader( result_stream ) ) );
            results = new Vector();
            // The header block up to the "---" marker carries the total hit count under "Number";
            // lines are then skipped up to "Sites", and each following block up to
            // "RelatedTopics:" becomes one result until the engine returns null.
            Properties header = engine.getResultProperties( reader, "---" );
            if ( header == null ) {
                return null;
            }
            int total = StringUtils.getInt( header.getProperty("Number") );
            engine.skipTo( reader, "Sites" );
            Properties info = engine.getResultProperties( reader, "RelatedTopics:" );
            while ( info != null ) {
                results.addElement( info );
                info = engine.getResultProperties( reader, "RelatedTopics:" );
            }
            return new UltraseekResultSet( this, results, total );
        }
        finally {
            // Runs on every exit, including the early null return, so the HTTP stream is closed
            // each time; close failures are ignored.
            try { result_stream.close(); } catch ( IOException ex ) {}
        }
    }

    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the catalogs array and
            // engine, but changing its paging leaves this query unchanged.
            return super.clone();
        }
        catch ( CloneNotSupportedException ex ) {
            return null;
        }
    }

    public void setQueryString(String query_string) {
        // Each parameter absent from the string keeps the current field value; catalogs are looked
        // up from every "col" value in the raw string.
        Hashtable query_hash = WebUtils.parseQueryString( query_string );
        query_text = WebUtils.getParameter( query_hash, "qt", query_text );
        starting_hit = WebUtils.getParameterInt( query_hash, "st", starting_hit );
        number_hits = WebUtils.getParameterInt( query_hash, "nh", number_hits );
        results_filter = WebUtils.getParameterInt( query_hash, "rf", results_filter );
        language = WebUtils.getParameter( query_hash, "la", language );
        before = WebUtils.getParameterLong( query_hash, "before", before );
        after = WebUtils.getParameterLong( query_hash, "after", after );
        catalogs = engine.getCatalogs( WebUtils.getParameterValues( query_string, "col" ) );
    }

    /**
     * Builds qt, st, nh and rf, plus la, before and after when set, and every catalog ID under "col".
     */
    public String getQueryString() {
        String query_string;
        Hashtable ht = new Hashtable();
        if ( catalogs != null ) {
            String[] ids = new String[catalogs.length];
            for ( int i=0; i < catalogs.length; i++ ) {
                ids[i] = catalogs[i].getID();
            }
            ht.put("col",ids);
        }
        // A non-empty URL condition replaces query_text with a "url:" search and stays stored
        // there, so the free-text query is lost once both are set.
        if ( ! StringUtils.isEmpty(url_text) ) {
            query_text = "url:" + url_text;
        }
        ht.put("qt",query_text);
        ht.put("st",String.valueOf(starting_hit));
        ht.put("nh",String.valueOf(number_hits));
        ht.put("rf",String.valueOf(results_filter));
        if ( ! StringUtils.isEmpty(language) ) {
            ht.put("la",language);
        }
        if ( before > 0 ) {
            ht.put("before",String.valueOf(before));
        }
        if ( after > 0 ) {
            ht.put("after",String.valueOf(after));
        }
        if ( inthe > 0 ) {
            ht.put("inthe=",String.valueOf(inthe));
        }
        // addQueryString is given an empty base, and any leading "?" it adds is stripped so the
        // caller can append the result after its own "?".
        query_string = WebUtils.addQueryString("",ht);
        if ( query_string.startsWith("?") ) {
            query_string = query_string.substring(1);
        }
        return query_string;
    }

    static Class ultraseekQueryClass;
    private static final LogWrapper LOG = new LogWrapper(ultraseekQueryClass == null ? (ultraseekQueryClass = loadClass("com.ixrotia.search.ultraseek.UltraseekQuery")) : ultraseekQueryClass, "com.ixrotia.search.ultraseek");
    static Class loadClass(String className) {
	 try {
	     return Class.forName(className);
	   } catch (ClassNotFoundException ex) {
	     throw new NoClassDefFoundError(ex.getMessage());
        }
    }
	
}
