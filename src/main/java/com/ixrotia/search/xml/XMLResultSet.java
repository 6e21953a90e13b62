/*
 * Walks the Properties rows built by XMLQuery.execute and reads each field by key from the current
 * row. next must be called before any getter, since current_result starts null. index counts the
 * rows consumed so far, which getCurrentResultNumber turns into an absolute hit number. The paging
 * methods clone the originating query and shift its page.
 */
package com.ixrotia.search.xml;

import com.ixrotia.search.Query;
import com.ixrotia.search.generic.GenericResultSet;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class XMLResultSet extends GenericResultSet {
    private static final LogWrapper LOG;
    Vector results;
    int index = 0;
    Properties current_result;
    XMLQuery query;
    int total = 0;
    int starting_hit = 1;

    protected XMLResultSet(XMLQuery query, Vector results, int total) {
        this.query = query;
        this.results = results;
        this.total = total;
        // This is copied once here, so the numbering stays tied to the page that produced these
        // rows.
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
        if(index < results.size()) {
            // Post-increment: after the first successful call, index is 1 and points past the
            // current row.
            current_result = (Properties) results.elementAt(index++);
            return true;
        }
        return false;
    }

    public int getCurrentResultNumber() {
        // With starting_hit 21, the first row after next gives 21 + 1 - 1 = 21.
        return (getFirstResultNumber() + index - 1);
    }

    public String getTitle() {
        return getString("Title");
    }

    public String getSummary() {
        return getString("Summary");
    }

    public int getRelevancy() {
        return getInt("Relevancy");
    }

    public String getLink() {
        return getString("URL");
    }

    public Date getDate() {
        return getDate("Date");
    }

    public String getFormattedDate() {
        return getString("Date");
    }

    public Date getFormat() {
        return getDate("Date");
    }

    public String getSize() {
        return getString("Size");
    }

    public Date getDate(String field) {
        String sDate = getString(field);
        // The stored value is read as seconds since the epoch and scaled to milliseconds; a
        // missing or non-numeric value yields null.
        try {
            long lDate = new Long(sDate).longValue();
            return new Date(lDate * 1000);
        } catch (Exception e) {
            return null;
        }
    }

    public Query getNextResults() {
        // The clone is changed, so the original query and this result set keep their page.
        XMLQuery new_query = (XMLQuery) this.query.clone();
        new_query.setPage(new_query.getPage() + 1);
        return new_query;
    }

    public Query getPreviousResults() {
        XMLQuery new_query = (XMLQuery) this.query.clone();
        // setPage clamps to 1, so asking for the page before page 1 gives page 1 again.
        new_query.setPage(new_query.getPage() - 1);
        return new_query;
    }

    public String getString(String field) {
        // Returns null for an absent key.
        return current_result.getProperty(field);
    }

    static {
      LOG = new LogWrapper(XMLResultSet.class, "com.ixrotia.search.xml");
    }
}
