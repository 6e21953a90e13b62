package com.ixrotia.metrics.agent.mbeans;

import java.util.List;

/**
 * MBeans which need extended MBean support from the Metrics Agent will interface with this
 * class.
 *
 */

public interface MetricsTracker {

  /**
   * Returns all the MetricsLogSignature associated with this MetricsTracker.
   * 
   * @return list of MetricsLogSignature
   */
  List getMetricsLogSignatures();

  /**
   * Retrieve a list of all the values constructed in a (key*)-value structure that is associated
   * with all the metrics collected (including the usage metrics). And then reset the values again.
   * 
   * The keys need not be the same for the purpose of retrieving all the values, however, the
   * collected (and returned) values must be associated to the same metrics name.
   * 
   * @return a list of MetricsLogElement objects
   */

  List getAllMetricsLogElements();

}
