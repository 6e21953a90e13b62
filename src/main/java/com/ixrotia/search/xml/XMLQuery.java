/*
 * Builds a request for an XML search engine from query settings, fetches the reply and turns each
 * hit into a Properties record inside an XMLResultSet. Setters and setQueryString fill the fields.
 * getQueryString turns them into URL parameters, and execute appends that string to the engine
 * URL, parses the reply leniently and reads the total and the hits. Language, before and after are
 * stored but never sent. Call setResultsPerPage before setPage, because the starting hit is
 * computed from the current page size.
 */
package com.ixrotia.search.xml;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebData;
import com.ixrotia.common.WebUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.dom.util.DOMRecordSet;
import com.ixrotia.search.Catalog;
import com.ixrotia.search.ResultSet;
import com.ixrotia.search.generic.GenericQuery;
import com.garderen.portal.log.LogWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;

public class XMLQuery extends GenericQuery implements Cloneable {
  private static final LogWrapper LOG;
  XMLSearchEngine engine;
  Catalog[] catalogs = null;
  String query_text = "";
  String url_text = "";
  /**
   * Hit positions are 1-based.
   */
  int starting_hit = 1;
  int number_hits = 10;
  int results_filter = 0;
  String language = "";
  long before = 0L;
  long after = 0L;
  long inthe = 0L;

  public XMLQuery(XMLSearchEngine engine) {
    this.engine = engine;
    this.catalogs = engine.getCatalogs();
  }

  public void setQueryText(String query_text) {
    this.query_text = query_text;
  }

  public void setPage(int page) {
    if(page < 1) {
      page = 1;
    }
    // Pages below 1 are treated as page 1; page 3 with 10 hits per page gives 1 + 2*10 = 21.
    this.starting_hit = (1 + ((page - 1) * this.number_hits));
  }

  public int getPage() {
    // Reverses setPage: starting hit 21 with 10 per page gives 20/10 + 1 = 3; a page size of zero
    // makes this divide by zero.
    return (this.starting_hit - 1) / this.number_hits + 1;
  }

  public void setSortDirection(boolean ascending) {
  }

  public void setStartDate(Date date) {
    // Both values are in seconds; inthe is the date's age at call time and is the only one sent.
    this.after = (date.getTime() / 1000L);
    this.inthe = ((System.currentTimeMillis() - date.getTime()) / 1000L);
  }

  public void setCatalogs(Catalog[] catalogs) {
    this.catalogs = catalogs;
  }

  public void setTitleContains(String value, boolean case_sensitive) {
  }

