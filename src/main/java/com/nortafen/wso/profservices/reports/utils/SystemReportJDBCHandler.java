/*
 * Reads CPU, memory and concurrent-user records between two dates and sorts them into three sets.
 * A connection comes either from DriverManager with fixed settings or from the DataSource at
 * Constants.REPORT_JNDI_NAME. getResults first relabels port-80 connection-count rows in the
 * table, then selects the window and turns each row into a SystemBaseBean. Each bean goes into the
 * set for its type, and every row is printed. It returns the sets as CPU, memory, users and closes
 * the connection it was given.
 */
package com.nortafen.wso.profservices.reports.utils;

import com.nortafen.wso.profservices.reports.system.data.SystemBaseBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class SystemReportJDBCHandler {


    private static Logger mLogger = Logger.getLogger(ReportBeanJDBCHandler.class.getName());
	
	

    /**
     * Loads the inet TDS driver and opens a new connection with a fixed host, database and
     * account. Any failure is printed and yields null.
     */
    public static Connection getConnection(boolean createNew) {
	Connection con = null;
	try {
	    
	    String dbHost = "dbhost.example";
	    String username = "portal";
	    String password = "PASSWORD_PLACEHOLDER";
	    String dbName = "prodphy";
	    String jdbcDriver = "com.inet.tds.TdsDriver";
	    String jdbcURL = "jdbc:inetdae:"+dbHost+"?database="+dbName+"";

	    // Load the driver
	    Class.forName(jdbcDriver);
	    // Get a connection to the database
	    con = DriverManager.getConnection(jdbcURL, username, password);
	} catch (Exception e) {
	    System.out.println("Exception in creating connection " + e.getMessage());
	    e.printStackTrace();
	}
	
	return con;	
    }



    /**
     * Works like the JNDI lookup in the abstract handler, but always uses
     * Constants.REPORT_JNDI_NAME. It returns null on failure and leaves the connection open for
     * the caller.
     */
    public static Connection getConnection() {

    	Context ctx = null;
    	Connection con = null;
    	
		try {
			ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(Constants.REPORT_JNDI_NAME);
			con = ds.getConnection(); 
		} catch (Exception e) {
			System.out.println("Exception in creating connection " + e.getMessage());
			e.printStackTrace();
		} finally {
			try{
				if (ctx != null) ctx.close();
			} catch(Exception e){}
		}	
    	
        return con;
    }

    /**
     * Covers the six hours ending now over the direct driver connection.
     */
    public static void main(String[] args){
	Connection con = SystemReportJDBCHandler.getConnection(true);
	Date now = new Date();
	Calendar cl = Calendar.getInstance();
	cl.setTime(now);
	cl.add(Calendar.HOUR, -6);
	
	getResults(con, cl.getTime(), now);
	
    }
    public static Collection[] getResults(Date s_date, Date e_date){
	
	
	Connection con = SystemReportJDBCHandler.getConnection();
	// Three empty sets keep indexes 0 to 2 valid for callers even without a database.
	if (con == null) {
	    Collection[] empty = {new TreeSet(), new TreeSet(), new TreeSet()};
	    return empty;
	}
	return SystemReportJDBCHandler.getResults(con, s_date, e_date);
    }

    public static Collection[] getResults(Connection dbcon, Date s_date, Date e_date){

	// The Time column holds epoch seconds, so milliseconds are cut off. For example, 90,500 ms
	// becomes 90.
	long start = s_date.getTime()/1000;
	long end = e_date.getTime()/1000;
	
	String mainQuery = "select RecordID, Time, Usage, XComment, Type from SystemUsageRecord where "+
				"Time > '"+start+"' and Time < '"+end+"' "+
				"order by RecordID";
       	
	// Runs on every call before the select and changes the stored rows, not just this result.
	// Relabelled rows then land in the users set.
	String updateQuery = "UPDATE SystemUsageRecord SET Type = 'Concurrent Users', "+
				"XComment = 'Concurrent Users' "+
				"WHERE Type = 'Nbr cons to port 80'";
	
	ResultSet mainResults = null;
	
	PreparedStatement mainStatement = null;
	
	System.out.println("Start running SELECT statement for log data ......");

	String id = "";String time = "";
	String usage = "";
	String comment =  "";
	String type = "";

	Date date = null;
	long ltime = 0;

	TreeSet memBeans = new TreeSet();
	TreeSet cpuBeans = new TreeSet();
	TreeSet userBeans = new TreeSet();
	
	SystemBaseBean sysBean = null;

	SimpleDateFormat formatter = new SimpleDateFormat ("MM.dd.yyyy 'at' HH:mm:ss");

 	try {
	    // The monitor's connection counts are read as concurrent users.
	    Statement updateStatement = dbcon.createStatement();
	    // The statement is closed even if the update fails. A failed update is an SQLException, so
	    // the select is skipped and empty sets are returned.
	    try {
		updateStatement.executeUpdate(updateQuery);
	    } finally {
		updateStatement.close();
	    }
	    mainStatement = dbcon.prepareStatement(mainQuery);
	    mainResults = mainStatement.executeQuery();
	    	    
	    while (mainResults.next()) {      	
		id = mainResults.getString("RecordID");
		time = mainResults.getString("Time");
		usage = mainResults.getString("Usage");
		comment =  mainResults.getString("XComment");
		type = mainResults.getString("Type");
		// Seconds are turned into milliseconds. A null Time leaves ltime at the previous row's
		// value, or 0 on the first row.
		if (time != null){
		    ltime = (Long.parseLong(time.trim()))*1000;
		}
		date = new Date();
		date.setTime(ltime);
		sysBean = new SystemBaseBean();
		sysBean.setComment(comment);
		sysBean.setTime(date);
		sysBean.setType(type);
		sysBean.setUsage(usage);
		
		// Rows of any other type are printed but not returned. Order and duplicate handling inside
		// each set follow SystemBaseBean's comparison.
		if (type.equals("CPU Usage")){
		    cpuBeans.add(sysBean);
		}else if(type.equals("Mem Used")){
		    memBeans.add(sysBean);
		}else if(type.equals("Concurrent Users")){
		    userBeans.add(sysBean);
		}
		
		System.out.println("********************************************");
		System.out.println("id is : "+id);
		System.out.println("time is : "+formatter.format(date));
		System.out.println("time in sec is : "+time);
		System.out.println("usage is : "+usage);
		System.out.println("comment is : "+comment);
		System.out.println("type is : "+type);

	    }
    
	} catch (SQLException e) {
	    mLogger.log(Level.SEVERE, "Error accessing data "+e.getLocalizedMessage(), e);
	}
	finally {
	    try {
		if (mainResults != null) {mainResults.close();}
		if (mainStatement != null) {mainStatement.close();}
	    
		// The caller's connection is closed here, so it cannot be reused after this call.
		if (dbcon != null) {dbcon.close();}
	    } catch (Exception e) {}
	}
 	
 	// Index 0 is CPU, 1 is memory and 2 is users, the same layout as the empty result.
 	Collection[] ret = {cpuBeans, memBeans, userBeans};
 	return ret;
	
    }
}
