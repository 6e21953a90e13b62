/*
 * Collects usage values for one custom mbean whose definition element is fetched from MetricsAgent
 * by name. The constructor reads the namespace, the key name and the declared attributes from that
 * element. Integer attributes are split into incremental and overwritten sets by their method
 * attribute. Each record call checks the attribute against its declared set, then stores the value
 * under (attribute, key) in one of four two-level maps, locking only that map.
 * getAllMetricsLogElements and getUsageMetricsLogElements turn the stored values into
 * MetricsLogElement objects tagged with the namespace and a single key attribute, and reported
 * incremental counters are reset. getMetricsLogSignatures describes the same namespace, key and
 * attributes.
 */
package com.ixrotia.metrics.agent.mbeans;

import com.ixrotia.common.internal.Counter;
import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;
import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.MetricsLogSignatureException;
import com.ixrotia.metrics.NoSuchMBeanException;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.data.DateMetricsLogElement;
import com.ixrotia.metrics.data.IncrementalIntMetricsLogElement;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.OverwrittenIntMetricsLogElement;
import com.ixrotia.metrics.data.StringMetricsLogElement;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Usage metrics for the Custom mbean
 */
public class Custom implements CustomMBean {

  /**
   * Cached Class for the logger, set once by the ternary below during static initialization.
   */
  static Class customClass;

  private static final LogWrapper LOG =
          new LogWrapper(customClass == null ? (customClass = classForName("com.ixrotia.metrics.agent.mbeans.Custom")) : customClass, "com.ixrotia.metrics.agent.mbeans");

  /**
   * Bean name used for the definition lookup and in error messages.
   */
  private String name = null;

  /**
   * Name of the one key attribute attached to every element and signature this bean produces.
   */
  private String keyname = null;

  private String namespace = null;

  /**
   * attribute -> key -> Counter, accumulated by recordIncrementalNumberValue and reset when
   * reported.
   */
  private DoubleMap incrementals = new DoubleHashMap();

  /**
   * attribute -> key -> Integer, where the last write wins.
   */
  private DoubleMap overwrittens = new DoubleHashMap();

  /**
   * attribute -> key -> String, where the last write wins.
   */
  private DoubleMap strings = new DoubleHashMap();

  /**
   * attribute -> key -> Date, where the last write wins.
   */
  private DoubleMap dates = new DoubleHashMap();

  /**
   * Attribute names allowed per kind, filled only in the constructor and used to reject undeclared
   * names; duplicate names in the definition collapse to one entry.
   */
  private Set incrementalAttrs = new HashSet();

  private Set overwrittenAttrs = new HashSet();

  private Set stringAttrs = new HashSet();

  private Set dateAttrs = new HashSet();

  /**
   * Tag and attribute names read from the mbean definition element in the constructor.
   */
  private static final String NAME_SPACE = "name-space";

  private static final String KEY = "key";

  private static final String INT_ATTR_TAG = "attribute-integer";

  private static final String STRING_ATTR_TAG = "attribute-string";

  private static final String DATE_ATTR_TAG = "attribute-date";

  private static final String NAME_ATTR = "name";

  private static final String METHOD_ATTR = "method";

  /**
   * Only this value is compared, case-sensitively, against the method attribute; any other value,
   * including "incremental" or an absent method, makes the attribute overwritten.
   */
  private static final String INCREMENTAL = "Incremental";

  private static final String OVERWRITTEN = "Overwritten";