  public void setURLContains(String value, boolean case_sensitive) {
    this.url_text = value;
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
   * Query text, URL text and catalogs are kept.
   */
  public void clearConditions() {
    this.starting_hit = 1;
    this.number_hits = 10;
    this.results_filter = 0;
    this.language = "";
    this.before = 0L;
    this.after = 0L;
    this.inthe = 0L;
  }

  public void setResultsPerPage(int max) {
    this.number_hits = max;
  }

  public void sortByDate() {
    // Sent as rf: 1 sorts by date, 0 by relevancy.
    this.results_filter = 1;
  }

  public void sortByRelevancy() {
    this.results_filter = 0;
  }

  public ResultSet execute() {
    String query_string = getQueryString();
    String url = new StringBuffer().append(this.engine.getEngineURL()).append("?").append(query_string).toString();
    String xml = null;
    try {
      xml = WebData.getString(new URL(url));
    } catch(MalformedURLException m) {
      // The error is only logged; xml stays null, so execute returns null.
      LOG.info("XMLQuery.execute", m);
    }

    Vector results = new Vector(10);

    if(xml == null) {
      return null;
    }
    Document doc = null;
    try {
      doc = DOMUtils.getMalformedXMLDocumentFromText(xml);
    } catch(Throwable t) {
      // Any parse failure yields null rather than an empty set.
      return null;
    }

    // A missing or non-numeric count becomes -1, through node's empty string and string2Int.
    int total = string2Int(node(doc, "results.hits"));

    DOMRecordSet rs = DOMUtils.createRecordSet(doc, "results.hit", "score,title, summary, url,size,modtime");

    while(!rs.eof()) {
      String Relevancy = rs.getValue("score");
      String Title = rs.getValue("title");
      String Summary = rs.getValue("summary");
      String URL = rs.getValue("url");
      String Size = rs.getValue("size");
      String Date = rs.getValue("modtime");
      try {
        // 999 becomes "999 bytes" and 1500 becomes "1k" through integer division; a non-numeric
        // size is kept as sent.
        int b = new Integer(Size).intValue();
        if(b < 1000) {
          Size = new StringBuffer().append(b).append(" bytes").toString();
        } else {
          Size = new StringBuffer().append(b / 1000).append("k").toString();
        }
      } catch(NumberFormatException e) {}

      Properties result = new Properties();

      // The literal text "null" is also blanked.
      if((Summary == null) || Summary.equals("null")) {
        Summary = "";
      }
      result.put("Relevancy", Relevancy);
      result.put("Title", Title);
      result.put("Summary", Summary);
      result.put("URL", URL);
      result.put("Size", Size);
      result.put("Date", Date);

      results.addElement(result);
      rs.next();
    }

    return new XMLResultSet(this, results, total);
  }

  public Object clone() {
    try {
      // Object.clone makes a shallow copy, so the clone shares the engine and catalogs array.
      return super.clone();
    } catch(CloneNotSupportedException e) {
    }
    return null;
  }

  public void setQueryString(String query_string) {
    Hashtable query_hash = WebUtils.parseQueryString(query_string);

    // Each parameter that is absent keeps the field's current value.
    this.query_text = WebUtils.getParameter(query_hash, "qt", this.query_text);
    this.starting_hit = WebUtils.getParameterInt(query_hash, "st", this.starting_hit);
    this.number_hits = WebUtils.getParameterInt(query_hash, "nh", this.number_hits);
    this.results_filter = WebUtils.getParameterInt(query_hash, "rf", this.results_filter);
    this.language = WebUtils.getParameter(query_hash, "la", this.language);
    this.before = WebUtils.getParameterLong(query_hash, "before", this.before);
    this.after = WebUtils.getParameterLong(query_hash, "after", this.after);
    // Catalogs are always replaced, using the "col" values read from the raw string.
    this.catalogs = this.engine.getCatalogs(WebUtils.getParameterValues(query_string, "col"));
  }

  public String getQueryString() {
    Hashtable ht = new Hashtable();

    if(this.catalogs != null) {
      String[] ids = new String[this.catalogs.length];
      for(int i = 0; i < this.catalogs.length; ++i) {
        ids[i] = this.catalogs[i].getID();
      }
      ht.put("col", ids);
    }

    if(!StringUtils.isEmpty(this.url_text)) {
      ht.put("element", "url");
      // A non-empty URL filter overwrites query_text for good, so later requests still search the
      // URL text.
      this.query_text = this.url_text;
    }

    ht.put("qt", this.query_text);
    ht.put("st", String.valueOf(this.starting_hit));
    ht.put("nh", String.valueOf(this.number_hits));
    ht.put("rf", String.valueOf(this.results_filter));

    // Sent only after setStartDate set a positive age; a future date gives a negative age, which
    // is left out.
    if(this.inthe > 0L) {
      ht.put("dt", "in");
      ht.put("inthe", String.valueOf(this.inthe));
    }

    String queryString = WebUtils.addQueryString("", ht);
    // Stripped because execute adds its own "?".
    if(queryString.startsWith("?")) {
      queryString = queryString.substring(1);
    }

    return queryString;
  }

  public int string2Int(String s) {
    try {
      return new Integer(s).intValue();
    } catch(NumberFormatException nfe) {
    }

    return -1;
  }

  public String node(Document doc, String name) {
    // A missing node gives an empty string, never null.
    String ret = DOMUtils.evaluate(doc, name);

    if(ret == null) {
      ret = "";
    }

    return ret;
  }

  static  {
    LOG = new LogWrapper(XMLQuery.class, "com.ixrotia.search.xml");
  }
}
