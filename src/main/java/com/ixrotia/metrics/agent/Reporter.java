/*
 * Builds a MetricsReport for a report id by reading stored metrics back from MetricsDBAgent as a
 * tree of MetricsReportElement objects. The id chooses the source: historical log queries or
 * historical archive queries. The report stays empty when metrics are off or the id fits neither
 * source. Each root namespace from MetricsDataUtil becomes one element. populateLog or
 * populateArchive then walks the child namespaces depth first, passing each element's key down as
 * the parent key of the next level. For the agent's current report id, in-memory data is persisted
 * before any query runs.
 */
package com.ixrotia.metrics.agent;

import com.ixrotia.metrics.data.MetricsReport;
import com.ixrotia.metrics.data.MetricsReportElement;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.List;

import javax.management.AttributeList;

public class Reporter {

  /**
   * Uses the agent's current report id, so the overload below also takes the flush step before
   * reading.
   */
  public static MetricsReport getMetricsReport() {

    return getMetricsReport(MetricsAgent.getInstance().getReportId());
  }

  public static MetricsReport getMetricsReport(int reportId) {
    MetricsDataUtil dataUtil = MetricsDataUtil.getInstance();
    MetricsReport report = new MetricsReport();

    MetricsAgent ma = MetricsAgent.getInstance();

    // metrics is turned off. Return an empty report
    if (!ma.isMetricsEnabled()) return report;

    /** current report */
    if (reportId == ma.getReportId())
      ma.getDataPersister().persist(); // flush the in memory data.

    // The checks run in order, so an id that passes isHistoricalLog is never looked up in the
    // archive.
    if (MetricsDBAgent.isHistoricalLog(reportId)) {
      List roots = dataUtil.getRootNameSpaces();
      for (Iterator it = roots.iterator(); it.hasNext();) {
        String root = (String) it.next();
        // Roots have no parent, so a null parent key is passed.
        List keys = MetricsDBAgent.getKeysFromMetricsLog(root, null, reportId);
        AttributeList key = null;
        // Only the first key row is used for a root. With no rows the key stays null, and the
        // element is still built and added, with its attributes queried using that null key.
        if (keys.size() > 0)
          key = (AttributeList) keys.get(0);
        else
          key = null;
        MetricsReportElement element = new MetricsReportElement(root, reportId, key);
        element.setAttributes(MetricsDBAgent.getAttributesFromMetricsLog(root, key, reportId));

        // Children are fetched under this root's key, so a null root key becomes a null parent key
        // for the child queries.
        populateLog(element, key, reportId);
        report.add(element);
      }
    } else
      if (MetricsDBAgent.isHistoricalArchive(reportId)) {
        List roots = dataUtil.getRootNameSpaces();
        for (Iterator it = roots.iterator(); it.hasNext();) {
          String root = (String) it.next();
          List keys = MetricsDBAgent.getKeysFromMetricsArchive(root, null, reportId);
          AttributeList key = null;
          if (keys.size() > 0)
            key = (AttributeList) keys.get(0);
          else
            key = null;
          MetricsReportElement element = new MetricsReportElement(root, reportId, key);
          AttributeList attribs =
                  MetricsDBAgent.getAttributesFromMetricsArchive(root, key, reportId);
          element.setAttributes(attribs);

          populateArchive(element, key, reportId);

          report.add(element);
        }
      } // else empty report
    return report;
  }

  /**
   * For each child namespace, adds one child element per key row found under parentKey, then
   * recurses into that child with its own key. Recursion stops at namespaces whose child list is
   * empty. Unlike the root step, every key row becomes an element, not just the first.
   */
  private static void populateLog(MetricsReportElement element, AttributeList parentKey,
          int reportId) {
    MetricsDataUtil dataUtil = MetricsDataUtil.getInstance();

    List children = dataUtil.getChildNameSpaces(element.getNameSpace());
    for (Iterator it = children.iterator(); it.hasNext();) {
      String childname = (String) it.next();
      List keys = MetricsDBAgent.getKeysFromMetricsLog(childname, parentKey, reportId);
      for (Iterator it1 = keys.iterator(); it1.hasNext();) {
        AttributeList key = (AttributeList) it1.next();
        MetricsReportElement child = new MetricsReportElement(childname, reportId, key);
        child.setAttributes(MetricsDBAgent.getAttributesFromMetricsLog(childname, key, reportId));
        populateLog(child, key, reportId);
        element.addChild(child);
      }
    }
  }

  /**
   * Archive counterpart of populateLog, with the same recursion and the same one-element-per-key
   * fan-out.
   */
  private static void populateArchive(MetricsReportElement element, AttributeList parentKey,
          int reportId) {
    MetricsDataUtil dataUtil = MetricsDataUtil.getInstance();

    List children = dataUtil.getChildNameSpaces(element.getNameSpace());
    for (Iterator it = children.iterator(); it.hasNext();) {
      String childname = (String) it.next();
      List keys = MetricsDBAgent.getKeysFromMetricsArchive(childname, parentKey, reportId);
      for (Iterator it1 = keys.iterator(); it1.hasNext();) {
        AttributeList key = (AttributeList) it1.next();
        MetricsReportElement child = new MetricsReportElement(childname, reportId, key);
        AttributeList attribs =
                MetricsDBAgent.getAttributesFromMetricsArchive(childname, key, reportId);
        child.setAttributes(attribs);
        populateArchive(child, key, reportId);
        element.addChild(child);
      }
    }
  }

  /**
   * Cached Class for the logger, set on first use by the ternary below.
   */
  static Class reporterClass;

  /**
   * reporterClass is declared above this field and is still null during static initialization, so
   * classForName runs once and stores its result.
   */
  private static final LogWrapper LOG =
          new LogWrapper(reporterClass == null ? (reporterClass = classForName("com.ixrotia.metrics.agent.Reporter")) : reporterClass, "com.ixrotia.metrics.agent");

  /**
   * Prints the current report's XML to standard output, then stops the agent, whose timer would
   * keep the JVM running.
   */
  public static void main(String[] args) {
    MetricsReport report = Reporter.getMetricsReport();
    System.out.println(report.toXML("  "));
    MetricsAgent.shutdown();
  }

  /**
   * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError so this can be
   * called from a static field initializer.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
