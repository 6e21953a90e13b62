/*
 * Turns hourly log rows for sign-in, sign-out, module-performance and user-role events into
 * summary beans for a requested range down to the hour. loadBeans reads every row of those four
 * events in one query ordered by year, month, day and hour, keeps those inside the range, filters
 * module-performance rows by the given module list, and returns four sorted sets.
 * getReportBeanJDBCHandlerInterface creates one handler per JNDI name and caches it in this
 * instance's table, so repeated lookups share a handler.
 */
package com.nortafen.wso.profservices.reports.utils;

import com.nortafen.wso.profservices.reports.summary.data.SummaryModulePerfBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignInBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignOutBean;
import com.nortafen.wso.profservices.reports.summary.data.SummaryUserRoleBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @see ReportBeanJDBCHandlerI
 * 
 */
public class HourlyReportBeanJDBCHandler extends ReportBeanAbstractJDBCHandler implements ReportBeanJDBCHandlerI {

    /**
     * Per-instance cache keyed by name; handlers made by the factory start with their own empty
     * cache.
     */
    private Hashtable handlers = new Hashtable();

    /**
     * handlerClass is declared below and is still null when this runs, so loadClass sets it before
     * the logger is named.
     */
    private static Logger mLogger = Logger.getLogger((HourlyReportBeanJDBCHandler.handlerClass == null ? (HourlyReportBeanJDBCHandler.handlerClass = loadClass("com.nortafen.wso.profservices.reports.utils.HourlyReportBeanJDBCHandler")) : HourlyReportBeanJDBCHandler.handlerClass)
            .getName());

    static Class handlerClass;

    public HourlyReportBeanJDBCHandler() {
        super();
    }

    public HourlyReportBeanJDBCHandler(String inName) {
        setJndiName(inName);
    }

    /**
     * Returns the cached handler for inName or creates and caches one; a null name throws
     * NullPointerException from Hashtable.
     */
    public ReportBeanJDBCHandlerI getReportBeanJDBCHandlerInterface(String inName) {
        if (handlers.containsKey(inName)) {
            return (ReportBeanJDBCHandlerI) handlers.get(inName);
        }

        ReportBeanJDBCHandlerI newHandler = new HourlyReportBeanJDBCHandler(inName);
        handlers.put(inName, newHandler);
        return newHandler;
    }

    /**
     * @see com.nortafen.wso.profservices.reports.utils.ReportBeanAbstractJDBCHandler
     */
    public Collection loadAvailModules() {
        return super.loadAvailModules("HourlyLogRecord");
    }

    /**
     * Each TreeSet orders its beans by their natural ordering and keeps only one of any beans that
     * compare equal.
     */
    public Collection[] loadBeans(int begHour, int begDate, int begMonth, int begYear, int endHour, int endDate, int endMonth, int endYear, Vector modules) {
        TreeSet<SummarySignInBean> siBeans = new TreeSet<SummarySignInBean>();
        TreeSet<SummarySignOutBean> soBeans = new TreeSet<SummarySignOutBean>();
        TreeSet<SummaryModulePerfBean> moBeans = new TreeSet<SummaryModulePerfBean>();
        TreeSet<SummaryUserRoleBean> urBeans = new TreeSet<SummaryUserRoleBean>();
        // No range in the SQL; every row of the four events is read and filtered in the loop.
        String query = "SELECT * from HourlyLogRecord where Event='Sign-In' or Event='Sign-Out' or Event='ModulePerf' or Event='UserRole' ORDER BY Year, Month, XDate, Hour ";
        PreparedStatement stmt = null;
        Connection con = null;
        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            ResultSet rs = stmt.executeQuery();
            String event;
            int hour;
            int date;
            int month;
            int year;
            while (rs.next()) {
                event = rs.getString("Event");
                hour = -1;
                date = -1;
                month = rs.getInt("Month");
                year = rs.getInt("Year");
                // Unlike the daily and monthly handlers, the hour comes from the row and takes
                // part in the range test.
                hour = rs.getInt("Hour");
                date = rs.getInt("XDate");
                // Keeps rows from the begin hour to the end hour inclusive; the hour is only
                // compared on the boundary days. With a range starting 5 March 2021 hour 9, a row
                // at hour 8 that day is dropped, while hour 8 on 6 March is kept.
                if (year <= endYear && year >= begYear && !(year == begYear && month < begMonth) && !(year == endYear && month > endMonth) && !(year == begYear && month == begMonth && date < begDate)
                        && !(year == endYear && month == endMonth && date > endDate) && !(year == begYear && month == begMonth && date == begDate && hour < begHour)
                        && !(year == endYear && month == endMonth && date == endDate && hour > endHour)) {
                    if (event.equals("Sign-In")) {
                        SummarySignInBean siBean = new SummarySignInBean();
                        siBean.setHour(hour);
                        siBean.setDate(date);
                        siBean.setMonth(month);
                        siBean.setYear(year);
                        siBean.setHits(rs.getInt("Times"));
                        siBeans.add(siBean);
                    } else if (event.equals("Sign-Out")) {
                        SummarySignOutBean soBean = new SummarySignOutBean();
                        soBean.setHour(hour);
                        soBean.setDate(date);
                        soBean.setMonth(month);
                        soBean.setYear(year);
                        // Double division, so a Times of 0 gives Infinity or NaN rather than an
                        // exception.
                        soBean.setAvgTime(rs.getDouble("TotalTime") / rs.getDouble("Times"));
                        soBeans.add(soBean);
                    } else if (event.equals("ModulePerf")) {
                        // filter modules
                        if (modules.contains(rs.getString("Module"))) {
                            SummaryModulePerfBean mpBean = new SummaryModulePerfBean();
                            mpBean.setHour(hour);
                            mpBean.setDate(date);
                            mpBean.setMonth(month);
                            mpBean.setYear(year);
                            mpBean.setModule(rs.getString("Module"));
                            mpBean.setAvgTime(rs.getDouble("TotalTime") / rs.getDouble("Times"));
                            moBeans.add(mpBean);
                        }
                    } else if (event.equals("UserRole")) {
                        SummaryUserRoleBean urBean = new SummaryUserRoleBean();
                        urBean.setHour(hour);
                        urBean.setDate(date);
                        urBean.setMonth(month);
                        urBean.setYear(year);
                        // The role name is taken from the Module column.
                        urBean.setRole(rs.getString("Module"));
                        urBean.setHits(rs.getInt("Times"));
                        urBeans.add(urBean);
                    }
                }
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            // Any failure is logged, not thrown, so callers get whatever the sets held by then.
            mLogger.log(Level.SEVERE, "Error accessing data " + e.getLocalizedMessage(), e);
        } finally {
            // Close errors are swallowed so they cannot replace the returned sets.
            try {
                if (con != null) {
                    con.close();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        // Position matters to callers: sign-in, sign-out, module performance, user role.
        return new Collection[] { siBeans, soBeans, moBeans, urBeans };
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, which leaves the static initialiser
     * unwrapped.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
