/*
 * Holds one node of a metrics report tree: a map of attribute values taken from a JMX
 * AttributeList and a map from child namespace to a List of child DisplayedMetrics. A node is
 * created, its child lists are attached with setChild, and postCreate then derives summary
 * attributes from those children according to the node's namespace, so postCreate must run after
 * the children are in place. Display code reads values through getDisplayedAttribute, which
 * formats dates and fills gaps, and orders child lists with sort and the inner comparator.
 * isObsolete compares the creation time and report id with MetricsAgent to tell when a cached
 * report has expired.
 */
package com.ixrotia.portalbeans.beans.metricsbean;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.agent.MetricsDBAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;

public class DisplayedMetrics {
  // Report namespaces
  private static final String CLUSTER            = "com.ixrotia.metrics.cluster";
  private static final String INSTALLATION       = "com.ixrotia.metrics.installation";
  private static final String DOMAIN             = "com.ixrotia.metrics.domain";
  private static final String MODULE             = "com.ixrotia.metrics.module";
  private static final String WEBSERVICE         = "com.ixrotia.metrics.webservice";
  private static final String MODULESUMMARY      = "com.ixrotia.metrics.modulesummary";
  private static final String SERVER             = "com.ixrotia.metrics.server";

// Globals:
  private static final String INSTALLATION_SERVERS = "Servers";

// Attributes/Metrics
  private static final String DOMAIN_MODULE_VIEWS    = "ModuleViews";
  private static final String DOMAIN_WEBSERVICE_VIEWS    = "WebServiceViews";
  private static final String DOMAIN_ACTIVE_WEBSERVICES    = "ActiveWebServices";
  private static final String DOMAIN_ACTIVE_WEBSERVICE_VIEWS    = "ActiveWebServiceViews";

  private static final String CLUSTER_LABEL = "Label";
  private static final String CLUSTER_CONCURRENT_USERS = "ConcurrentUsers";

  private static final String WEBSERVICE_STATUS = "Status";



  /**
   * Maps attribute name to raw value; children maps namespace to a List of DisplayedMetrics.
   */
  private Map attributes = new HashMap();
  private Map children = new HashMap();

  /**
   * SimpleDateFormat keeps mutable state, so every use of these shared instances synchronizes on
   * the instance.
   */
  private static final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
  private static final SimpleDateFormat shortFormatter = new SimpleDateFormat("MM/dd/yy HH:mm");
  private static final String NOT_APPLICABLE = "--";
  private Date timestamp;
  /**
   * 1000 * 60 * 10 = 600000 ms, i.e. ten minutes.
   */
  private static final long expiration = 1000 * 60 * 10;
  private int reportId;
  private String namespace;


  /**
   * A later attribute with the same name replaces an earlier one; a null list leaves the map
   * empty.
   */
  public DisplayedMetrics(int reportId, String namespace, AttributeList attributes) {
    this.reportId = reportId;
    this.namespace = namespace;
    this.timestamp = new Date();
    if (attributes != null) {
      // If there are any, add them to the Map.
      Iterator it = attributes.iterator();
      while (it.hasNext()) {
        Attribute attrib = (Attribute) it.next();
        String key = attrib.getName();
        this.attributes.put(key, attrib.getValue());
      }
    }
  }

  /**
   * Child lists are read here: CLUSTER iterates DOMAIN and each domain's MODULE list, and DOMAIN
   * iterates MODULE and WEBSERVICE, so a missing list throws NullPointerException. INSTALLATION
   * alone allows a missing SERVER list and records 0 servers.
   */
  protected void postCreate() {
    if (CLUSTER.equals(namespace)) { // Add the ModuleSummaries to the CLUSTER report
      children.put(MODULESUMMARY, createModuleSummary());
      setReportLabel();
      setConcurrentUsers();

    }
    if (DOMAIN.equals(namespace)) { // Add the Domain Summary values
      addDomainSummary();
    }
    if (WEBSERVICE.equals(namespace)) { // set the webservice status (active/inactive)
      setWebServiceStatus();
    }
    if (INSTALLATION.equals(namespace)) { // set the number of servers
      List child = getChild(SERVER);
      int servers = 0;
      if (child != null)
        servers = child.size();
      attributes.put(INSTALLATION_SERVERS, new Integer(servers));
    }
  }


