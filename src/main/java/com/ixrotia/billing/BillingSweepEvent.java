package com.ixrotia.billing;

import com.ixrotia.messaging.Delayed;
import com.ixrotia.messaging.GenericVAPEvent;

/**
 * Internal delayed event of the billing sweep type.
 */
class BillingSweepEvent extends GenericVAPEvent implements Delayed {
  
  static final long serialVersionUID = 3017270137624453428L;
  private long delayMillis;
  private static String sweepEventType = "com.ixrotia.billing.sweep";
  private static String sweepEventVersion = "1.0";
  
  /**
   * Every sweep event shares type "com.ixrotia.billing.sweep" and version "1.0". Only the delay
   * differs.
   */
  BillingSweepEvent(long delayMillis) {
    super(sweepEventType, sweepEventVersion);
    this.delayMillis = delayMillis;
  }
  
  public long getDelayMillis() {
    return delayMillis;
  }
}
