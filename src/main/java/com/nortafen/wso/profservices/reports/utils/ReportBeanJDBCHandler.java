/*
 * Builds sign-in, sign-out and module-performance beans from UtilLogRecord rows newer than a
 * number of days ago. getReportBeanJDBCHandler keeps one handler per JNDI name in a shared static
 * table. Each load method opens a connection and picks its SQL dialect by product name. Names
 * starting with "Microsoft" get the cutoff bound as a parameter. Any other database gets an Oracle
 * TO_DATE literal from oracleDateFormat, compared against the text timestamp. Rows become beans in
 * a Vector, and errors are printed so that whatever was collected is returned. The statement and
 * connection are closed in finally.
 */
package com.nortafen.wso.profservices.reports.utils;

import com.nortafen.wso.profservices.reports.performance.data.ModulePerfBean;
import com.nortafen.wso.profservices.reports.usage.data.SignInBean;
import com.nortafen.wso.profservices.reports.usage.data.SignOutBean;
import com.nortafen.wso.profservices.utils.JDBCAbstractHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class ReportBeanJDBCHandler extends JDBCAbstractHandler {

    private String jndiName;
    private ReportBeanJDBCHandler(String jndiName) {
        this.jndiName=jndiName;
    }

    /**
     * The method is synchronized, so concurrent first calls for one name still produce a single
     * instance, and later calls return it. A null name makes Hashtable throw NullPointerException.
     */
    public static synchronized ReportBeanJDBCHandler getReportBeanJDBCHandler(String jndiName) {
        if (handlers.containsKey(jndiName))
            return (ReportBeanJDBCHandler) handlers.get(jndiName);
        ReportBeanJDBCHandler newHandler=new ReportBeanJDBCHandler(jndiName);
        handlers.put(jndiName,newHandler);
        return newHandler;
    }

    /**
     * Subtracts daysBack calendar days from now and keeps the time of day. 7 at 10:00 gives 10:00
     * seven days earlier, and a negative value gives a future cutoff.
     */
    private Date getDaysBackDate(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysBack);
        return c.getTime();
    }

    /**
     * The shared sdf pattern and the Oracle mask both read two-digit month, day and year with
     * 24-hour time, so Oracle parses the literal back to the same instant.
     */
    public String oracleDateFormat(Date date) {
        return "TO_DATE('"+sdf.format(date)+"','MM/DD/YY HH24:MI:SS')";
    }

    public Vector loadSignIns(int daysBack) {
        Vector beans = new Vector();
        String query="";
        ResultSet rs = null;
    	Connection con = null;
    	Statement used = null;
        try {
			con = getConnection();
			// The product name alone decides which query and which way of passing the cutoff are
			// used.
			if (con.getMetaData().getDatabaseProductName().startsWith("Microsoft")) {
				query="select Event, UserID, UserRole, EventStartDtTm, EventEndDtTm, EventInfo, Module  from UtilLogRecord where event='Sign-In' AND cast(EventStartDtTm as datetime) > ? ";
				PreparedStatement stmt = con.prepareStatement(query);
				used = stmt;
				stmt.setDate(1,new java.sql.Date(getDaysBackDate(daysBack).getTime()));
				rs = stmt.executeQuery();
			}else{
				Statement stmt = con.createStatement();
				String qparm = oracleDateFormat(new Date(getDaysBackDate(daysBack).getTime()));
				// substr drops the last four characters of the stored text before parsing. The
				// column must therefore hold MM/DD/YY HH24:MI:SS followed by four more characters.
				// The cutoff is formatted from a Date and put into the SQL.
				query="select Event, UserID, UserRole, EventInfo, Module, EventStartDtTm, EventEndDtTm from utillogrecord where event='Sign-In' and to_date(substr(eventstartdttm,0,LENGTH(EventStartDtTm)-4), 'MM/DD/YY hh24:mi:ss')  > " + qparm;
				used = stmt;
				stmt.execute(query);
				rs = stmt.getResultSet();
			}
			while (rs.next()) {
			    
			    String t_start = rs.getString("EventStartDtTm");

			    // kk reads hours 1 to 24. parse with a ParsePosition returns null instead of
			    // throwing on text that does not match, so a bean's event time can be null.
			    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy kk:mm:ss");
			    Date d = format.parse(t_start, new ParsePosition(0));

			    SignInBean sib = new SignInBean();
			    sib.setUserID(rs.getString("UserID"));
			    sib.setUserRole(rs.getString("UserRole"));
			    sib.setEventTime(d);
			    
			    beans.add(sib);
			}
			rs.close();
        } catch (Exception e) {
            System.out.println("Error accessing data in loadSignIns "+e.getMessage());
        } finally {
        	try { if (used != null) used.close(); } catch (Exception e) {}
        	try {
        		if (con != null) {
        			con.close();
        		}
        	} catch (Exception e) {}
        }
        return beans;
    }

    public Vector loadSignOuts(int daysBack) {
        Vector beans = new Vector();
    	String query="";
    	Connection con = null;
    	Statement used = null;
        try {
			con = getConnection();
	        ResultSet rs = null;
			if (con.getMetaData().getDatabaseProductName().startsWith("Microsoft")) {
				query="select Event, UserID, UserRole, EventStartDtTm, EventEndDtTm, EventInfo, Module  from UtilLogRecord where event='Sign-Out' AND cast(EventStartDtTm as datetime) > ?";
				PreparedStatement stmt = con.prepareStatement(query);
				used = stmt;
				stmt.setDate(1,new java.sql.Date(getDaysBackDate(daysBack).getTime()));
				rs = stmt.executeQuery();
			}else{
				Statement stmt = con.createStatement();
				String qparm = oracleDateFormat(new Date(getDaysBackDate(daysBack).getTime()));
				query="select Event, UserID, UserRole, EventInfo, Module, EventStartDtTm, EventEndDtTm from utillogrecord where event='Sign-Out' and to_date(substr(eventstartdttm,0,LENGTH(EventStartDtTm)-4), 'MM/DD/YY hh24:mi:ss')  > " + qparm;
				used = stmt;
				stmt.execute(query);
				rs = stmt.getResultSet();
			}
			
			
			while (rs.next()) {
			    
			    String t_start = rs.getString("EventStartDtTm");

			    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy kk:mm:ss");
			    // The parsed value is not kept. Sign-out beans carry the raw EventInfo text
			    // through setMillis, not an event time.
			    format.parse(t_start, new ParsePosition(0));

			    SignOutBean sob = new SignOutBean();
			    sob.setUserID(rs.getString("UserID"));
			    sob.setUserRole(rs.getString("UserRole"));
			    sob.setMillis(rs.getString("EventInfo"));
			    
			    beans.add(sob);
			}
			rs.close();
        } catch (Exception e) {
            System.out.println("Error accessing data in loadSignOuts "+e);
        } finally {
        	try { if (used != null) used.close(); } catch (Exception e) {}
        	try {
	        	if (con != null) {
	        		con.close();
	        	}
        	} catch (Exception e) {}
        }
        return beans;
    }

    public Vector loadModulePerfs(int daysBack) {
        Vector beans = new Vector();
    	String query="";
		ResultSet rs = null;
		Connection con = null;
		Statement used = null;
        try {
			con = getConnection();
			if (con.getMetaData().getDatabaseProductName().startsWith("Microsoft")) {
				PreparedStatement stmt = null;
				// Uses the SQL Server "alias = expression" form to name the columns Module, Hits
				// and Results. Results is the average EventInfo divided by 1000, so values 1500
				// and 2500 give 2.0.
				query="SELECT \"Module\" = module, \"Hits\" = COUNT(module), \"Results\" = AVG(CAST(eventinfo AS float)) / 1000 FROM UtilLogRecord WHERE event = 'ModulePerf' AND cast(EventStartDtTm as datetime) > ?"+
		        	 "GROUP BY module ORDER BY module ";
		        stmt = con.prepareStatement(query);
		        used = stmt;
				stmt.setDate(1,new java.sql.Date(getDaysBackDate(daysBack).getTime()));
				rs = stmt.executeQuery();
			}else{
				Statement stmt = con.createStatement();
				String qparm = oracleDateFormat(new Date(getDaysBackDate(daysBack).getTime()));
				// The inner select keeps only ModulePerf rows. The aliases Hits and Results match
				// the names the read loop asks for, and "Module" finds the module column because
				// JDBC label lookup ignores case.
				query="SELECT module, COUNT(module) As Hits, AVG(CAST(eventinfo AS float)) / 1000 As Results FROM (select * from UtilLogRecord where event='ModulePerf' ) WHERE TO_DATE(SUBSTR(EventStartDtTm,0,LENGTH(EventStartDtTm)-4),'MM/DD/YY HH24:MI:SS') > " + qparm + " GROUP BY module ORDER BY module ";
				used = stmt;
				stmt.execute(query);
				rs = stmt.getResultSet();
			}
		
        	System.out.println("q3: "+query);

			while (rs.next()) {
			    ModulePerfBean perfBean = new ModulePerfBean();
			    perfBean.setModule(rs.getString("Module"));
			    perfBean.setHits(rs.getLong("Hits"));
			    perfBean.setAvgSeconds(rs.getDouble("Results"));
			    beans.add(perfBean);
			}
			rs.close();
        } catch (Exception e) {
            System.out.println("Error accessing data in loadModulePerfs "+e.getMessage());
        } finally {
        	try { if (used != null) used.close(); } catch (Exception e) {}
        	try {
	        	if (con != null) {
	        		con.close();
	        	}
        	} catch (Exception e) {}
        }
    
        return beans;
    }


    /**
     * Shared by all callers and filled only through the synchronized factory, which keys it by
     * JNDI name.
     */
    private static Hashtable handlers=new Hashtable();
    final static SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yy HH:mm:ss");

	/**
	 * Returns the name the handler was created with. Nothing changes it after construction.
	 */
	public String getJndiName() {
		return jndiName;
	}
	
}
