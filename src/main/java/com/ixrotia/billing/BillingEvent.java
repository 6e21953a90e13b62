package com.ixrotia.billing;

import com.ixrotia.common.Installation;
import com.ixrotia.messaging.VAPEvent;
import com.garderen.portal.util.DigestUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The <code>BillingEvent</code> class represents an event that occurs and
 * needs to be counted for purposes of being charged to a customer.
 * <p>
 * Billing events have a <i>type</i> and <i>version</i> associated with them.
 * An example might be:<br>
 * type: <tt>com.ixrotia.samples.employee.redeem</tt><br>
 * version: <tt>1.2.5</tt><br>
 * and typically an instance with these values would use something like a
 * <tt>domain</tt> of "mydomain" and quantity of "1" to indicate that each
 * redeem caused 1 employee to be added to your "mydomain" organization.
 *
 * @see BillingManager
 */
public class BillingEvent implements VAPEvent {

  /**
   * Keep this value fixed so serialized events stay compatible across builds.
   */
  static final long serialVersionUID = -6012893011298091726L;

  // XML Fields
  public static final String ELEMENT_DOMAIN = "Domain";
  public static final String ELEMENT_QUANTITY = "Quantity";
  public static final String ELEMENT_CUSTOMDATA = "CustomData";
  public static final String ATTRIBUTE_FIELDNAME = "fieldName";

  private Map customFields;
  private Map elements = new HashMap();
  private Map attributes = new HashMap();

  /**
   * Caches that are null until first computed and never rebuilt afterwards.
   */
  String xmlString = null;
  String messageDigest = null;

  /**
   * Creates a new <CODE>BillingEvent</CODE> instance.
   *
   * @param eventTypeName
   *          The type name of the new event instance.
   * @param eventVersion
   *          The version of the new event instance.
   * @param domain
   *          The domain to record this event under.
   * @param quantity
   *          The quantity of this event to record.
   */
  public BillingEvent(String eventTypeName, String eventVersion, String domain, int quantity) {
    this(eventTypeName, eventVersion, domain, quantity, new HashMap());
  }

  /**
   * Creates a new <CODE>BillingEvent</CODE> instance.
   *
   * @param eventTypeName
   *          The type name of the new event instance.
   * @param eventVersion
   *          The version of the new event instance.
   * @param domain
   *          The domain to record this event under.
   * @param quantity
   *          The quantity of this event to record.
   * @param customFields
   *          A <CODE>Map</CODE> of field names and values to send as custom
   *          data with the event.
   */
  public BillingEvent(String eventTypeName, String eventVersion, String domain, int quantity, Map customFields) {
    if (eventTypeName != null)
      attributes.put("type", eventTypeName);

    if (eventVersion != null)
      attributes.put("version", eventVersion);

    // Always set, whatever the arguments. The timestamp is taken at construction, so two events
    // built with identical arguments still differ in XML and digest.
    attributes.put("originationID", Installation.getSerialNumber());
    attributes.put("timestamp", new Timestamp(System.currentTimeMillis()).toString());

    if (domain != null)
      elements.put(ELEMENT_DOMAIN, domain);

    // Stored as a decimal string: a quantity of 3 becomes "3", and -2 becomes "-2".
    elements.put(ELEMENT_QUANTITY, quantity + "");

    // Kept as given, with no copy. A null map passed to this constructor makes toXMLString throw
    // NullPointerException.
    this.customFields = customFields;
  }

  /**
   * Returns the MD5 digest of the event's XML representation, computed once
   * and cached.
   *
   * @return The MD5 hash value of the event's XML representation.
   */
  public String getMessageDigest() {
    // Relies on the cached XML, so changes to custom fields after the first call are not
    // reflected.
    if (messageDigest == null) {
      messageDigest = DigestUtils.getMD5(toXMLString());
    }

    return messageDigest;
  }

  /**
   * Returns the value of attributeName attribute
   *
   * @param attributeName
   *          The name of the given attribute
   * @return The value associated with the given attribute name
   */
  public String getAttribute(String attributeName) {
    // Throws NullPointerException for an absent attribute, e.g. "type" when eventTypeName was
    // null.
    return attributes.get(attributeName).toString();
  }

  /**
   * Returns the name of the event type for this billing event.
   *
   * @return The name of the event type for this billing event.
   */
  public String getEventTypeName() {
    return getAttribute("type");
  }

  /**
   * Returns a <CODE>Map</CODE> of all custom fields for this event.
   *
   * @return A <CODE>Map</CODE> of all custom fields for this event.
   */
  public Map getCustomFields() {
    return customFields;
  }

  /**
   * Returns an XML representation of the BillingEvent
   *
   * @return an XML representation of the BillingEvent
   */
  public String toXMLString() {
    // Built once per instance. Attribute and element order follows HashMap iteration, not
    // insertion order.
    if (xmlString == null) {
      StringBuffer buf = new StringBuffer();

      buf.append("<?xml version=\"1.0\"?>");
      buf.append('\n');
      buf.append("<");
      buf.append("EPSEvents:");
      buf.append("Event");
      buf.append(" xmlns:");
      buf.append("EPSEvents");
      buf.append("=\"");
      buf.append("http://www.ixrotia.com/events/");
      buf.append("\"");
      Iterator attrs = attributes.keySet().iterator();
      while (attrs.hasNext()) {
        String attrName = (String) attrs.next();
        // The cast holds because the constructor only stores strings in attributes.
        String attrValue = (String) attributes.get(attrName);
        buf.append(" ");
        buf.append("EPSEvents:");
        buf.append(attrName);
        buf.append("=\"");
        buf.append(attrValue);
        buf.append("\"");
      }
      buf.append(">\n");

      Iterator elementTags = elements.keySet().iterator();
      while (elementTags.hasNext()) {
        Object elementTagName = elementTags.next();
        Object elementTagValue = elements.get(elementTagName);
        buf.append("<");
        buf.append("EPSEvents:");
        buf.append(elementTagName.toString());
        buf.append(">");
        buf.append(elementTagValue.toString());
        buf.append("</");
        buf.append("EPSEvents:");
        buf.append(elementTagName.toString());
        buf.append(">\n");
      }

      // Each custom field name and value must be non-null, since toString is called on both.
      Iterator fields = customFields.keySet().iterator();
      while (fields.hasNext()) {
        Object fieldName = fields.next();
        Object fieldValue = customFields.get(fieldName);
        buf.append("<");
        buf.append("EPSEvents:");
        buf.append(ELEMENT_CUSTOMDATA);
        buf.append(" ");
        buf.append("EPSEvents:");
        buf.append(ATTRIBUTE_FIELDNAME);
        buf.append("=\"");
        buf.append(fieldName.toString());
        buf.append("\">");
        buf.append(fieldValue.toString());
        buf.append("</");
        buf.append("EPSEvents:");
        buf.append(ELEMENT_CUSTOMDATA);
        buf.append(">\n");
      }

      buf.append("</");
      buf.append("EPSEvents:");
      buf.append("Event");
      buf.append(">");

      xmlString = buf.toString();
    }
    return xmlString;
  }
}
