/*
 * Rebuilds the monthly, daily and hourly usage summary tables from the raw UtilLogRecord rows.
 * getSummary(Connection) first calls preRun. preRun turns off auto-commit, empties the three
 * summary tables and LastLogRun, and resets lastRunTime to the epoch. getSummary then calls
 * getTimelySummary once per granularity and commits once at the end. Each pass loads the existing
 * summary rows into a Hashtable keyed by event, module and calendar fields, folds every newer log
 * row into it, and writes each entry back as an insert or an update. Connections come either from
 * a JDBC driver and URL or from a JNDI DataSource.
 */
package com.nortafen.wso.profservices.reports.usage.data;

import com.nortafen.hef.util.logging.performance.UtilLogRecordArchive;
import com.nortafen.wso.profservices.reports.utils.Constants;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class LogSummary
{
    /**
     * These four parsers cover two- and four-digit years, each with and without a trailing :SSS
     * millisecond field, and getDate picks among them. fmtShortDate also formats the LastLogRun
     * timestamps.
     */
    private static SimpleDateFormat fmtLongDate      = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS");
    private static SimpleDateFormat fmtFullYearLongDate      = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");
    private static SimpleDateFormat fmtFullYearDate      = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    private static SimpleDateFormat fmtShortDate     = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    /**
     * These formatters pull one calendar field of an event's start time as text, which the summary
     * pass turns into a number with Integer.parseInt, so a March start gives "03" and then 3.
     */
    private static SimpleDateFormat fmtYear          = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat fmtMonth         = new SimpleDateFormat("MM");
    private static SimpleDateFormat fmtDate         = new SimpleDateFormat("dd");
    private static SimpleDateFormat fmtHour         = new SimpleDateFormat("HH");
    /**
     * Log rows whose start time is not later than this epoch-millisecond value are left out of the
     * totals. preRun sets it to 0, so every row whose start parses to a moment after the epoch
     * counts.
     */
    private static long lastRunTime = 0L;
    
  /**
   * This method is to get the connection from driver and connection info
   *
   * @param driver The name of the driver
   * @param connection The connection info
   * @return The connection object
   */

  public static Connection GetConnection(String driver,String connection)
  {
    // Class.forName loads the driver class before DriverManager is asked for the URL. Any failure,
    // such as an unknown class or a bad URL, is printed and becomes a null return, so callers must
    // check for null.
    try
      {
	Class.forName(driver);	

	return DriverManager.getConnection(connection);
      }
    catch (Exception e)
      {
	System.out.println("Failed to get connection: " + e.getMessage());
      }

    return null;
  }

  
  /**
   * This method is to get the connection from JNDI name
   *
   * @return The connection object
   */

  public static Connection GetConnection()
  {
  	// The naming context is closed in the finally block whether or not the lookup worked. A failed
  	// lookup or getConnection leaves con null, and that null is what the caller receives.
  	Context ctx = null;
  	Connection con = null;
    try {
      ctx = new InitialContext();
      DataSource ds = (DataSource)ctx.lookup(Constants.REPORT_JNDI_NAME);
      con =ds.getConnection();

    } catch (Exception e)
    {
    	System.out.println("Exception in creating connection " + e.getMessage());
		e.printStackTrace();
    }
	finally{
    	try {
    		if (ctx != null)
    			ctx.close();
    	} catch (Exception e) {}
    }
	return con;
  }

  /**
   * Prints a sample parsed date and the usage information.
   */
  public static void main(String[] args) 
  {

    // The sample string has a two-digit year and no milliseconds, so getDate parses it with
    // fmtShortDate.
    if(args.length != 2)
      {
	Date newdate = getDate("12/18/03 17:32:45");	
	System.out.println("New Date = " + newdate.toString());
	System.out.println("Usage:");
	System.out.println("LogSummary <driver class> <connection information>");
	System.out.println("<driver name>             The name of the driver eg. com.microsoft.jdbc.sqlserver.SQLServerDriver");
	System.out.println("<connection information>  The connection info eg.  jdbc:microsoft:sqlserver://localhost:1433;User=portal;Password=portal;DatabaseName=prodPHY;SelectMethod=cursor");	
	
	return;
      }
  }

  
  public static void getSummary() {
      // A null from the JNDI lookup ends the run before any table is touched.
      Connection dbcon = GetConnection();
      if (dbcon == null)
          return;
      getSummary(dbcon);
    }
  /**
   * Archives the UtilLogRecords older than 30 days
   */
  private static void archiveUtilLogRecord(){
  	//Get the connection from JNDI name
  	UtilLogRecordArchive archive = new UtilLogRecordArchive(Constants.REPORT_JNDI_NAME);
  	
  	//Get the config directory path
  	String outPath = System.getProperty("horizonwp.config");
  	// The archive directory sits beside the config directory. With / as separator, a property of
  	// /opt/app/config becomes /opt/app, then /opt/app/ulrarchive. The property must contain a
  	// separator followed by config, else indexOf gives -1 and substring throws. A missing property
  	// puts the directory under the root separator.
  	if(outPath==null){
  		outPath = File.separator;
  	}else {
  		outPath=outPath.substring(0,outPath.indexOf(File.separator + "config"));
  	}
  	// Appending only when the separator is missing keeps the root case from getting a doubled
  	// separator.
  	if(!outPath.endsWith(File.separator)){
  		outPath=outPath +File.separator;
  	}
  	outPath = outPath +"ulrarchive";
  	
  	//Get the date 30 days before
  	Date today = new Date();
  	// 30L makes the product a long: 30 days is 2,592,000,000 ms, which would overflow an int.
  	Date minusThirty = new Date(today.getTime() - 30L*86400*1000);
  	
  	// The boolean result only decides which message is printed.
  	boolean status = archive.archiveUtilLog(minusThirty,outPath,true);
  	if (!status)
  		System.out.println("*** FAILED TO ARCHIVE UTILLOGRECORDS LESS THAN "+ minusThirty.toString()+"***");
  	else
  		System.out.println("*** UTILLOGRECORDS LESS THAN "+minusThirty.toString()+" ARE SAFELY ARCHIVED***");
  	}
    
  private static ResultSet getMainResults(Connection dbcon){
  	// Every row is fetched with no filter; the date cutoff is applied later in Java against
  	// lastRunTime.
  	String mainQuery = "select Event, UserID, UserRole, EventStartDtTm, EventEndDtTm, EventInfo, Module from UtilLogRecord";
  	ResultSet mainResults = null;
    PreparedStatement mainStatement = null;
    
    System.out.println("Start running SELECT statement for log data ......");
    
	try {
		// On an SQLException the method logs and returns null. The statement itself is not
		// returned, so the caller closes it through getStatement on the result set.
		mainStatement =  dbcon.prepareStatement (mainQuery);
		mainResults = mainStatement.executeQuery();
	} catch (SQLException ex) {
		System.out.println("SQLException occurs in calling getMainResult(Connection dbCon)...." +ex.toString());
	}
	System.out.println("Finish running SELECT statement for log data ......");
	System.out.println("in getMainResults() mainresults == null ? " + (mainResults == null));
	
	return mainResults;
  }
  
  private static void preRun(Connection dbcon){
	String prevRunQuery = "select DateRan from LastLogRun";
    String sqlStr = "";
    System.out.println("Summarizing usage data...");
    try{
    	// Using the epoch as the last-run date, together with emptying the three summary tables,
    	// makes every run a full rebuild from all log rows.
    	Date lastRunDate = new Date(0);		// delete all prev data.
    	// Auto-commit is turned off here and never turned back on. These deletes, the epoch insert
    	// and all later summary writes therefore stay in one transaction until getSummary commits.
    	dbcon.setAutoCommit(false);
    	Statement stmt = dbcon.createStatement();    
    	stmt.addBatch("delete from lastlogrun");
    	stmt.addBatch("delete from monthlylogrecord");
    	stmt.addBatch("delete from hourlylogrecord");
    	stmt.addBatch("delete from dailylogrecord");
		// LastLogRun is left holding one row, which the update at the end of each summary pass
		// overwrites.
		stmt.addBatch("insert into LastLogRun(DateRan) values('" + fmtShortDate.format(lastRunDate) + "')");
		stmt.executeBatch();
		stmt.close();

    	lastRunTime = lastRunDate.getTime();

    } catch (Exception e1) {
    	System.out.println("Error1: " + e1.getMessage());
    	e1.printStackTrace();
    	
    	if (dbcon != null) {
    		try {
    			dbcon.close();
    		} catch (Exception e2) {
    			System.out.println("Error2: " + e2.getMessage());
    		}
    	}
  }  
  }
  
  /**
   * Reads the log records and writes the aggregated data
   * into the monthly, daily and hourly summary tables
   *
   */
    public static void getSummary(Connection dbcon) {
    	// preRun must come first, since it switches off auto-commit and resets lastRunTime. Commit
    	// and close come only after all three passes, so the cleared and rebuilt tables are
    	// committed together. An SQLException from commit or close is logged and not rethrown.
    	try {
    		preRun(dbcon); 
    		getTimelySummary(dbcon,"Monthly");
    		getTimelySummary(dbcon,"Daily");
    		getTimelySummary(dbcon,"Hourly");
			System.out.println("Commit and close");
    		dbcon.commit();
    		dbcon.close();		    
    	} catch (SQLException ex) {
    		System.out.println("SQLException occurs in calling getSummary(Connection dbCon)...." +ex.toString());
    	}
  }
	
	private static Date getDate(String dateString) {
		try{

		SimpleDateFormat dateFormatter = null;
		// Only the text before the first space is checked for the year. An empty string has no
		// token and yields null; a null string or any parse failure throws inside the try and also
		// yields null.
		StringTokenizer st1 = new StringTokenizer(dateString, " ");
		String token1 = null;
		if (st1.hasMoreTokens())
			token1 = st1.nextToken();

		if (token1 == null)
			return null;

		// The substring runs from the last slash up to but not including the final character, so
		// its length equals the year width. For 12/18/03 it is /0 (2); for 12/18/2003 it is /200
		// (4).
		int fYear = token1.substring(token1.lastIndexOf("/"), token1.length()-1).trim().length();
		if (fYear == 4) {
			// The same trick measures the field after the last colon: 17:32:45:123 gives :12 (3)
			// and selects the millisecond pattern, while 17:32:45 gives :4 (2).
			int fDate = dateString.substring(dateString.lastIndexOf(":"), dateString.length()-1).trim().length();
			if (fDate == 3)
				dateFormatter = fmtFullYearLongDate;
			else
				dateFormatter = fmtFullYearDate;
			return dateFormatter.parse(dateString);
		}
		else {
			// Two-digit years use the same colon test to choose between fmtLongDate and
			// fmtShortDate.
			int len = dateString.substring(dateString.lastIndexOf(":"), dateString.length()-1).trim().length();
			if (len == 3)
				dateFormatter = fmtLongDate;
			else
				dateFormatter = fmtShortDate;
			return dateFormatter.parse(dateString);
		}
		}catch(Exception ex){
			System.out.println("Date parsing exception when trying parse String: "+dateString+"\n "+ex.toString());
			return null;
		}
		
	}  
  /**
   * Only the values Daily and Hourly change the table and the key, so any other type, including
   * null, runs the monthly pass. A null connection makes the call do nothing.
   */
  private static void getTimelySummary(Connection dbcon, String type) {
  	if(dbcon!=null){
    Vector results = new Vector();
    String sqlStr = "";
    int logNbr = 0;
    // date and hour stay -1 for granularities that do not use them, and that -1 is stored in the
    // record.
    int date = -1;
    int hour = -1;
    String sumQuery = "select Event, Module, Year, Month, Times, TotalTime from MonthlyLogRecord";
    if ((type != null) && type.equals("Daily"))
    	sumQuery = "select Event, Module, Year, Month, XDate, Times, TotalTime from DailyLogRecord";
    else if ((type != null) && type.equals("Hourly"))
    	sumQuery = "select Event, Module, Year, Month, XDate, Hour, Times, TotalTime from HourlyLogRecord";
    
    
    try{
         System.out.println("Report Type is ......"+ type);
        PreparedStatement sumStatement = dbcon.prepareStatement (sumQuery);
        // preRun deleted these rows earlier in the same transaction, so this read normally returns
        // nothing and later every bucket is inserted rather than updated.
        ResultSet sumResults = sumStatement.executeQuery();
        System.out.println("Running SELECT statment from report table is done ......");
        
        // today is also the timestamp written to LastLogRun at the end of the pass.
        Date today = new Date();
        Date minusThirty = new Date(today.getTime() - 30L*86400*1000);
        long minusThirtyTime = minusThirty.getTime();  	
  	      	 	      	
    	Hashtable summarySet = new Hashtable();

    	System.out.println("Starting retrieve summary data ......");
    	
    	while (sumResults.next()) {
        	String event = sumResults.getString("Event");
        	String module = sumResults.getString("Module");
        	if (module == null)
        		module = "";
        	int year = sumResults.getInt("Year");
        	int month = sumResults.getInt("Month");
        	if ((type != null) && type.equals("Daily"))
        		date = sumResults.getInt("XDate");
        	if ((type != null) && type.equals("Hourly")){
        		date = sumResults.getInt("XDate");
        		hour = sumResults.getInt("Hour");        		
        	}
        		
        	int times = sumResults.getInt("Times");
        	int total = sumResults.getInt("TotalTime");

        	// Keys join the fields with dots. Event Sign-In, module Portal, March 2004 gives
        	// Sign-In.Portal.2004.3; the daily and hourly keys add the day and hour, such as .15
        	// and .14. A later row with the same key replaces the earlier one.
        	String sumKey = event + "." + module + "." + year + "." + month;
        	if ((type != null) && type.equals("Daily"))
        		sumKey = event + "." + module + "." + year + "." + month +"." + date;
        	if ((type != null) && type.equals("Hourly"))
        		sumKey = event + "." + module + "." + year + "." + month +"." + date+"." + hour;

    		MonthlyLogRec logRec = new MonthlyLogRec();
    		logRec.setEvent(event);
    		logRec.setModule(module);
    		logRec.setYear(year);
    		logRec.setMonth(month);
    		logRec.setDate(date);
    		logRec.setHour(hour);
    		logRec.setCount(times);
    		logRec.setTotalTime(total);
    		// Mode 0 marks a row already in the table, written back with an update. Mode 1, set
    		// for buckets first seen in the log, is written with an insert.
    		logRec.setMode(0);
    		summarySet.put(sumKey, logRec);
    		logNbr++;
        }

    	System.out.println("Finish retrieving summary data ......");
        
        // A failed query returns null here; the call to next then throws and the outer catch ends
        // the pass.
        ResultSet mainResults = getMainResults(dbcon);
        	
    	System.out.println("in getSummary() mainresults == null ? " + (mainResults == null));
        
        System.out.println("Start retrieving log data ......");
        	
        while (mainResults.next()) {
    		String event = mainResults.getString("Event");
    		String userID = mainResults.getString("UserID");
    		String userRole = mainResults.getString("UserRole");
    		String eventStartDtTm = mainResults.getString("EventStartDtTm");
    		String eventEndDtTm = mainResults.getString("EventEndDtTm");
    		String eventInfo = mainResults.getString("EventInfo");
    		String module = mainResults.getString("Module");
    		// Nulls become empty strings so the key, the escaping and the SQL literals never see
    		// null, matching the empty module used for null modules in the loading loop.
    		if (userRole == null)
    			userRole = "";
    		if (eventEndDtTm == null)
    			eventEndDtTm = "";    	    		
    		if (eventInfo == null)
    			eventInfo = "";
    		if (module == null)
    			module = "";
    		
           	// A start time that getDate cannot parse yields null, and such a row is skipped.
           	Date startAt = getDate(eventStartDtTm);
           	if (startAt == null)
           		continue;
        	   	
        	// The strict greater-than leaves out a row that started exactly at the last-run time.
        	if (startAt.getTime() > lastRunTime) {  
        		// An end time that is empty, or sorts at or below a single space, is replaced by
        		// the start time, giving an elapsed time of 0 ms.
        		if (eventEndDtTm.compareTo(" ") <= 0)
        			eventEndDtTm = eventStartDtTm;
        		Date endAt = getDate(eventEndDtTm);  
        		// Elapsed time is in milliseconds: a start of 10:00:00:000 and an end of
        		// 10:00:01:500 add 1500 to TotalTime.
        		long et = endAt.getTime() - startAt.getTime();                 		
        		int year = Integer.parseInt(fmtYear.format(startAt));
        		int month = Integer.parseInt(fmtMonth.format(startAt));
        		
        		// These resets keep values from the previous row or from the loading loop out of a
        		// monthly key.
        		date = -1;
        		hour = -1;
        		
        		if ((type != null) && type.equals("Daily"))
        			date = Integer.parseInt(fmtDate.format(startAt));
        		if ((type != null) && type.equals("Hourly")){
        			date = Integer.parseInt(fmtDate.format(startAt));
        			hour = Integer.parseInt(fmtHour.format(startAt));        			
        		}
        		
        		String sumKey = event + "." + module + "." + year + "." + month;
        		if ((type != null) && type.equals("Daily"))
        			sumKey = event + "." + module + "." + year + "." + month + "." +date;
        		if ((type != null) && type.equals("Hourly")){
        			sumKey = event + "." + module + "." + year + "." + month + "." + date + "." + hour;        			
        		}
        		// A missing bucket is created with count 1 and this row's elapsed time. An
        		// existing one, loaded or created earlier, gets its count raised by one and the
        		// time added.
        		MonthlyLogRec logRec = (MonthlyLogRec) summarySet.get(sumKey);
        		if (logRec == null) {
        			logRec = new MonthlyLogRec();
        			logRec.setEvent(event);
        			logRec.setModule(module);
        			logRec.setYear(year);
        			logRec.setMonth(Integer.parseInt(fmtMonth.format(startAt)));
        			logRec.setDate(date);
        			logRec.setHour(hour);
        			logRec.setCount(1);
        			logRec.setTotalTime(et);
        			logRec.setMode(1);
        			summarySet.put(sumKey, logRec);
        		}
        		else {
        			logRec.setCount(logRec.getCount() + 1);
        			logRec.setTotalTime(logRec.getTotalTime() + et);
        			
        		}         		
            		// Sign-In rows are also counted per role, keyed by the first character of
            		// UserRole. An empty role counts as the unused field, a single space, as a
            		// roleless user's sign-in does.
            		if (userRole.length() == 0)
            			userRole = " ";
            		// The role bucket uses UserRole as its event and the role character as its
            		// module, so it lands in the same table as the event buckets and takes this
            		// sign-in's count and elapsed time.
            		if (event.equals("Sign-In")) {
            			sumKey = "UserRole." + userRole.substring(0, 1)
            			+ "." + year + "." + month;
            			if ((type != null) && type.equals("Daily"))
            				sumKey = "UserRole." + userRole.substring(0, 1)
            				+ year + "." + month + "." +date;
            			if ((type != null) && type.equals("Hourly"))
            				sumKey = "UserRole." + userRole.substring(0, 1)
            				+ year + "." + month + "." +date + "." + hour;            			            			
            			
            			logRec = (MonthlyLogRec) summarySet.get(sumKey);
            			if (logRec == null) {
                    		date = -1;
                    		hour = -1;
            				if ((type != null) && type.equals("Daily"))
            					date = Integer.parseInt(fmtDate.format(startAt));
            				if ((type != null) && type.equals("Hourly")){
            					date = Integer.parseInt(fmtDate.format(startAt));
            					hour = Integer.parseInt(fmtHour.format(startAt));	            					
            				}
            				
            				logRec = new MonthlyLogRec();
                			logRec.setEvent("UserRole");
                			logRec.setModule(userRole.substring(0, 1));
                			logRec.setYear(year);
                			logRec.setMonth(Integer.parseInt(fmtMonth.format(startAt)));
                			logRec.setDate(date);
                			logRec.setHour(hour);
                			logRec.setCount(1);
                			logRec.setTotalTime(et);
                			logRec.setMode(1);
                			summarySet.put(sumKey, logRec);
            			}
            			else {
            				logRec.setCount(logRec.getCount() + 1);
            				logRec.setTotalTime(logRec.getTotalTime() + et);
            				
            			}
            		}
            	}
            	if (startAt.getTime() < minusThirtyTime) {
            	}           	
    	}
    	   	
    	System.out.println("Finish retrieving log data ......");
    	
    	// getMainResults returned only the result set, so its statement is reached through
    	// getStatement. Both readers are closed before the writes begin.
    	Statement mainStatement = mainResults.getStatement();
    	mainResults.close();
    	mainStatement.close();
    	sumResults.close();
    	sumStatement.close();
    	
    	// Hashtable enumeration order is unspecified, so rows are not written in date order.
    	Enumeration sumSet = summarySet.elements();
    	
    	while (sumSet.hasMoreElements()) {
    		
        	MonthlyLogRec logRec = (MonthlyLogRec) sumSet.nextElement();

        	// Quote characters are doubled so the values stay inside their SQL literals
        	String escapedEvent = logRec.getEvent().replace("'", "''");
        	String escapedModule = logRec.getModule().replace("'", "''");
        	
        	Statement stmt;
        	// The monthly insert string is built first and replaced only for Daily or Hourly, so
        	// every other type writes to MonthlyLogRecord.
        	if (logRec.getMode() == 1) {
        		stmt = 	dbcon.createStatement();
        		logNbr++;
        		sqlStr = new String("insert into MonthlyLogRecord (Event, Module, Year, Month, Times, TotalTime) values ('"+
        				escapedEvent+"', " + "'"+
        				escapedModule+"', " +
        				logRec.getYear()+", "+ logRec.getMonth() + ", " +logRec.getCount()+", "+logRec.getTotalTime()+")");
        		if ((type != null) && type.equals("Daily"))
        			sqlStr = new String("insert into DailyLogRecord (Event, Module, Year, Month, XDate, Times, TotalTime) values ('"+
        					escapedEvent+"', " + "'"+
        					escapedModule+"', " +
        					logRec.getYear()+", "+ logRec.getMonth() + ", " +logRec.getDate()+ ", " +logRec.getCount()+", "+logRec.getTotalTime()+")");
        		else if ((type != null) && type.equals("Hourly"))
        			sqlStr = new String("insert into HourlyLogRecord (Event, Module, Year, Month, XDate, Hour, Times, TotalTime) values ('"+
        					escapedEvent+"', " + "'"+
        					escapedModule+"', " +
        					logRec.getYear()+", "+ logRec.getMonth() + ", " +logRec.getDate()+ ", " +logRec.getHour() + ", " +logRec.getCount()+", "+logRec.getTotalTime()+")");
        	}
        	else {
        		// Updates match on the same columns that make up the bucket key, so each loaded
        		// bucket rewrites the rows it came from.
        		stmt = 	dbcon.createStatement();
        		sqlStr = new String("update MonthlyLogRecord set Times="+logRec.getCount()
        				+", TotalTime="+logRec.getTotalTime()+
                        " Where Event="+
        				"\'"+escapedEvent+"\'" + " and Module="+
        				"\'"+escapedModule+"\'" + " and Year=" +     				
        				logRec.getYear() + " and Month="+ logRec.getMonth());
        		if ((type != null) && type.equals("Daily"))
        			sqlStr = new String("update DailyLogRecord set Times="+logRec.getCount()
        					+", TotalTime="+logRec.getTotalTime()+
        					" Where Event="+
        					"\'"+escapedEvent+"\'" + " and Module="+
        					"\'"+escapedModule+"\'" + " and Year=" +     				
        					logRec.getYear() + " and Month="+ logRec.getMonth() + " and XDate=" + logRec.getDate());
        		if ((type != null) && type.equals("Hourly"))
        			sqlStr = new String("update HourlyLogRecord set Times="+logRec.getCount()
        					+", TotalTime="+logRec.getTotalTime()+
        					" Where Event="+
        					"\'"+escapedEvent+"\'" + " and Module="+
        					"\'"+escapedModule+"\'" + " and Year=" +     				
        					logRec.getYear() + " and Month="+ logRec.getMonth() + " and XDate=" + logRec.getDate() + " and Hour=" + logRec.getHour());
        	}
        	// Each entry uses its own Statement, closed right after. An SQLException here goes to
        	// the outer catch and stops the remaining writes of this pass.
        	stmt.executeUpdate(sqlStr);
        	stmt.close();
    	}
    	String now = fmtShortDate.format(today);
    	// The update has no WHERE clause, so it rewrites the single row preRun inserted; each of
    	// the three passes overwrites it with its own start time.
    	sqlStr = new String("update LastLogRun set DateRan='"+now+"'");
    	Statement stmt = dbcon.createStatement();
    	stmt.executeUpdate(sqlStr);
    	stmt.close();
    	
    } catch (Exception e1) {
    	// On any failure the connection is closed here and the exception is not rethrown, so
    	// getSummary receives no error from this pass.
    	System.out.println("Error1: " + e1.getMessage());
    	e1.printStackTrace();
    	
    	if (dbcon != null) {
    		try {
    			dbcon.close();
    		} catch (Exception e2) {
    			System.out.println("Error2: " + e2.getMessage());
    		}
    	}
    }
  	}
  }

}