  /**
   * Throws NoSuchMBeanException when the agent has no node for the name, so a constructed instance
   * always has its declared attribute sets.
   */
  public Custom(String name) throws NoSuchMBeanException {
    this.name = name;
    Element mbean = (Element) MetricsAgent.getInstance().getNodeForName(name);

    if (mbean == null) { throw new NoSuchMBeanException("MBean " + name
            + " is not defined in CustomMBean.xml"); }

    namespace = mbean.getAttribute(NAME_SPACE);
    // DOM getAttribute returns an empty string, not null, when the attribute is absent.
    keyname = mbean.getAttribute(KEY);
    // getElementsByTagName matches descendants at any depth, not only direct children of the mbean
    // element.
    NodeList intlist = mbean.getElementsByTagName(INT_ATTR_TAG);

    if (intlist != null && intlist.getLength() != 0) {
      for (int i = 0; i < intlist.getLength(); i++) {
        Element attr = (Element) intlist.item(i);
        String attrname = attr.getAttribute(NAME_ATTR);
        String method = attr.getAttribute(METHOD_ATTR);
        // For example, method="Incremental" goes to incrementalAttrs, while method="Overwritten"
        // or method="incremental" goes to overwrittenAttrs.
        if (INCREMENTAL.equals(method)) {
          incrementalAttrs.add(attrname);
        } else {
          overwrittenAttrs.add(attrname);
        }
      }
    }

    NodeList stringlist = mbean.getElementsByTagName(STRING_ATTR_TAG);

    if (stringlist != null && stringlist.getLength() != 0) {
      for (int i = 0; i < stringlist.getLength(); i++) {
        Element attr = (Element) stringlist.item(i);
        stringAttrs.add(attr.getAttribute(NAME_ATTR));
      }
    }

    NodeList datelist = mbean.getElementsByTagName(DATE_ATTR_TAG);

    if (datelist != null && datelist.getLength() != 0) {
      for (int i = 0; i < datelist.getLength(); i++) {
        Element attr = (Element) datelist.item(i);
        dateAttrs.add(attr.getAttribute(NAME_ATTR));
      }
    }
  }

  /**
   * Uses the default key "" and an increment of 1, so calling this twice on "hits" leaves the
   * ("hits", "") counter at 2.
   */
  public void recordIncrementalNumberValue(String attribute) throws AttributeNotFoundException {
    recordIncrementalNumberValue(attribute, "", 1);
  }

  public void recordIncrementalNumberValue(String attribute, String key)
          throws AttributeNotFoundException {
    recordIncrementalNumberValue(attribute, key, 1);
  }

  public void recordIncrementalNumberValue(String attribute, String key, int increment)
          throws AttributeNotFoundException {
    // The name is checked before taking the lock, so undeclared attributes never touch the map.
    if (!incrementalAttrs.contains(attribute)) { throw new AttributeNotFoundException(
            "Incremental Attribute [" + attribute + "] not supported in bean: " + name); }
    // The get, create and put steps must happen under one lock, or two first-time callers could
    // each create a Counter and one increment would be lost.
    synchronized (incrementals) {
      Counter counter = (Counter) incrementals.get(attribute, key);
      if (counter == null) {
        counter = new Counter();
        counter.increment(increment);
        incrementals.put(attribute, key, counter);
      } else {
        counter.increment(increment);
      }
    } // synchronized (incrementals)
  }

  /**
   * Stores the value under the default key "".
   */
  public void recordOverwrittenNumberValue(String attribute, int value)
          throws AttributeNotFoundException {
    recordOverwrittenNumberValue(attribute, "", value);
  }

  public void recordOverwrittenNumberValue(String attribute, String key, int value)
          throws AttributeNotFoundException {
    if (!overwrittenAttrs.contains(attribute)) { throw new AttributeNotFoundException(
            "Overwritten Attribute [" + attribute + "] not supported in bean: " + name); }
    // Boxed outside the lock to keep the critical section short.
    Integer number = new Integer(value);
    synchronized (overwrittens) {
      overwrittens.put(attribute, key, number);
    }
  }

  /**
   * Stores the value under the default key "".
   */
  public void recordStringValue(String attribute, String value) throws AttributeNotFoundException {
    recordStringValue(attribute, "", value);
  }

  public void recordStringValue(String attribute, String key, String value)
          throws AttributeNotFoundException {
    if (!stringAttrs.contains(attribute)) { throw new AttributeNotFoundException("String Attribute ["
            + attribute + "] not supported in bean: " + name); }
    synchronized (strings) {
      strings.put(attribute, key, value);
    }
  }

