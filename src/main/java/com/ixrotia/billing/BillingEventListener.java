package com.ixrotia.billing;

/**
 * An object that implements the <code>BillingEventListener</code> interface
 * is notified when a BillingEvent is dispatched.
 */
public interface BillingEventListener {

  /**
   * Receives the dispatched event, which may be a DelayedBillingEvent.
   */
  public void billingEventDispatched(BillingEvent event);
}
