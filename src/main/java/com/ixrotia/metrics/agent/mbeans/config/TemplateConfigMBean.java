package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.metrics.agent.mbeans.MetricsTracker;

import java.util.List;
import java.util.Map;

/**
 * Management interface exposing the template ids and the template-to-styles map.
 */
public interface TemplateConfigMBean extends MetricsTracker {
   
   List getTemplateIds();
   Map getStyleIds();
}
