/*
 * Groups the tasks and validation wrappers for one upgrade step from a "from" version to a "to"
 * version, keeping both in insertion order. The parser fills a box through add and
 * addValidationWrapper. The manager reads it back with getPreConversions and getPostConversions,
 * which filter allConversions into a fresh list on each call.
 */
package com.ixrotia.sql.schema.conversions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ConversionBox {

  private String to = "";

  private String from = "";

  private LinkedList allConversions = new LinkedList();

  private LinkedList allValidationWrappers = new LinkedList();

  private boolean hasPostConversion = false;

  public ConversionBox(String to, String from) {
    this.to = to;
    this.from = from;
  }

  public ConversionBox(final String to, final String from, final LinkedList conversions) throws ConversionException {
    this.to = to;
    this.from = from;
    // The check runs before assignment, so a list holding a non-Conversion element throws
    // ConversionException and leaves the current list in place.
    checkConversions(conversions);
    this.allConversions = conversions;
  }

  public ConversionBox() {
  }

  /**
   * version this conversion is upgrading to.
   */
  public String getTo() {
    return to;
  }

  public void setTo(String to) {
    // A null version is stored as "", so getTo never returns null. setFrom stores null as given.
    to = (to == null ? "" : to);
    this.to = to;
  }

  /**
   * version this conversion is upgrading from.
   */
  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  /**
   * all conversions that need to be run in order to obtain
   * the to version.
   */
  public void setAllConversions(final LinkedList conversions) throws ConversionException {
    checkConversions(conversions);
    this.allConversions = conversions;
  }

  public List getAllConversions() {
    return this.allConversions;
  }

  /**
   * @param conversionType one of "PRE" or "POST"
   * @return List of all the conversions for "type"
   */
  private List getConversionsByType(final String conversionType) {
    // Matching ignores case, so "pre" counts as a pre-conversion. A task whose type is neither
    // "PRE" nor "POST" appears in neither list.
    final ArrayList conversions = new ArrayList();
    Conversion conversion;
    final Iterator iter = allConversions.listIterator();
    while (iter.hasNext()) {
      conversion = (Conversion)iter.next();
      if (conversion.getConversionType().equalsIgnoreCase(conversionType)) {
        conversions.add(conversion);
      }
    }
    return conversions;
  }

  public List getPreConversions() {
    return getConversionsByType(Conversion.PRE_CONVERSION);
  }
  
  /**
   * Post conversions are run after the system has been started.
   */
  public List getPostConversions() {
    return getConversionsByType(Conversion.POST_CONVERSION);
  }

  /** 
   * use by the convresion parser
   * @param conversion
   */
  public void add(Conversion conversion) {
    allConversions.addLast(conversion);
  }

  /** 
   * use by the convresion parser
   * @param wrapper
   */
  public void addValidationWrapper(ValidationWrapper wrapper) {
    allValidationWrappers.addLast(wrapper);
  }

  /**
   * Throws NoSuchElementException while no conversion has been added. The parser uses it to attach
   * a parameter to the most recent task.
   */
  Conversion getLastConversion() {
    return (Conversion)allConversions.getLast();
  }

  public boolean hasPostConversions() {
    boolean hasPostConversion = false;
    final Iterator iter = allConversions.iterator();
    // Stops at the first match. The comparison here is case-sensitive, so only an exact "POST"
    // makes this true.
    while (iter.hasNext() && !hasPostConversion) {
      Conversion conversion = (Conversion)iter.next();
      if(conversion.getConversionType().equals(Conversion.POST_CONVERSION)) {
        hasPostConversion = true;
      }
    }
    return hasPostConversion;
  }

  /**
   * Casts each element in turn so that the failing index can be reported; for example, a String at
   * position 2 yields a message naming item 2. The cast result itself is discarded.
   */
  private void checkConversions(List conversions) throws ConversionException {
    int i = 0;
    try {
      for (; i < conversions.size(); i++) {
        Conversion conversion = (Conversion)conversions.get(i);
      }
    }
    catch (ClassCastException cce) {
      throw new ConversionException("[Conversion] Conversions.checkConversion ClassCastException found checking item "
                            + i 
                            + " in the list of conversions. Object is not instance of Conversion.");
    }
  }

  public LinkedList getAllValidationWrappers() {
    return this.allValidationWrappers;
  }
}
