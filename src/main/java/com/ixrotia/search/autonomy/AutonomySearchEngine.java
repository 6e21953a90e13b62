package com.ixrotia.search.autonomy;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebData;
import com.ixrotia.search.Catalog;
import com.ixrotia.search.Query;
import com.ixrotia.search.generic.GenericSearchEngine;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.Properties;
import java.util.Vector;

/**
 * SearchEngine implementation for the Autonomy DRE server.
 */
public class AutonomySearchEngine extends GenericSearchEngine {
  static Class autonomySearchEngineClass;
  private static final LogWrapper LOG = new LogWrapper(autonomySearchEngineClass == null ? (autonomySearchEngineClass = classForName("com.ixrotia.search.autonomy.AutonomySearchEngine")) : autonomySearchEngineClass, "com.ixrotia.search.autonomy");
  /**
   * Used when the configuration has no "url" parameter.
   */
  String engine_url = "http://localhost:2000/";
  Catalog[] catalogs = null;

  /**
   * Default constructor for AutonomySearchEngine
   * 
   */
  public AutonomySearchEngine() {
    super();
    this.setID("autonomy");
    this.setServiceInfo("Vignette Autonomy DRE Driver");
    this.setName("Autonomy Server");
    this.setDescription("Search driver for communicating with the Autonomy DRE Server.");
  }


  /**
   * Initializes the engine from its service configuration.
   * 
   * @param sc
   *            ServiceConfig
   */
  public void init(ServiceConfig sc) {
    // Each default is read from the current value before it is overwritten; the URL goes last
    // because setting it loads the catalogs.
    this.setID(sc.getID());
    this.setServiceInfo(sc.getInitParameter("info", this.getServiceInfo()));
    this.setName(sc.getInitParameter("name", this.getName()));
    this.setDescription(sc.getInitParameter("description", this.getDescription()));
    this.setEngineURL(sc.getInitParameter("url", this.getEngineURL()));
  }


  /**
   * returns a query based on the state and query data of the engine
   * 
   * 
   * @return a new AutonomyQuery
   */
  public Query createQuery() {
    return new AutonomyQuery(this);
  }


  public String getEngineURL() {
    return engine_url;
  }


  public void setEngineURL(String url) {
    // A trailing slash is added so request strings like "qmethod=V" can be appended directly; null
    // or empty URLs are stored unchanged.
    if (!StringUtils.isEmpty(url))
      if (url.charAt(url.length() - 1) != '/') {
        url = url + '/';
      }
    engine_url = url;
    // Every URL change reloads the catalog list from the server.
    initDefaultCatalogs();
  }


  public Catalog[] getCatalogs() {
    return catalogs;
  }


  public synchronized void initDefaultCatalogs() {
    try {
      // With no response the previous catalogs are kept, null before any successful load.
      InputStream is = WebData.getStream(engine_url + "qmethod=V");

      if (is != null) {
        Properties props = new Properties();

        try {
          props.load(is);
        } finally {
          is.close();
        }

        Vector col_vect = new Vector();

        // Database names are listed under keys "0" to NUMDBS-1; a missing NUMDBS gives an empty
        // catalog list.
        int numdbs = StringUtils.getInt(props.getProperty("NUMDBS"), 0);

        for (int cnt = 0; cnt < numdbs; cnt++) {
          String dbname = props.getProperty(Integer.toString(cnt));

          // Blank entries are skipped, so the array can be shorter than NUMDBS.
          if (!StringUtils.isEmpty(dbname)) {
            AutonomyCatalog cat = new AutonomyCatalog();

            cat.setID(dbname);
            cat.setName(dbname);
            col_vect.addElement(cat);
          }
        }

        // The array is replaced whole, so readers see either the old list or the new one.
        catalogs = new Catalog[col_vect.size()];
        col_vect.copyInto(catalogs);
      }
    } catch (IOException ioe) {
      // The catalogs keep their previous value.
      LOG.error("[Custom Search : Autonomy] Caught IOException in initDefaultCatalogs()", ioe);
    }
  }

  /**
   * Skips a LineNumberReader to the given string
   * @param stream the data
   * @param stop_string the string to skip to
   */
  protected static void skipTo(LineNumberReader stream, String stop_string) {
    try {
      String line = stream.readLine();
      // Leaves the stream just past the matching line; with no match it reads to the end, and read
      // errors end the skip silently.
      while (line != null) {
        // check to see if done
        if (line.startsWith(stop_string)) {
          return;
        }

        line = stream.readLine();
      }
    } catch (IOException ioe) {
    }
  }


  /**
   * Reads the rest of a LineNumberReader as a properties object.  The first empty line is skipped, if present.  
   * Lines are read up to the end of the stream.
   * 
   * @param stream
   *            the data
   * 
   * @return Properties read from the stream, or null at end of stream or on error
   */
  protected static Properties getInfoProperties(LineNumberReader stream) {
    Properties props = new Properties();

    try {
      String line = stream.readLine();
      //skip first empty line
      if (line != null)
        if (StringUtils.isEmpty(line))
          line = stream.readLine();

      // Only one leading empty line is skipped; an empty stream gives null.
      if (line == null)
        return null;

      while (line != null) {
        // add to properties
        int eq = line.indexOf('=');
        // ':' splits only when there is no '=': "a:b=c" gives key "a:b".
        if (eq < 0)
          eq = line.indexOf(':');
        if (eq > 0) {
          if (props == null) {
            props = new Properties();
          }

          String key = line.substring(0, eq);
          String value = "";
          // "key=" stores an empty value; values are not trimmed.
          if (line.length() > eq + 1) {
            value = line.substring(eq + 1);
          }
          props.put(key, value);
        }

        line = stream.readLine();
      }
    } catch (IOException ioe) {
      return null;
    }

    return props;
  }

  static Class classForName(String className)  {    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
