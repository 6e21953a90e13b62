/*
 * Counts cache activity for each configured path and each of five region types (folders,
 * documents, their properties and document content), and a background daemon thread appends those
 * counts to a file once per period. The constructor builds the full path-to-counters structure and
 * only then starts the writer thread. After that, record increments counters while the thread
 * repeatedly sleeps, snapshots every counter through getAllCounters and passes the snapshot to
 * print. The path map is filled only in the constructor and is then shared by callers of record
 * and by the writer thread.
 */
package com.ixrotia.metastore.cache;

import com.garderen.portal.log.LogWrapper;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class MetaStoreCacheMetrics {

  /**
   * Used only by the writer thread, to log a failed write.
   */
  private static final LogWrapper LOG = new LogWrapper(MetaStoreCacheMetrics.class, "com.ixrotia.metastore.cache");

  /**
   * Maps each configured path to a map from region-type name to its counter, ordered by the
   * comparator given here; no keys are added after construction.
   */
  private SortedMap pathBasedProfilerData = new TreeMap(new ReverseComparator());
  
  /**
   * These names key each path's counter map, and printList also reads them back as a state map's
   * NAME to pick column padding.
   */
  private static final String C_FOLDER = "FOLDER";
  private static final String C_DOCUMENT = "DOCUMENT";
  private static final String C_FOLDER_PROPERTY = "FOLDER_PROPERTY";
  private static final String C_DOCUMENT_PROPERTY = "DOCUMENT_PROPERTY";
  private static final String C_DOCUMENT_CONTENT = "DOCUMENT_CONTENT";
  
  /**
   * Region codes accepted by record; any other value is ignored.
   */
  static final int FOLDER = 0;
  static final int DOCUMENT = 1;
  static final int FOLDER_PROPERTY = 2;
  static final int DOCUMENT_PROPERTY = 3;
  static final int DOCUMENT_CONTENT = 4;
  
  /**
   * Event codes are passed unchanged to the counter's increment.
   */
  static final int EVENT_PUT = 0;
  static final int EVENT_GET = 1;
  static final int EVENT_MISS = 3;
  
  private static String LINE_SEPERATOR = System.getProperty("line.separator");
  
  /**
   * 1000 * 60 * 10 = 600000 ms; the constructor always replaces this value.
   */
  private long data_collection_period = 1000 * 60 * 10; //10 minutes default, in milliseconds
  
  private WriterThread writerThread = null;
  
  /**
   * Metrics file; print opens it in append mode, so each report is added after the earlier ones.
   */
  private String path = "";
  
  /**
   * For two configured paths this creates two entries holding five counters each. The thread is a
   * daemon, so it does not keep the JVM running.
   */
  public MetaStoreCacheMetrics(String path, long metricsCollectionPeriod, Set setOfConfiguredPaths) {
    this.path = path;
    this.data_collection_period = metricsCollectionPeriod;
    Iterator iterator = setOfConfiguredPaths.iterator();
    // The "/" is replaced by the first path; an empty set leaves the map empty, and every record
    // call then fails.
    String key = "/";
    while (iterator.hasNext()) {
      Map counterMap = new HashMap();
      key = (String) iterator.next();      
      counterMap.put(C_FOLDER, new MetricsDataCounter(C_FOLDER));
      counterMap.put(C_DOCUMENT, new MetricsDataCounter(C_DOCUMENT));
      counterMap.put(C_FOLDER_PROPERTY, new MetricsDataCounter(C_FOLDER_PROPERTY));
      counterMap.put(C_DOCUMENT_PROPERTY, new MetricsDataCounter(C_DOCUMENT_PROPERTY));
      counterMap.put(C_DOCUMENT_CONTENT, new MetricsDataCounter(C_DOCUMENT_CONTENT));
      pathBasedProfilerData.put(key, counterMap);
    }
    writerThread = new WriterThread(this);
    writerThread.setDaemon(true);
    writerThread.start();
  }
  
  /**
   * The key must be one of the configured paths; otherwise get returns null and the cast chain
   * throws NullPointerException. For example, record(DOCUMENT, EVENT_PUT, "/a") increments the
   * DOCUMENT counter of "/a".
   */
  public void record(int regionType, int event, String key) {
    switch (regionType) {
      case FOLDER: 
        ((MetricsDataCounter)((Map) pathBasedProfilerData.get(key)).get(C_FOLDER)).increment(event);
        break;
      case DOCUMENT:
        ((MetricsDataCounter)((Map) pathBasedProfilerData.get(key)).get(C_DOCUMENT)).increment(event);
        break;
      case FOLDER_PROPERTY: 
        ((MetricsDataCounter)((Map) pathBasedProfilerData.get(key)).get(C_FOLDER_PROPERTY)).increment(event);
        break;
      case DOCUMENT_PROPERTY:
        ((MetricsDataCounter)((Map) pathBasedProfilerData.get(key)).get(C_DOCUMENT_PROPERTY)).increment(event);
        break;
      case DOCUMENT_CONTENT:              
        ((MetricsDataCounter)((Map) pathBasedProfilerData.get(key)).get(C_DOCUMENT_CONTENT)).increment(event);
        break;
      default:  //do nothing
        break;
    }
  }
  
  /**
   * @return a structure where every path is a key and its corresponding metrics are aggregated to map via counter names
   */
  private Map getAllCounters() {
    // Natural string ordering, so the report lists paths in ascending order whatever comparator
    // the source map uses.
    SortedMap finalDisplayMap = new TreeMap();
    Set allEntries = pathBasedProfilerData.entrySet();
    Map.Entry entry = null;
    List listOfMapsOfTypesAndCounters = null;
    Iterator iterator = allEntries.iterator();
    while (iterator.hasNext()) {
      entry = (Map.Entry) iterator.next();
      String path = (String) entry.getKey();
      listOfMapsOfTypesAndCounters = new ArrayList();
      // This fixed order of five state maps sets the row order of each path's table.
      listOfMapsOfTypesAndCounters.add(((MetricsDataCounter)((Map) pathBasedProfilerData.get(path)).get(C_FOLDER)).downloadState());
      listOfMapsOfTypesAndCounters.add(((MetricsDataCounter)((Map) pathBasedProfilerData.get(path)).get(C_DOCUMENT)).downloadState());
      listOfMapsOfTypesAndCounters.add(((MetricsDataCounter)((Map) pathBasedProfilerData.get(path)).get(C_FOLDER_PROPERTY)).downloadState());
      listOfMapsOfTypesAndCounters.add(((MetricsDataCounter)((Map) pathBasedProfilerData.get(path)).get(C_DOCUMENT_PROPERTY)).downloadState());
      listOfMapsOfTypesAndCounters.add(((MetricsDataCounter)((Map) pathBasedProfilerData.get(path)).get(C_DOCUMENT_CONTENT)).downloadState());
      finalDisplayMap.put(path, listOfMapsOfTypesAndCounters);
    }
    return finalDisplayMap;
  }
  
  /**
   * Appends a memory summary and the counters of every configured path to the metrics file.
   * @param map path to list of counter state maps
   */
  private void print(Map map) throws IOException {
    // If opening the file throws, the IOException propagates before the try block, so there is no
    // writer to close.
    FileWriter writer = new FileWriter(this.path, true);
    try {
    List list = null;
    Set entrySet = map.entrySet();
    Map.Entry entry = null;    
    Iterator iterator = entrySet.iterator();
    writer.write(new StringBuffer().append("-----------------------").append(new Date(System.currentTimeMillis())).append("--------------------").append(LINE_SEPERATOR).toString());
    // Byte counts read at write time, not at collection time.
    long totalMemory = Runtime.getRuntime().totalMemory();
    long freeMemory = Runtime.getRuntime().freeMemory();
    writer.write(new StringBuffer().append("TOTAL MEMORY : ").append(totalMemory).append(LINE_SEPERATOR).toString());
    writer.write(new StringBuffer().append("FREE MEMORY  : ").append(freeMemory).append(LINE_SEPERATOR).toString());
    while (iterator.hasNext()) {
      entry = (Map.Entry) iterator.next();
      writer.write(new StringBuffer().append("-------------------------------------------------------------------------------------").append(LINE_SEPERATOR).toString());
      writer.write(new StringBuffer().append("PROFILE FOR PATH: ").append((String)entry.getKey()).toString());
      writer.write(LINE_SEPERATOR);
      list = (List) entry.getValue();
      printList(list, writer);
    }
    } finally {
      writer.close();
    }
  }

  /**
   * Each state map must hold a String NAME and Integer PUT, HIT and MISS values, or the casts
   * fail.
   */
  private void printList(List list, FileWriter writer) throws IOException  {
    writer.write(new StringBuffer().append("\t\t\tPUT").append("\t\t").append("HIT").append("\t\t").append("MISS").append(LINE_SEPERATOR).toString());
    String name = null, variableTabs = null;     
    Iterator stateIterator = list.iterator();
    while (stateIterator.hasNext()) {
      Map stateMap = (HashMap) stateIterator.next();
      name = (String) stateMap.get("NAME");
      // With 8-column tabs the padding lines every name up at column 24, under PUT. For example,
      // FOLDER (6 chars) plus three tabs reaches 24, DOCUMENT (8) plus two reaches 24, and
      // DOCUMENT_PROPERTY (17) plus one reaches 24.
      variableTabs = "\t\t";
      if (C_FOLDER.equals(name)) variableTabs = "\t\t\t";
      else if (C_DOCUMENT_CONTENT.equals(name) || C_DOCUMENT_PROPERTY.equals(name)) variableTabs = "\t";
      writer.write(new StringBuffer().append(name).append(variableTabs).toString());
      writer.write(new StringBuffer().append(((Integer) stateMap.get("PUT")).intValue()).append("\t\t").toString());
      writer.write(new StringBuffer().append(((Integer) stateMap.get("HIT")).intValue()).append("\t\t").toString());
      writer.write(new StringBuffer().append(((Integer) stateMap.get("MISS")).intValue()).append(LINE_SEPERATOR).toString());
      writer.flush();
    }
    // A blank line separates one path's table from the next.
    writer.write(LINE_SEPERATOR);
  }
  
  /**
   * Periodically writes the collected counters to the metrics file.
   */
  private static class WriterThread extends Thread {

    private final MetaStoreCacheMetrics metrics;
  
    private WriterThread(MetaStoreCacheMetrics metrics) {
      this.metrics = metrics;
    }

    /**
     * Returns when interrupted. A failed write is logged, and the next period tries again.
     */
    public void run() {
      // The thread sleeps first, so the first report comes one full period after construction.
      while (true) {
        try {
          Thread.currentThread();
          Thread.sleep(metrics.data_collection_period);
        } catch (InterruptedException ignore) {
          return;
        }
        // The counters are snapshotted first and then written, so the file gets the values as they
        // stood at that moment.
        Map displayMap = metrics.getAllCounters();
        try {
          metrics.print(displayMap);
        } catch (IOException e) {
          // The loop goes on after an IOException. Any other exception from getAllCounters or
          // print ends the thread.
          LOG.error(e);
        }
      }
    }
  }
}