  protected void setConcurrentUsers() {
    if (CLUSTER.equals(namespace)) {
      // The sum comes from the metrics database agent over SERVER reports, not from this node's
      // children.
      int concurrentUsers = MetricsDBAgent.getConcurrentSum(SERVER, CLUSTER_CONCURRENT_USERS);
      attributes.put(CLUSTER_CONCURRENT_USERS, new Integer(concurrentUsers));
    }
  }


  /**
   * Replaces any list already stored for the namespace.
   */
  public void setChild(String namespace, List child) {
    children.put(namespace, child);
  }

  public void sort(String namespace, String attribute) {
    sort(namespace, attribute, true);
  }

  /**
   * Sorts the stored list in place, so later getChild calls see the new order; an unknown
   * namespace is ignored.
   */
  public void sort(String namespace, String attribute, boolean ascending) {
    List child = getChild(namespace);
    if (child == null) return;
    Comparator comparator = new ListComparator(attribute, ascending);
    Collections.sort(child, comparator);
  }

  public int getReportId() {
    return reportId;
  }

  public boolean isObsolete() {
    // Obsolete only while the report id matches the agent's and the expiration time has passed.
    MetricsAgent agent = MetricsAgent.getInstance();
    // Example: a report created at time t with the agent's current id becomes obsolete at t +
    // 600001 ms; once the agent's id changes it never reports obsolete.
    if (reportId != agent.getReportId())
      return false;
    if ((System.currentTimeMillis() - timestamp.getTime()) > expiration)
      return true;
    else
      return false;
  }

  /**
   * Missing values become "--", Date values are formatted as MM/dd/yy, and anything else uses
   * toString, e.g. Integer 42 gives "42".
   */
  public String getDisplayedAttribute(String attribute) {
    // Returns the value of the attribute or a String corresponding to the value.
    if (attribute == null) return null;
    if (attributes == null) return null;
    Object obj = attributes.get(attribute);
    String value;
    if (obj == null) {
      value = NOT_APPLICABLE;
    } else {
      if (obj instanceof Date)
        synchronized (formatter) {
          value = formatter.format(obj);
        }
      else
        value = obj.toString();
    }
    return value;
  }

  public Object getAttribute(String attribute) {
    if (attribute == null) return null;
    if (attributes == null) return null;
    return attributes.get(attribute);
  }

