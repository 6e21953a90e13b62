/*
 * Builds the four weekly summary collections (sign-ins, sign-outs, module performance and user
 * roles) from HourlyLogRecord rows for a seven-day span that starts at a chosen day. loadBeans
 * gets the end day by adding six days to the start. It then asks the database for matching events
 * within the hour and year bounds and drops rows outside the exact day span in Java. Because rows
 * arrive sorted by year, month, day and hour, all rows of one day are consecutive. Each event type
 * therefore keeps one open bean that gathers counts until a new day appears, and then stores it.
 * Handlers for other JNDI names are cached per instance in a table keyed by name.
 */
package com.nortafen.wso.profservices.reports.utils;

import com.nortafen.wso.profservices.reports.summary.data.SummaryModulePerfBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignInBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignOutBean;
import com.nortafen.wso.profservices.reports.summary.data.SummaryUserRoleBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Weekly report JDBC handler. Loads the summary beans for the seven days
 * following the selected start date.
 */

public class WeeklyReportBeanJDBCHandler extends ReportBeanAbstractJDBCHandler 
  implements ReportBeanJDBCHandlerI {

  /**
   * instances of the subclassed JDBC Handlers
   */
  private Hashtable handlers = new Hashtable();
  /**
   * Shared by all instances, and used only to record the SEVERE error when the query or the
   * reading of rows fails.
   */
  private static Logger mLogger = Logger.getLogger(WeeklyReportBeanJDBCHandler.class.getName());


  public WeeklyReportBeanJDBCHandler(){  }

  /**
   * Used by getReportBeanJDBCHandlerInterface to create one handler per JNDI name, which it stores
   * through the inherited setter.
   */
  public WeeklyReportBeanJDBCHandler ( String inName ) {
    setJndiName (inName);

  }

  /** 
   * if we have seen this subclassed JDBCHandler before, return it
   * otherwise create a new one, put it in the hashtable, return it
   * @return ReportBeanJDBCHandlerI implementation based on JNDI name passed in
   */
  public ReportBeanJDBCHandlerI getReportBeanJDBCHandlerInterface ( String inName) {
    // Each name gets at most one handler per instance of this class, because the table lives on
    // the instance and not on the class. A later call with the same name returns the cached
    // handler, and a null name makes the Hashtable throw NullPointerException.
    if (handlers.containsKey(inName)){
       return (ReportBeanJDBCHandlerI) handlers.get(inName);
    }
    ReportBeanJDBCHandlerI newHandler = new WeeklyReportBeanJDBCHandler(inName);
    handlers.put(inName, newHandler);
    return newHandler;
  }

  // Load available modules
  public Collection loadAvailModules() {
    // The module list comes from the superclass lookup on DailyLogRecord, while loadBeans reads
    // HourlyLogRecord.
    return super.loadAvailModules ("DailyLogRecord");
  }

  /* 
   * @param beginHour integer value representing the hour the user selected to start on
   * @param beginDate integer value representing the date of the month the user selected
   * @param beginMonth integer value representing the month the user selected
   * @param beginYear integer value representing the year the user selected
   * @param endHour integer value representing the hour the user selected to finish on
   * @param eDate not used; the end date is six days after the start date
   * @param eMonth not used; the end month is derived from the start date
   * @param eYear not used; the end year is derived from the start date
   * @param modules modules whose ModulePerf records are included
   * @return an array of four java.util.TreeSets holding the sign-in, sign-out,
   * module performance and user role summary beans
   */
  public Collection[] loadBeans(int beginHour, int beginDate, int beginMonth, int beginYear,
    int endHour, int eDate, int eMonth, int eYear, Vector modules){

        // One TreeSet per event type keeps the beans in their natural order, so the bean classes
        // must be comparable. A bean that compares equal to one already present is not added.
        TreeSet siBeans = new TreeSet();
        TreeSet soBeans = new TreeSet();
        TreeSet mpBeans = new TreeSet();
        TreeSet urBeans = new TreeSet();
        // Zero-pads month and day to two digits to match the MMddyyyy pattern; for example month
        // 3, day 7, year Y gives "0307" followed by Y.
        String startDateStr = new StringBuffer ()
            .append ((beginMonth < 10 ? new StringBuffer("0").append(beginMonth).toString():
                                        new StringBuffer("").append(beginMonth).toString()))
            .append((beginDate < 10 ? new StringBuffer("0").append(beginDate).toString():
                                       new StringBuffer("").append(beginDate).toString()))
            .append(beginYear).toString();
        SimpleDateFormat formatter = new SimpleDateFormat ("MMddyyyy");
        ParsePosition position = new ParsePosition(0);
        Date startDate = formatter.parse(startDateStr, position);
        Calendar cal = Calendar.getInstance ();
        cal.setTime (startDate);
        // Calendar.add carries over month and year, e.g. day 28 of a 30-day month becomes day 4 of
        // the next month. The range check below keeps both end days, so rows from the start day
        // through the sixth day after it pass.
        cal.add(Calendar.DAY_OF_MONTH, 6);
        Date finishDate = cal.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(finishDate);
        int endDate = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1-to-12 month used by the Month
        // column and by the range check.
        int endMonth = calendar.get(Calendar.MONTH) + 1;
        int endYear = calendar.get(Calendar.YEAR);
          // The hour bounds are inclusive: with beginHour 8 and endHour 17 the SQL becomes hour >
          // 7 AND hour < 18. The year bound likewise keeps beginYear through endYear, which covers
          // two years when the span crosses the end of a year. Month and day are filtered per row
          // below, and the ORDER BY is what makes the per-day grouping work.
          String query = new StringBuffer ()
            .append ("SELECT * from HourlyLogRecord where (Event='Sign-In' or Event='Sign-Out' or Event='ModulePerf' or "+
                "Event='UserRole') AND ")
            .append (" (hour > ").append(beginHour - 1).append(" AND hour < ").append (endHour + 1)
            .append(" AND year > ").append((beginYear - 1)).append(" AND year < ").append(endYear + 1).append(")")
            .append (" ORDER BY Year, Month, XDate, Hour ").toString();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs;
        String event;
        int hour = -1;
        int date;
        int month;
        int year;
        String tempDateStr;

        // These vectors record each day already opened for each event type; contains compares Date
        // values with equals, so two rows of the same calendar day match.
        Vector siDateV = new Vector();
        Vector soDateV = new Vector();
        Vector mpDateV = new Vector();
        Vector urDateV = new Vector();
        Date tempDate;
        Vector valueV = new Vector();
        
        // Running totals for the bean currently open for each type; the sign-out and module totals
        // are doubles, so the averages divide without integer truncation.
        int siHits = 0;
        double soTotal = 0.0;
        double soHits = 0.0; 
        double mpHits = 0.0;
        double mpTotal = 0.0; 
        int urHits = 0; 

        SummarySignInBean siBean;
        int siIndex = 0;

        SummarySignOutBean soBean;
        int soIndex = 0;
      
        SummaryModulePerfBean mpBean;
        int mpIndex = 0;
      
        SummaryUserRoleBean urBean;
        int urIndex = 0;
        
        // The first row of an event type replaces its placeholder; after the loop a set gets its
        // last bean only if such a row arrived.
        siBean = new SummarySignInBean();
        soBean = new SummarySignOutBean();
        mpBean = new SummaryModulePerfBean();
        urBean = new SummaryUserRoleBean();

        String msg;
        try {
            con = getConnection();
            stmt = con.prepareStatement (query);
            rs = stmt.executeQuery ();
            while (rs.next ()){
                  event = rs.getString("Event");
                  // Every row resets hour to -1 before the beans are built, so each bean is
                  // stamped with hour -1 whatever the row's Hour column holds.
                  hour = -1;
                  date = rs.getInt("XDate");
                  month = rs.getInt("Month");
                  year = rs.getInt("Year");   
                  
                  // Check date range
                if (year > endYear || year < beginYear ||
                    (year == beginYear && month < beginMonth) ||
                    (year == endYear && month > endMonth) ||
                    (year == beginYear && month == beginMonth && date < beginDate) ||
                    (year == endYear && month == endMonth && date > endDate)) {
                    // Together the comparisons keep a row only when its year, month and day lie
                    // between the start day and the derived end day, both included. For example, a
                    // start of month 12, day 29 gives an end of month 1, day 4 of the next year. A
                    // row from month 1, day 2 of that year passes, because only the endYear tests
                    // apply to it.
                    continue;
                }
                    // Rebuilds the row's day in the same MMddyyyy form, so it parses with the
                    // shared formatter into a Date that compares with the stored days.
                    tempDateStr = new StringBuffer()
                      .append (month<10?new StringBuffer().append("0").append(month).toString():
                                        new StringBuffer().append("").append(month).toString())
                      .append((date < 10 ? new StringBuffer().append("0").append(date).toString():
                                           new StringBuffer().append("").append (date).toString ()))
                       .append (year).toString ();
                    
                    // If parsing fails, the message is printed to standard output, tempDate stays
                    // null and the row is still processed with that null key.
                    tempDate = null;
                    try {
                         tempDate = formatter.parse(tempDateStr);
                    } catch (ParseException ex) {
                         System.out.println(new StringBuffer()
                             .append("Exception = ")
                             .append(ex.toString())
                             .toString());
                    }          
                    if (event.equals ("Sign-In")) {
                            if (!siDateV.contains(tempDate)){
                                siDateV.add(tempDate);
                                // siIndex counts the rows taken in. Once it is above zero, a
                                // previous bean exists and is stored before a new one replaces it,
                                // so the placeholder made before the loop is never stored.
                                if (siIndex > 0) {
                                  siBeans.add(siBean);
                                  siHits = 0;
                                   
                                }
                                // The new day's count starts from this row's Times column instead
                                // of adding to the reset zero.
                                siHits = rs.getInt("Times");
                                siBean = new SummarySignInBean();
                                siBean.setDate(date);
                                siBean.setHour(hour);
                                siBean.setMonth(month);
                                siBean.setYear(year);
                                siBean.setHits(siHits);
                                siIndex++;
                                
                            } else {
                              // A later row of the same day adds its Times to the open bean; with
                              // the rows sorted by day, this is the bean of that day.
                              siHits += rs.getInt("Times");
                              siBean.setHits(siHits);
                              siIndex++;
                                
                            }
                            
                    } else if (event.equals ("Sign-Out")) {
                        if (!soDateV.contains(tempDate)) {
                          soDateV.add(tempDate);
                          if (soIndex > 0){
                              soBeans.add(soBean);
                              soHits = 0;
                              soTotal = 0;
                          }
                        
                          soTotal = rs.getDouble("TotalTime");
                          
                          soHits = rs.getDouble("Times");
                          
                          soBean = new SummarySignOutBean();
                          soBean.setHour(hour);
                          soBean.setDate(date);
                          soBean.setMonth(month);
                          soBean.setYear(year);
                          
                         
                          // The average is recomputed from both running sums on every row; for
                          // example, rows with TotalTime 30 and 50 and Times 2 and 3 give 80 / 5 =
                          // 16. If Times sums to zero, double division yields infinity or NaN
                          // rather than an exception.
                          soBean.setAvgTime(soTotal / soHits);
                          soIndex++;
                        } else {
                          soTotal += rs.getDouble("TotalTime");
                          soHits += rs.getDouble("Times");
                          soBean.setAvgTime(soTotal / soHits);
                          soIndex++; 
                        }
          
                    } else if (event.equals ("ModulePerf")) {
                    
                      // ModulePerf rows for modules not in the requested list are skipped entirely
                      // and don't touch the counters.
                      if (modules.contains(rs.getString("Module"))) {   		
                        // Grouping is by day only, so rows for several requested modules on one
                        // day merge into one bean whose module name comes from the first such row.
                        if (!mpDateV.contains(tempDate)) {
                            mpDateV.add(tempDate);
                            if (mpIndex > 0){
                                mpBeans.add(mpBean);
                                mpHits = 0;
                                mpTotal = 0;
                            }
                      
                            mpTotal = rs.getDouble("TotalTime");
                          
                            mpHits = rs.getDouble("Times");
                          
                            mpBean = new SummaryModulePerfBean();
                            mpBean.setHour(hour);
                            mpBean.setDate(date);
                            mpBean.setMonth(month);
                            mpBean.setYear(year);
                            mpBean.setModule(rs.getString("Module"));
                         
                            mpBean.setAvgTime((mpTotal)/(mpHits));
                            mpIndex++;
                        } else {
                            mpTotal += rs.getDouble("TotalTime");
                            mpHits += rs.getDouble("Times");
                            mpBean.setAvgTime((mpTotal)/(mpHits));
                            mpIndex++;
                     
                        }
                      }
                    } else if (event.equals ("UserRole")) {
                        if (!urDateV.contains(tempDate)) {
                          urDateV.add(tempDate);
                          if (urIndex > 0) {
                              urBeans.add(urBean);
                              urHits = 0;  
                          }
                          urHits = rs.getInt("Times");
                          
                          urBean = new SummaryUserRoleBean();
                          urBean.setHour(hour);
                          urBean.setDate(date);
                          urBean.setMonth(month);
                          urBean.setYear(year);
                          // For UserRole rows the role name is read from the Module column.
                          urBean.setRole(rs.getString("Module"));
                          urBean.setHits(urHits);
                          urIndex++;

                        } else {
                          urHits += rs.getInt("Times");
                          urBean.setHits(urHits);
                          urIndex++;   
                        }
                    }
              }
              
             // Stores the bean still open after the last row; the index test keeps an unused
             // placeholder out of a set when its event type had no rows.
             if (siIndex > 0) siBeans.add(siBean);
             if (soIndex > 0) soBeans.add(soBean);
             if (mpIndex > 0) mpBeans.add(mpBean);
             if (urIndex > 0) urBeans.add(urBean);
         rs.close ();
         stmt.close ();
        }  catch (Exception e) {
		// Any failure while connecting or reading is only logged; beans gathered before the
		// failure stay in the sets and are returned.
		msg = "Error accessing data " + e.getLocalizedMessage();
		mLogger.log(Level.SEVERE, msg, e);
        }
        finally {
            // Closes the connection and the statement whenever they were obtained, and ignores any
            // error from closing.
            try {
              if (con != null)
                 con.close ();
              if (stmt != null)
                stmt.close ();
            }
            catch (Exception e) { }
        }
        
        // The array order is fixed: sign-in, sign-out, module performance, then user role. An
        // empty set means no row of that type fell within the span, or the query failed.
        Collection beans[] = new Collection[4];
        beans[0] = siBeans; 
        beans[1] = soBeans; 
        beans[2] = mpBeans; 
        beans[3] = urBeans; 
        return beans;
    
  }
}
