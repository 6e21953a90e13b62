/*
 * Management interface for the installation details held by InstallationConfig; it declares only
 * getters, so these show as read-only attributes.
 */
package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.metrics.agent.mbeans.MetricsTracker;

import java.util.Date;

public interface InstallationConfigMBean extends MetricsTracker {
   
   String getSerialNumber();
   String getVersion();
   String getLicenseStatus();
   Date getInstallDate();
   Date getLastUpgradeDate();
   String getOS();
   String getOSVersion();
   String getServletEngine();
   String getJVM();
   String getJVMVersion();
   String getJDBC();
   String getJDBCVersion();
}