  /**
   * Stores the date under the default key "".
   */
  public void recordDateValue(String attribute, Date date) throws AttributeNotFoundException {
    recordDateValue(attribute, "", date);
  }

  public void recordDateValue(String attribute, String key, Date date)
          throws AttributeNotFoundException {
    if (!dateAttrs.contains(attribute)) { throw new AttributeNotFoundException("Date Attribute ["
            + attribute + "] not supported in bean: " + name); }
    synchronized (dates) {
      dates.put(attribute, key, date);
    }
  }

  /**
   * Calculates metrics for all the bean attributes and returns them in the form of a collection of
   * MetricsLogElement objects. The incremental counters that are reported are cleared again.
   * 
   * @return the list of MetricsLogElement objects
   */
  public List getAllMetricsLogElements() {
    // Each of the four maps is locked separately, so the result is not one atomic snapshot; a
    // record call can land between sections.
    List elements = new ArrayList();

    /** incrementals */
    synchronized (incrementals) {
      for (Iterator it = incrementals.keySet().iterator(); it.hasNext();) {
        String attrname = (String) it.next();
        Map keyandvalue = incrementals.get(attrname);
        for (Iterator it2 = keyandvalue.keySet().iterator(); it2.hasNext();) {
          String keyval = (String) it2.next();
          Counter counter = (Counter) keyandvalue.get(keyval);
          int value = counter.getCount();
          // Counters at zero are skipped, so a counter cleared by an earlier report yields nothing
          // until it is incremented again. Cleared counters stay in the map.
          if (value > 0) {
            MetricsLogElement element =
                    createIncrementalMetricsLogElement(attrname, keyval, value);
            elements.add(element);
            // Cleared after the element captures the value. For example, a count of 5 is reported
            // as 5 and the next count starts from 0. Overwritten, string and date values are not
            // cleared, so they are reported on every call.
            counter.clear();
          }
        }
      }
    } // synchronized (incrementals)

    /** overwritten */
    synchronized (overwrittens) {
      for (Iterator it = overwrittens.keySet().iterator(); it.hasNext();) {
        String attrname = (String) it.next();
        Map keyandvalue = overwrittens.get(attrname);
        for (Iterator it2 = keyandvalue.keySet().iterator(); it2.hasNext();) {
          String keyval = (String) it2.next();
          Integer number = (Integer) keyandvalue.get(keyval);
          MetricsLogElement element = createOverwrittenMetricsLogElement(attrname, keyval, number.intValue());
          elements.add(element);
        }
      }
    } // synchronized overwrittens

    /** strings */
    synchronized (strings) {
      for (Iterator it = strings.keySet().iterator(); it.hasNext();) {
        String attrname = (String) it.next();
        Map keyandvalue = strings.get(attrname);
        for (Iterator it2 = keyandvalue.keySet().iterator(); it2.hasNext();) {
          String keyval = (String) it2.next();
          String value = (String) keyandvalue.get(keyval);
          elements.add(createStringMetricsLogElement(attrname, keyval, value));
        }
      }
    } // synchronized(strings)

    /** dates */
    synchronized (dates) {
      for (Iterator it = dates.keySet().iterator(); it.hasNext();) {
        String attrname = (String) it.next();
        Map keyandvalue = dates.get(attrname);
        for (Iterator it2 = keyandvalue.keySet().iterator(); it2.hasNext();) {
          String keyval = (String) it2.next();
          Date value = (Date) keyandvalue.get(keyval);
          elements.add(createDateMetricsLogElement(attrname, keyval, value));
        }
      }
    } // synchronized(dates)
    return elements;
  }

  /**
   * A single signature for this bean, wrapped in a list.
   */
  public List getMetricsLogSignatures() {
    List signatures = new ArrayList();
    signatures.add(createMetricsLogSignature());
    return signatures;
  }

  /**
   * @return a list of incremental and overwritten MetricsLogElement objects whose values reach the
   *         persistence threshold
   */

