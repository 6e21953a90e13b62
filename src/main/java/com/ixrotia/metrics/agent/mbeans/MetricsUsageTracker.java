package com.ixrotia.metrics.agent.mbeans;

import java.util.List;

/**
 * MBeans which need extended MBean support from the Metrics Agent will interface with this
 * class.
 * 
 */

public interface MetricsUsageTracker extends MetricsTracker {

  /**
   * Retrieve a list of values constructed in a (key*)-value structure that is associated with all
   * the usage metrics collected at a threshold level. And then reset the values again.
   * <p>
   * The keys need not be the same for the purpose of retreiving all the values, however, the
   * collected (and returned) values must be associated to the same metrics name.
   * </p>
   */
  List getUsageMetricsLogElements();

}
