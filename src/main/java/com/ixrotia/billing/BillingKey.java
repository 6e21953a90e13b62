package com.ixrotia.billing;

import java.util.Map;

/**
 * The <code>BillingKey</code> class represents a type of billing event, and
 * is used to record such events.
 * <p>
 * Billing keys can record events in any domain they are passed.
 */
public final class BillingKey {
    String eventVersion;
    String eventTypeName;

  /**
   * Creates a new billing key.
   *
   * @param eventTypeName The name of the event type this key will record.
   * @param eventVersion The version of the event to record.
   */
  BillingKey(String eventTypeName, String eventVersion) {
    this.eventTypeName = eventTypeName;
      this.eventVersion = eventVersion;
  }

  /**
   * Record an occurrence of this kind of event under the given domain.
   *
   * @param domain
   *          The domain to count this kind of event under.
   */
  public void use(String domain) {
    // Passes this key's type and version with the caller's domain to BillingManager.
    BillingManager.recordEvent(eventTypeName, eventVersion, domain);
  }

  /**
   * Record an occurrence of this kind of event under the given domain.
   *
   * @param domain
   *          The domain to count this kind of event under.
   * @param customFields
   *          A <CODE>Map</CODE> of field names and values to send as
   *          custom data with the event.
   */
  public void use(String domain, Map customFields) {
    // Same as use(String), but also hands the custom field map on to BillingManager.
    BillingManager.recordEvent(eventTypeName, eventVersion, domain, customFields);
  }
  
}
