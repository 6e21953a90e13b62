package com.ixrotia.search.autonomy;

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

/**
 * Extension of the GenericQuery for customizing the query execution
 * methods for Autonomy.
 *
 */

public class AutonomyQuery extends GenericQuery implements Cloneable {
	static Class autonomyQueryClass;
  private static final LogWrapper LOG = new LogWrapper(autonomyQueryClass == null ? (autonomyQueryClass = classForName("com.ixrotia.search.autonomy.AutonomyQuery")) : autonomyQueryClass, "com.ixrotia.search.autonomy");
	AutonomySearchEngine engine;
	/**
	 * Taken from the engine at construction; when null, getQueryString adds no attachtoname
	 * parameters.
	 */
	Catalog[] catalogs = null;
	String query_text = "";
	/**
	 * starting_hit is 1-based and follows 1 + (page - 1) * number_hits; page 3 at 10 per page
	 * gives 21.
	 */
	int starting_hit = 1;
	int number_hits = 10;
	boolean sort_by_date = false;
	String language = "";
	/**
	 * Epoch milliseconds; 0 means no limit in that direction.
	 */
	long before = 0;
	long after = 0;
	int page = 1; // 1-based page number

	
	/**
		Same as GenericQuery ignoring the engine parameter
	*/
	
	public AutonomyQuery(AutonomySearchEngine engine) {
		super();
		this.engine = engine; 
		catalogs = engine.getCatalogs();
	}
	

	public void setQueryText(String query_text) {
		this.query_text = query_text;
	}
	
	
	public void setPage(int page) {
		// Pages below 1 are clamped to 1, so going back from page 1 stays on page 1.
		if (page < 1) page = 1;
 		this.page = page;
 		starting_hit = 1 + (this.page - 1) * number_hits;;
	}
	
	
	public int getPage() {
		// Derived from starting_hit, not the page field, so a start loaded by setQueryString is
		// honoured; number_hits must be non-zero.
		return ((starting_hit-1)/number_hits)+1;
	}
	
	
	/**
		Sets the sort direction.
		@param ascending if true, sort format should be ascending
	*/
	
  public void setSortDirection(boolean ascending) {
  }

	public void setStartDate(Date start) {
		// start must not be null.
		after = start.getTime();
	}
	

	public void setEndDate(Date end) {
		before = end.getTime();
	}
	

	public void setCatalogs(Catalog[] catalogs) {
		this.catalogs = catalogs;
	}


	public void setTitleContains(String value, boolean case_sensitive) {
	}


	public void setSummaryContains(String value, boolean case_sensitive) {
	}
	

	public void setDocumentContains(String value, boolean case_sensitive) {
	}
	

	public void setFieldEquals(String field, String value, boolean case_sensitive) {
	}
	

	public void setFieldContains(String field, String value, boolean case_sensitive) {
	}
	

	/**
	 * query_text, page and catalogs are left as they are.
	 */
	public void clearConditions() {
		starting_hit = 1;
		number_hits = 10;
		sort_by_date = false;
		language = "";
		before = 0;
		after = 0;
	}
	

	public void setResultsPerPage(int max) {
		number_hits = max;
		// Recomputed from the stored page so the same page stays selected at the new size.
		starting_hit = 1 + (page-1) * number_hits;
	}
	

	public void sortByDate() {
		sort_by_date = true;
	}
	

	public void sortByRelevancy() {
		sort_by_date = false;
	}
	
	
	public ResultSet execute() {
		String qualifier = getQueryString();
		if (qualifier == null) 
			qualifier="";

		String connector="/";
		// A slash is put in only when the qualifier does not already begin with one.
		if (qualifier.startsWith(connector))
			connector = "";
		String result = engine.getEngineURL()+ connector + qualifier;
		
		InputStream str_result = WebData.getStream(result);

		// With no response stream the caller gets null rather than an empty result set.
		if (str_result == null ) return null;
		
		LineNumberReader data = new LineNumberReader(new BufferedReader(new InputStreamReader(str_result)));
		Vector items = new Vector();
		
		Properties info = new Properties();
		try {
			// fill in the search result information until we hit the first one (starting with Doc_name)
			String line = data.readLine();
			// Header lines before the first Doc_name line go into info; reading stops at the first
			// line StringUtils.isEmpty reports as empty.
			while (!StringUtils.isEmpty(line) && !line.startsWith("Doc_name")) {
				// split line up into key and value, ignoring specification header
				int sep = line.indexOf('=');
				// Lines without '=' or beginning with '=' are skipped.
				if (sep > 0) {
					String key = line.substring(0, sep);
					String value = line.substring(sep + 1);
					info.put(key, value.trim());
				}
				line = data.readLine();
			}
			
			// fill in the document list information
			Properties item = null;
			while (!StringUtils.isEmpty(line)) {
				
				// Each Doc_name line starts a new record and stores the previous one; the header
				// loop stopped on such a line, so item is set before any put.
				if (line.startsWith("Doc_name")) {
					if (item != null) 
						items.addElement(item);
					item = new Properties();
				}

				// split line up into key and value, ignoring specification header
				int sep = line.indexOf('=');
				if (sep > 0) {
					String key = line.substring(0, sep);
					String value = line.substring(sep + 1);
					item.put(key, value.trim());
				}

				line = data.readLine();
			}

			//add the last document
			if (item != null) {
				items.addElement(item);
			}

			// On IOException the records parsed so far are still returned.
		} catch (IOException ioe) {
		} finally {
			try {
				str_result.close();
			} catch (IOException ioe) {
			}
		}
		
		// get the total number from the response data
		int max_results = StringUtils.getInt(info.getProperty("totalhits"), items.size());
			
		return new AutonomyResultSet(this, items, max_results);
	}
	