  /**
   * Builds a new list on each call that refers to the same value objects the map holds.
   */
  public AttributeList getAttributes() {
    AttributeList list = new AttributeList();
    Iterator it = attributes.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      list.add(new Attribute(key, attributes.get(key)));
    }
    return list;
  }

  public Iterator getChildNamespaces() {
    return children.keySet().iterator();
  }

  public List getChild(String namespace) {
    return (List) children.get(namespace);
  }

  /**
   * Matching uses the displayed string, so a missing attribute matches "--" and dates match their
   * MM/dd/yy form; the first match in list order is returned.
   */
  public DisplayedMetrics getChildDisplayedMetrics(String namespace, String attribute, String value) {
    List childlist = getChild(namespace);
    if (childlist == null || StringUtils.isEmptyIgnoreWhitespace(attribute)) return null;
    Iterator it = childlist.iterator();
    while (it.hasNext()) {
      DisplayedMetrics metrics = (DisplayedMetrics) it.next();
      if (metrics.getDisplayedAttribute(attribute).equals(value))
        return metrics;
    }
    return null;
  }

  private List createModuleSummary() {
    // A module summary rolls up the ModuleUsage views per module (ModuleName, DescriptorId) across all domains.
    // The resulting list is added to the CLUSTER report.

    DoubleMap doubleMap = new DoubleHashMap();
    List list = new ArrayList();

    List domainUsages = getChild(DOMAIN);
    Iterator it = domainUsages.iterator();
    while (it.hasNext()) {
      DisplayedMetrics domainUsage = (DisplayedMetrics) it.next();
      List moduleUsages = domainUsage.getChild(MODULE);
      Iterator it2 = moduleUsages.iterator();
      while (it2.hasNext()) {
        DisplayedMetrics moduleUsage = (DisplayedMetrics) it2.next();
        String key1 = moduleUsage.getDisplayedAttribute("ModuleName");
        String key2 = moduleUsage.getDisplayedAttribute("DescriptorId");
        DisplayedMetrics mapMetrics = (DisplayedMetrics) doubleMap.get(key1, key2);
        if (mapMetrics == null) {
          DisplayedMetrics metrics = new DisplayedMetrics(reportId, MODULESUMMARY, moduleUsage.getAttributes());
          doubleMap.put(key1, key2, metrics);
          list.add(metrics);
        } else { // We've already encountered this module, so add up the views
          int newViews = 0;
          Integer oldN = (Integer) mapMetrics.getAttribute("Views");
          if (oldN != null) newViews += oldN.intValue();
          Integer newN = (Integer) moduleUsage.getAttribute("Views");
          if (newN != null) newViews += newN.intValue();
          // Writes straight into the summary node's map, because there is no setter for single
          // attributes.
          mapMetrics.attributes.put("Views", new Integer(newViews));
        }
      }
    }
    return list;
  }

  /**
   * Builds a "start - end" label that ends at ReportDate and starts ReportInterval hours earlier,
   * using 24 hours when the interval is missing or not an Integer; without a Date in ReportDate no
   * label is set.
   */
  private void setReportLabel() {
    Object obj = attributes.get("ReportDate");
    if (obj == null || !(obj instanceof Date)) return;
    Date end = (Date) obj;
    // Get the ReportInterval
    obj = attributes.get("ReportInterval");
    int interval = 24;
    if (obj != null && obj instanceof Integer) {
      Integer integer = (Integer) obj;
      interval = interval = integer.intValue();
    } else {
      interval = 24;
    }

    // The 1000L literal keeps the product in long arithmetic; 24 hours gives 86400000 ms.
    Date start = new Date(end.getTime() - (1000L * 60 * 60 * interval));
    String label;
    synchronized (shortFormatter) {
      label = new StringBuffer().append(shortFormatter.format(start)).append(" - ").append(shortFormatter.format(end)).toString();
    }
    attributes.put(CLUSTER_LABEL, label);
  }

  /**
   * Totals views over the MODULE children, then over the WEBSERVICE children; a service counts as
   * active when its Level differs from its DefaultLevel.
   */
  private void addDomainSummary() {
    int moduleViews = 0;
    {
      List moduleUsages = getChild(MODULE);
      Iterator it = moduleUsages.iterator();
      while (it.hasNext()) {
        DisplayedMetrics moduleUsage = (DisplayedMetrics) it.next();
        Integer views = (Integer) moduleUsage.getAttribute("Views");
        if (views == null) continue;
        moduleViews += views.intValue();
      }
      attributes.put(DOMAIN_MODULE_VIEWS, new Integer(moduleViews));
    }

    {
      int serviceViews = 0;
      int activeServices = 0;
      int activeServiceViews = 0;
      List serviceUsages = getChild(WEBSERVICE);
      Iterator it = serviceUsages.iterator();
      while (it.hasNext()) {
        DisplayedMetrics serviceUsage = (DisplayedMetrics) it.next();
        Integer views = (Integer) serviceUsage.getAttribute("Views");
        // A service without Views is skipped entirely, so it is neither counted in the view total
        // nor counted as active.
        if (views == null) continue;
        serviceViews += views.intValue();
        // Appending to a StringBuffer turns a null value into "null", so equals is never called on
        // null, and two missing levels compare equal and count as inactive.
        String level = new StringBuffer().append("").append((String) serviceUsage.getAttribute("Level")).toString();
        String defaultLevel = new StringBuffer().append("").append((String) serviceUsage.getAttribute("DefaultLevel")).toString();
        if (!level.equals(defaultLevel)) {
          activeServices++;
          activeServiceViews += views.intValue();
        }
      }
      attributes.put(DOMAIN_WEBSERVICE_VIEWS, new Integer(serviceViews));
      attributes.put(DOMAIN_ACTIVE_WEBSERVICES, new Integer(activeServices));
      attributes.put(DOMAIN_ACTIVE_WEBSERVICE_VIEWS, new Integer(activeServiceViews));
    }
  }

  private void setWebServiceStatus() {
    // getDisplayedAttribute returns "--" for missing values, so a service missing both levels is
    // marked "No".
    String level = getDisplayedAttribute("Level");
    String defaultLevel = getDisplayedAttribute("DefaultLevel");
    String activated = "Yes";
    if (level == null || level.equals(defaultLevel))
      activated = "No";
    attributes.put(WEBSERVICE_STATUS, activated);
  }



  /**
   * Debug dump that recurses into every child list; each level doubles the indent, e.g. "\t"
   * becomes "\t\t" and then "\t\t\t\t".
   */
  public String displayContents(String whiteSpace) {
    StringBuffer sb = new StringBuffer();
    sb.append("\n");
    sb.append(new StringBuffer().append(whiteSpace).append("\tReport Id:\t").append(reportId).append("\n").toString());
    sb.append(new StringBuffer().append(whiteSpace).append("\tName Space:\t").append(this.namespace).append("\n").toString());
    sb.append("\n");
    Iterator it = attributes.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      sb.append(new StringBuffer().append(whiteSpace).append("\t").append(key).append(":\t").append(attributes.get(key)).append("\n").toString());
    }
    sb.append("\n");
    Iterator it1 = children.keySet().iterator();
    while (it1.hasNext()) {
      String namespace = (String) it1.next();
      List child = (List) children.get(namespace);
      Iterator it2 = child.iterator();
      while (it2.hasNext()) {
        DisplayedMetrics metrics = (DisplayedMetrics) it2.next();
        sb.append(metrics.displayContents(new StringBuffer().append(whiteSpace).append(whiteSpace).toString()));
      }
    }
    return sb.toString();
  }


  private class ListComparator implements Comparator {
    private String attribute;
    private boolean ascending;

    protected ListComparator(String attribute) {
      this(attribute, true);
    }

    protected ListComparator(String attribute, boolean ascending) {
      this.attribute = attribute;
      this.ascending = ascending;
    }

    /**
     * Nulls come first when ascending and last when descending; a non-Comparable value on the left
     * returns 1 and on the right returns -1.
     */
    public int compare(Object o1, Object o2) {
      DisplayedMetrics r1 = (DisplayedMetrics) o1;
      DisplayedMetrics r2 = (DisplayedMetrics) o2;

      Object s1 = r1.getAttribute(attribute);
      Object s2 = r2.getAttribute(attribute);
      if (s1 == null && s2 == null) {
        return 0;
      }
      if (s1 == null) {
        if (ascending)
          return -1;
        else
          return 1;
      }
      if (s2 == null) {
        if (ascending)
          return 1;
        else
          return -1;
      }
      if (!(s1 instanceof Comparable)) {
        return 1;
      }
      if (!(s2 instanceof Comparable)) {
        return -1;
      }

      // Strings are lowercased so the ordering ignores case.
      if (s1 instanceof String) {
        s1 = ((String) s1).toLowerCase();
      }
      if (s1 instanceof String) {
        s2 = ((String) s2).toLowerCase();
      }
      Comparable c1 = (Comparable) s1;
      Comparable c2 = (Comparable) s2;

      if ((c1 == null) && (c2 == null)) {
        return 0;
      }
      if (ascending) {
        return c1.compareTo(c2);
      } else {
        // Negating the result reverses the ascending order.
        return -c1.compareTo(c2);
      }
    }
  }


}