  public List getUsageMetricsLogElements() {
    // Covers only incremental and overwritten integers; strings and dates are never included here.
    List elements = new ArrayList();

    /** incrementals */
    synchronized (incrementals) {
      for (Iterator it = incrementals.keySet().iterator(); it.hasNext();) {
        String attrname = (String) it.next();
        Map keyandvalue = incrementals.get(attrname);
        for (Iterator it2 = keyandvalue.keySet().iterator(); it2.hasNext();) {
          String keyval = (String) it2.next();
          Counter counter = (Counter) keyandvalue.get(keyval);
          int value = counter.getCount();
          // The threshold is read from the agent for each entry. With a threshold of 10, a count
          // of 7 is skipped and keeps accumulating; after 3 more increments the count of 10 is
          // reported and cleared.
          if (value >= MetricsAgent.getInstance().getPersistenceThreshold()) {
            MetricsLogElement element =
                    createIncrementalMetricsLogElement(attrname, keyval, value);
            elements.add(element);
            counter.clear();
          }
        }
      }
    } // synchronized (incrementals)

    /** overwritten */
    synchronized (overwrittens) {
      for (Iterator it = overwrittens.keySet().iterator(); it.hasNext();) {
        String attrname = (String) it.next();
        Map keyandvalue = overwrittens.get(attrname);
        for (Iterator it2 = keyandvalue.keySet().iterator(); it2.hasNext();) {
          String keyval = (String) it2.next();
          Integer number = (Integer) keyandvalue.get(keyval);
          int value = number.intValue();
          // Overwritten values below the threshold are skipped and left as they are, so they are
          // checked again on the next call.
          if (value >= MetricsAgent.getInstance().getPersistenceThreshold()) {
            elements.add(createOverwrittenMetricsLogElement(attrname, keyval, value));
          }
        }
      }
    } // synchronized overwrittens      
    return elements;
  }

  /**
   * Each element carries exactly one key Attribute, pairing keyname with the key the value was
   * recorded under.
   */
  private MetricsLogElement createIncrementalMetricsLogElement(String attribute, String keyvalue,
          int value) {
    AttributeList keys = new AttributeList();
    keys.add(new Attribute(keyname, keyvalue));
    MetricsLogElement element =
            new IncrementalIntMetricsLogElement(namespace, keys, attribute, value);
    return element;
  }

  private MetricsLogElement createOverwrittenMetricsLogElement(String attribute, String keyvalue,
          int value) {

    AttributeList keys = new AttributeList();
    keys.add(new Attribute(keyname, keyvalue));
    MetricsLogElement element =
            new OverwrittenIntMetricsLogElement(namespace, keys, attribute, value);
    return element;
  }

  private MetricsLogElement createStringMetricsLogElement(String attribute, String keyvalue,
          String value) {
    AttributeList keys = new AttributeList();
    keys.add(new Attribute(keyname, keyvalue));
    return new StringMetricsLogElement(namespace, keys, attribute, value);
  }

  private MetricsLogElement createDateMetricsLogElement(String attribute, String keyvalue,
          Date value) {
    AttributeList keys = new AttributeList();
    keys.add(new Attribute(keyname, keyvalue));
    return new DateMetricsLogElement(namespace, keys, attribute, value);
  }

  /**
   * Lists the single key name and every declared attribute from all four sets. If
   * MetricsLogSignatureException is thrown, the error is logged and the partly filled signature is
   * still returned.
   */
  private MetricsLogSignature createMetricsLogSignature() {
    MetricsLogSignature signature = new MetricsLogSignature(namespace);

    try {
      String keys[] = { keyname };
      signature.setKeys(keys);
      signature.addAttributes((String[]) incrementalAttrs.toArray(new String[] {}));
      signature.addAttributes((String[]) overwrittenAttrs.toArray(new String[] {}));
      signature.addAttributes((String[]) stringAttrs.toArray(new String[] {}));
      signature.addAttributes((String[]) dateAttrs.toArray(new String[] {}));
    } catch (MetricsLogSignatureException e) {
      LOG.error("[mbeans].[Custom].createMetricsLogSignature " + e.getMessage(), e);
    }
    return signature;
  }

  /**
   * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError so this can be
   * called from the static LOG initializer.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
