/*
 * Contract for report data handlers: set the JNDI name and report type, list the available
 * modules, load several bean collections in one call, and get a handler for a JNDI name. It
 * extends JDBCHandlerI, and ReportBeanAbstractJDBCHandler supplies the setters and
 * loadAvailModules.
 */
package com.nortafen.wso.profservices.reports.utils;

import com.nortafen.wso.profservices.utils.JDBCHandlerI;

import java.util.Collection;
import java.util.Vector;

public interface ReportBeanJDBCHandlerI extends JDBCHandlerI {
    public Collection[] loadBeans(int sign_ins, int sign_outs, int loginhr, int loginsd, int loginsl, int loginrt, int loginerrs,
                           int modperf, Vector modules);
    public Collection loadAvailModules();

    public void setReportType(String report_type);

    public void setJndiName(String jndiName);
    
    public ReportBeanJDBCHandlerI getReportBeanJDBCHandlerInterface(String jndiName);

}
