package com.ixrotia.billing;

import com.ixrotia.messaging.Delayed;

/**
 * The <code>DelayedBillingEvent</code> class represents an event that occurs and
 * needs to be counted for purposes of being charged to a customer but is not
 * sent until a certain time period.
 *
 * @see BillingEvent
 */
public class DelayedBillingEvent extends BillingEvent implements Delayed {

  static final long serialVersionUID = -2101194162060333152L;
  
  /**
   * Delay in milliseconds. It is not written into the XML, so two events that differ only in delay
   * can share a digest.
   */
  long delayMillis;
  
  /**
   * Creates a new <CODE>DelayedBillingEvent</CODE> instance.
   *
   * @param eventTypeName
   *          The type name of the new event instance.
   * @param eventVersion
   *          The version of the new event instance.
   * @param domain
   *          The domain to record this event under.
   * @param quantity
   *          The quantity of this event to record.
   * @param delay
   *          The delay (in millis) until the event can be sent.
   */
  public DelayedBillingEvent(String eventTypeName, String eventVersion, String domain, int quantity, long delay) {
    // Uses the four-argument constructor, so a delayed event always carries an empty custom field
    // map.
    super(eventTypeName, eventVersion, domain, quantity);
    this.delayMillis = delay;
  }
  
  /**
   * Returns the delay (in millis) until this event can be sent.
   *
   * @return The delay (in millis) until this event can be sent.
   */
  public long getDelayMillis() {
    return delayMillis;
  }
  
}