  public Object clone()
  {
		try {
			// Shallow copy, so the engine and the catalogs array are shared with the clone.
			return super.clone();
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}

	
	// "Serialized" query string support

	public void setQueryString(String query_string) {
		Hashtable qs_hash = WebUtils.parseQueryString( query_string );
    Properties ser_properties = getXOptions(query_string);
		
    // querytext and qnum come from plain parameters, start and sortdate from xoptions.
    query_text = WebUtils.getParameter(qs_hash, "querytext", query_text);
		
		starting_hit = StringUtils.getInt(ser_properties.getProperty("start"), starting_hit - 1) + 1;
		// getQueryString writes qnum as the last hit number, so number_hits is worked back from it
		// and the start; start 21 with qnum 30 gives 10.
		number_hits = WebUtils.getParameterInt (qs_hash, "qnum", number_hits + starting_hit - 1) - starting_hit + 1;
		// Clears date sorting when the sortdate option is absent.
		sort_by_date = "sortdate".equals(ser_properties.getProperty("sortdate"));
	}
	
	
	public String getQueryString() {
		Hashtable keys = new Hashtable();
		StringBuffer sb = new StringBuffer();
		sb.append("qmethod=q");
		sb.append("&querytext="+WebUtils.encodeURL(query_text) );
		// qnum is the number of the last hit wanted; starting at 21 with 10 per page gives 30.
		sb.append("&qnum="+ (number_hits + starting_hit - 1));
		sb.append("&xoptions=inchitcount");
		// The start option is zero-based, so starting_hit 21 is written as start20.
		sb.append("&xoptions=start"+(starting_hit -1));
		sb.append("&xoptions=withdate");
		if (sort_by_date) {
			sb.append("&xoptions=sortdate");
		}
		
		// date limits are passed as a number of days before today
		long today_time = (new Date()).getTime();
		if (before > 0) {
			// Whole days back from now, truncated; a limit 36 hours ago gives 1.
			sb.append("&todate="+ String.valueOf((today_time - before)/(24*60*60*1000)));
		}
		if (after > 0) {
			sb.append("&fromdate="+String.valueOf((today_time - after)/(24*60*60*1000)));
		}
		
		// 'attach' catalogs
      if (catalogs != null) {
        String[] catalog_names = new String[catalogs.length];
        for (int i=0; i<catalogs.length; i++) {
          sb.append("&attachtoname="+catalogs[i].getID());
        }
      }

		String qs = sb.toString();
		
		LOG.debug("[Custom Search : Autonomy] queryString = "+qs);
		return qs;
	}
	

	
	/**
		Returns a Properties object with properties from all the xoptions params in a query string.
		
		@param query_string a query-string (with xoptions parameters)
		
		@return a Properties object with xoptions parameter data
	*/
	
	public Properties getXOptions( String query_string ) {
		Properties props = new Properties();
		String[] xops = WebUtils.getParameterValues(query_string, "xoptions");
		for (int i=0; i<xops.length; i++) {
			String opt = xops[i];
			// A leading "fname" is dropped before the option is split.
			if (opt.startsWith("fname")) {
				opt = opt.substring(5);
			}
			
			int sep = opt.indexOf('=');
			if (sep > 0) {
				String key = opt.substring(0, sep);
				String value = opt.substring(sep+2); //skip the separator and the character after it
				props.put(key, value);
			} else if (opt.startsWith("start")) {
				String value = opt.substring(5);
				props.put("start", value);
			} else if (!StringUtils.isEmpty(opt)) {
				//options without a value map to themselves
				props.put(opt,opt);
			}
		}
		return props;
	}
      static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
