/*
 * Reads event rows from hourly, daily or monthly log tables over JDBC and turns them into four
 * sorted sets of summary beans: sign-in hit counts, sign-out average times, per-module average
 * times and user-role hit counts. Handlers are cached by name in a table shared by all instances,
 * and loadBeans is the entry point. loadBeans uses the static report type to choose between a
 * weekly path, which folds each day's rows into one bean, and a general path, which makes one bean
 * per row. Both paths run one unfiltered or loosely filtered query, drop rows outside the
 * requested range in Java, and return the sets in the order sign-in, sign-out, module, role.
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

/**
 * Description:  Used to retrieve data from database based on Weekly or Timely report type.
 */
public class TimelyReportBeanJDBCHandler extends ReportBeanAbstractJDBCHandler
{
  /**
   * Shared by every instance, and compared case-sensitively. "Weekly" selects the weekly path, and
   * "Daily" or "Hourly" select the table in the general path. It is private and no method here
   * assigns it, so with its initial value loadBeans reads the monthly table.
   */
  private static String report_type = "Monthly"; 

  /**
   * The name this handler was created under, which is also its key in handlers.
   */
  private String jndiName;

  /**
   * A static cache of handlers, keyed by name and shared across all instances; every read and
   * insert happens under a lock on this table.
   */
  private static Hashtable handlers = new Hashtable();

  private   static Logger mLogger = Logger.getLogger(TimelyReportBeanJDBCHandler.class.getName());

  /**
   * Private, so instances come only from inside this class, in practice through
   * getReportBeanJDBCHandlerInterface.
   */
  private TimelyReportBeanJDBCHandler(String inJndiName)
  {
    jndiName = inJndiName;
  }

  /**
   * Returns the cached handler for inName, creating and storing one on the first request. The
   * lookup and the insert share one lock, so two threads asking for the same name get the same
   * instance. A null name makes Hashtable throw NullPointerException.
   */
  public ReportBeanJDBCHandlerI getReportBeanJDBCHandlerInterface(String inName)
  {
    synchronized (handlers) {
      if (handlers.containsKey(inName)) {
        return ( TimelyReportBeanJDBCHandler ) handlers.get( inName );
      }

      TimelyReportBeanJDBCHandler newHandler = new TimelyReportBeanJDBCHandler(inName);
      handlers.put(inName, newHandler);
      return newHandler;
    }
  }
  
  /**
   * Static, so it reports the one type shared by all handlers, not a per-instance setting.
   */
  public static String getReportType()
  {
      return report_type;
  }
  
  /**
   * Only a report type of "Weekly" takes the weekly path. That path ignores endDate, endMonth and
   * endYear and sets the end six days after the start. Every other value goes to
   * loadTimelyReportBeans with the full range.
   */
  public Collection[] loadBeans(int begHour, int begDate, int begMonth,int begYear,int endHour, int endDate,int endMonth, int endYear, Vector modules)
  {
     Collection[] beans = null;
     // The null check comes before equals, and "weekly" in lower case would take the general path.
     if(report_type != null && report_type.equals("Weekly"))
     {
          // Hours come before the day fields here, which matches loadWeeklyReportBeans' parameter
          // order, not loadBeans' order.
          beans = loadWeeklyReportBeans(begHour,endHour, begDate, begMonth,begYear,modules);
     }
     else
     {
        beans = loadTimelyReportBeans(begHour, begDate, begMonth,begYear, endHour, endDate, endMonth,endYear, modules);
     }
    
    return beans;
  }
  
  /**
   * Prints the week end and the query the weekly path would build for a start of 28 Apr 2003,
   * hours 8 to 11. Adding 6 days crosses the end of April and gives 4 May 2003.
   */
  public static void main(String[] args)
  {
    int begHour = 8;
    int endHour = 11;
    int begDate = 28;
    int begMonth = 4;
    int begYear = 2003;
    
    // Zero-pads month and day so the string matches the MMddyyyy pattern; month 4, day 28, year
    // 2003 give "04282003".
    String startDateStr = (begMonth < 10 ? "0"+begMonth : ""+begMonth) + (begDate < 10 ? "0"+begDate : ""+begDate) + begYear;
    
    SimpleDateFormat formatter = new SimpleDateFormat ("MMddyyyy");
    // The ParsePosition overload signals failure by returning null instead of throwing
    // ParseException, so no try block is needed here.
    Date startDate = formatter.parse(startDateStr, new ParsePosition(0));
    Calendar cal =Calendar.getInstance();
    cal.setTime(startDate);
    
    System.out.println("Start date = " + cal.get(Calendar.DATE));
    // Calendar.MONTH counts from zero, so 1 is added to print April as 4.
    System.out.println("Start Month = "+ (cal.get(Calendar.MONTH)+1) );
    System.out.println("Start Year = "+ cal.get(Calendar.YEAR));
    cal.add(Calendar.DATE,6);
    
    Date finishDate = cal.getTime();
    
    Calendar calendar =Calendar.getInstance();
    calendar.setTime(finishDate);
    int endDate = calendar.get(Calendar.DATE);
    int endMonth = calendar.get(Calendar.MONTH) + 1;
    int endYear = calendar.get(Calendar.YEAR);
    
    System.out.println("End date = " + endDate);
    System.out.println("End Month = "+ endMonth );
    System.out.println("End Year = "+ endYear );
    
    
     // The SQL bounds only the hour and year, both as exclusive comparisons widened by one. Hours
     // 8 to 11 become "hour > 7 AND hour < 12", and 2003 to 2003 becomes "year > 2002 AND year <
     // 2004".
     String query = "SELECT * from HourlyLogRecord where (Event='Sign-In' or Event='Sign-Out' or Event='ModulePerf' or Event='UserRole') AND "+ 
                         " (hour > " + (begHour-1) + " AND hour < " + (endHour+1) + " AND year > " + (begYear-1) + " AND year < " + (endYear+1) + ")" + " ORDER BY Year, Month, XDate, Hour ";
     
    System.out.println("SQL Query = "+query);                   
    
    
    
  }
  
  
  /**
   * Builds at most one bean per event type per day. For each event type a running bean collects
   * rows until a row of an unseen day arrives; then the bean is stored and a new one is started.
   * This relies on the ORDER BY, which makes each event's rows for one day arrive together, so the
   * running bean always belongs to the row's day.
   */
  private Collection[] loadWeeklyReportBeans(int begHour, int endHour, int begDate, int begMonth,int begYear,Vector modules)
  {
    // TreeSet keeps its beans in their natural order and drops a bean that compares equal to one
    // already present.
    TreeSet siBeans = new TreeSet();
    TreeSet soBeans = new TreeSet();
    TreeSet mpBeans = new TreeSet();
    TreeSet urBeans = new TreeSet();

    String startDateStr = (begMonth < 10 ? "0"+begMonth : ""+begMonth) + (begDate < 10 ? "0"+begDate : ""+begDate) + begYear;
    System.out.println(" begDate : "+begDate);
    System.out.println(" begMonth : "+begMonth);
    System.out.println(" begYear : "+begYear);
    System.out.println(" begHour : "+begHour);
    
    
    SimpleDateFormat formatter = new SimpleDateFormat ("MMddyyyy");
    ParsePosition pos = new ParsePosition(0);
    // Unparsable input leaves startDate null rather than throwing.
    Date startDate = formatter.parse(startDateStr, pos);
    Calendar cal =Calendar.getInstance();
    cal.setTime(startDate);
    // Calendar.add rolls over month and year ends, so 28 Dec 2003 becomes 3 Jan 2004 and endYear
    // moves on.
    cal.add(Calendar.DATE,6);
    
    Date finishDate = cal.getTime();
    
    Calendar calendar =Calendar.getInstance();
    calendar.setTime(finishDate);
    int endDate = calendar.get(Calendar.DATE);
    int endMonth = calendar.get(Calendar.MONTH) + 1;
    int endYear = calendar.get(Calendar.YEAR);
    
     // The hour window applies to every day of the week, not only the first and last. Hours 8 to
     // 11 keep 8:00 to 11:00 rows on each of the seven days, while the day range is checked in
     // Java below.
     String query = "SELECT * from HourlyLogRecord where (Event='Sign-In' or Event='Sign-Out' or Event='ModulePerf' or Event='UserRole') AND "+ 
                         " (hour > " + (begHour-1) + " AND hour < " + (endHour+1) + " AND year > " + (begYear-1) + " AND year < " + (endYear+1) + ")" + " ORDER BY Year, Month, XDate, Hour ";
    
    System.out.println("SQL Query String = "+query);            
    
    Connection con = null;
    PreparedStatement stmt = null;
    
    // Dates that already have a bean for each event type. Vector.contains uses Date.equals, and
    // every key comes from parsing MMddyyyy, so rows of the same day give equal keys.
    Vector siDateV = new Vector();
    Vector soDateV = new Vector();
    Vector mpDateV = new Vector();
    Vector urDateV = new Vector();
    Vector modulesV = new Vector();
    
    // Running sums for the day in progress. The sign-out and module sums are doubles so that total
    // divided by hits is a floating-point average.
    int siHits = 0;
    double soTotal = 0.0;
    double soHits = 0.0;
    
    double mpHits = 0.0;
    double mpTotal = 0.0;
    
    int urHits = 0;
    
    // Counts the rows folded into each event type. Above zero, it means a real bean is in progress
    // and must be stored before it is replaced.
    int siIndex = 0;
    int soIndex = 0;
    int mpIndex = 0;
    int urIndex = 0;
    
    // Placeholder beans, replaced on the first matching row; they reach the sets only if an index
    // is above zero, so an unused placeholder is never stored.
    SummarySignInBean siBean = new SummarySignInBean();
    SummarySignOutBean soBean = new SummarySignOutBean();
    SummaryModulePerfBean mpBean = new SummaryModulePerfBean();
    SummaryUserRoleBean urBean = new SummaryUserRoleBean();
    
    System.out.println("End date = " + endDate);
    System.out.println("End Month = "+ endMonth);
    System.out.println("End Year = "+ endYear);
    
    
    
    try
    {
      // getConnection comes from the parent class and must supply an open connection for the
      // query.
      con = getConnection();
      stmt = con.prepareStatement(query);
            
      ResultSet rs = stmt.executeQuery();
      // Go through the result set and create the collection
      
      while (rs.next())
      {
        String event = rs.getString("Event");
        int hour = rs.getInt("Hour");
        int date = rs.getInt("XDate");
        int month = rs.getInt("Month");
        int year = rs.getInt("Year");
        
        // true when the record lies outside the week being reported
        boolean condition =false;
        
       // Compares (year, month, date) against the start and end, inclusive at both ends. For a
       // start of 28 Apr 2003 and an end of 4 May 2003, 30 Apr and 2 May pass, and 27 Apr and 5
       // May are skipped.
       if( (year > endYear || year < begYear) )
         condition = true;
       else if((year == begYear && month < begMonth ))
         condition = true;
       else if(year == endYear && month > endMonth )
         condition = true;
        else if(year == begYear && month == begMonth && date < begDate )
         condition = true;
        else if(year == endYear && month == endMonth && date > endDate )
         condition = true;
        
       else
         condition = false;
       
        if(condition)
          continue;
         // Rebuilds the row's day in the same MMddyyyy form, giving a Date key for the per-event
         // day lists.
         String tempDateStr = (month < 10 ? "0"+month : ""+month) + (date < 10 ? "0"+date : ""+date) + year;
         
         System.out.println(" Date String : "+tempDateStr);
         System.out.println(" Event : "+event);
        
         
        Date tempDate = null;
        try
        {
          // Unlike the ParsePosition form, this overload throws on bad input. tempDate then stays
          // null, and Vector accepts null, so all unparsable rows share one null key.
          tempDate = formatter.parse(tempDateStr);
        }
        catch(ParseException ex)
        {
           System.out.println("Exception = "+ex.toString());
        }
       
        System.out.println("tempDate=null?"+(tempDate == null));  
        
       
        if(tempDate != null)
           System.out.println("tempDate="+formatter.format(tempDate));  
        

       
         // A null Event value throws NullPointerException here, which the outer catch logs, ending
         // the loop.
         if(event.equals("Sign-In"))
             {
                System.out.println("Date already saved for Sign-in ? "+siDateV.contains(tempDate));
                
                // A new day closes the previous bean and starts a count from this row. Rows of 28
                // Apr with Times 3 and 5 give hits 8, and the first 29 Apr row stores that bean
                // and restarts at its own Times.
                if(!siDateV.contains(tempDate))
                {
                  System.out.println("index of Sign-in = "+siIndex);
                  siDateV.add(tempDate);
                  if(siIndex > 0)
                  {
                    siBeans.add(siBean);
                    System.out.println("Number of Hits for Sign in = "+siBean.getHits());
                    siHits = 0;
                  }
                  siHits = rs.getInt("Times");
                  siBean = new SummarySignInBean();
                  siBean.setDate(date);
                  siBean.setMonth(month);
                  siBean.setYear(year);
                  siBean.setHits(siHits);
                  siIndex = siIndex + 1;
                }
                else
                {
                  siHits = siHits + rs.getInt("Times");
                  siBean.setHits(siHits);
                  siIndex = siIndex +1;
                }
             }
             else if(event.equals("Sign-Out"))
             {
                
                System.out.println("Date already saved for Sign-Out ? "+soDateV.contains(tempDate));
                
                if(!soDateV.contains(tempDate))
                {
                  soDateV.add(tempDate);
                  System.out.println("index of Sign-Out = "+soIndex);
                  if(soIndex > 0)
                  {
                    soBeans.add(soBean);
                    System.out.println("Average time for Sign out = "+soBean.getAvgTime());
                    soHits = 0.0;
                    soTotal = 0.0;

                  }
                  // The average is recomputed from running sums, not averaged from row averages.
                  // For example, 120 over 4 and then 60 over 2 give 180/6 = 30, not 22.5. Times of
                  // zero gives Infinity or NaN with double division, and no exception.
                  soTotal = rs.getDouble("TotalTime");
                  soHits = rs.getDouble("Times");
                  soBean = new SummarySignOutBean();
                  soBean.setDate(date);
                  soBean.setMonth(month);
                  soBean.setYear(year);
                  soBean.setAvgTime(soTotal/soHits);
                  soIndex = soIndex + 1;
                }
                else
                {
                   soTotal =  soTotal + rs.getDouble("TotalTime");
                   soHits = soHits + rs.getDouble("Times");
                   soBean.setAvgTime(soTotal/soHits);
                   soIndex = soIndex +1;
                }
             }
             else if(event.equals("ModulePerf"))
             {
               // Rows for modules not in the requested list are skipped without touching any
               // running state.
               if(modules.contains(rs.getString("Module")))
               {
                 System.out.println("Date already saved for ModulePerf ? "+mpDateV.contains(tempDate));
                
                 // The day list holds only the date, so all selected modules on one day merge into
                 // a single bean. That bean keeps the module name of the day's first row, and its
                 // average covers every selected module.
                 if(!mpDateV.contains(tempDate))
                 {
                    System.out.println("index of Module-Perf = "+mpIndex);
                    mpDateV.add(tempDate);
                    if(mpIndex > 0)
                    {
                      mpBeans.add(mpBean);
                      System.out.println("Average time for Module Performance = "+mpBean.getAvgTime());
                      mpHits = 0.0;
                      mpTotal= 0.0;
                    }
               
                    mpTotal = rs.getDouble("TotalTime");
                    mpHits = rs.getDouble("Times");
                    mpBean = new SummaryModulePerfBean();
                    mpBean.setDate(date);
                    mpBean.setMonth(month);
                    mpBean.setYear(year);
                    mpBean.setModule(rs.getString("Module"));
                    mpBean.setAvgTime(mpTotal/mpHits);
                
                    mpIndex = mpIndex + 1;
                 }
                 else
                 {
                    mpTotal = mpTotal + rs.getDouble("TotalTime");
                    mpHits = mpHits + rs.getDouble("Times");
                    mpBean.setAvgTime(mpTotal/mpHits);
                    mpIndex = mpIndex + 1;
                 }
               }
             }
             else if(event.equals("UserRole"))
             {
               
                System.out.println("Date already saved for User-Role ? "+urDateV.contains(tempDate));
                
                // Rows are keyed by day only, so on a given day the bean keeps the role of the
                // first row, and hits from rows with any role are added to it.
                if(!urDateV.contains(tempDate))
                {
                  System.out.println("index of User-Role = "+urIndex);
                  urDateV.add(tempDate);
                  if(urIndex > 0)
                  {
                    urBeans.add(urBean);
                    System.out.println("Number of Hits of User Role = "+urBean.getHits());
                    urHits =0;
                  }
                  
                  urHits = rs.getInt("Times");
                  urBean = new SummaryUserRoleBean();
                  urBean.setDate(date);
                  urBean.setMonth(month);
                  urBean.setYear(year);
                  urBean.setRole(rs.getString("Module"));
                  urBean.setHits(urHits);
                  urIndex = urIndex + 1;
                }
                else
                {
                  urHits = urHits + rs.getInt("Times");
                  urBean.setHits(urHits);
                  urIndex = urIndex + 1;
                }
             }
        
      }  
      // The last bean of each event is only stored here, because inside the loop a bean is stored
      // when the next day begins. An event type with no matching rows adds nothing.
      if(siIndex > 0) siBeans.add(siBean);
      if(soIndex > 0) soBeans.add(soBean);
      if(mpIndex > 0) mpBeans.add(mpBean);
      if(urIndex > 0) urBeans.add(urBean);
      rs.close();
      stmt.close();
    }
    catch (Exception e)
    {
        // The sets keep whatever was stored before the failure, and a bean still in progress is
        // lost. The method returns normally.
        mLogger.log(Level.SEVERE,"Error accessing data " + e.getLocalizedMessage(),e);
    }
    finally
    {
      // Closes the connection, then the statement, and a failure in either close is ignored.
      try
      {
         if (con != null) con.close();
         if (stmt != null) stmt.close();
      } catch (Exception ignored) {}
    }
   
    // toArray().length is the set size after TreeSet has dropped beans that compare equal.
    System.out.println("the size of siBeans = "+siBeans.toArray().length);
    System.out.println("the size of soBeans = "+soBeans.toArray().length);
    System.out.println("the size of mpBeans = "+mpBeans.toArray().length);
    System.out.println("the size of urBeans = "+urBeans.toArray().length);

    
    // Callers depend on this order: sign-in, sign-out, module performance, user role.
    Collection[] beans = {siBeans,soBeans,mpBeans,urBeans};
     
    return beans;
    
     
  }
  
  
  /**
   * Makes one bean per row with no merging. The report type picks the table and how finely the
   * range check compares hour, day and month.
   */
  private Collection[] loadTimelyReportBeans(int beginHour, int begDate, int begMonth, int begyear, int endHour, int endDate, int endMonth, int endYear, Vector modules)
  {
    TreeSet siBeans = new TreeSet();
    TreeSet soBeans = new TreeSet();
    TreeSet moBeans = new TreeSet();
    TreeSet urBeans = new TreeSet();
    
    // The monthly table is the default and has no day or hour columns; "Daily" and "Hourly"
    // replace the query below.
    String query = "SELECT * from MonthlyLogRecord where Event='Sign-In' or Event='Sign-Out' or Event='ModulePerf' or Event='UserRole' ORDER BY Year, Month ";
    
    if(report_type != null && report_type.equals("Daily"))
    {
      query = "SELECT * from DailyLogRecord where Event='Sign-In' or Event='Sign-Out' or Event='ModulePerf' or Event='UserRole' ORDER BY Year, Month, XDate  ";
    }
    else if(report_type != null && report_type.equals("Hourly"))
    {
      query = "SELECT * from HourlyLogRecord where Event='Sign-In' or Event='Sign-Out' or Event='ModulePerf' or Event='UserRole' ORDER BY Year, Month, XDate, Hour ";
    }
    
    Connection con = null;
    PreparedStatement stmt = null;
    
    try
    {
      con = getConnection();
      stmt = con.prepareStatement(query);
            
      ResultSet rs = stmt.executeQuery();
      // Go through the result set and create the collection
      while (rs.next())
      {
        String event = rs.getString("Event");
        // -1 marks a field the chosen table lacks. Monthly beans carry -1 for hour and date, and
        // daily beans carry -1 for hour.
        int hour = -1;
        int date = -1;
        int month = rs.getInt("Month");
        int year = rs.getInt("Year");
        
        if(report_type != null && report_type.equals("Daily"))
        {
          date = rs.getInt("XDate");
        }
        else if(report_type != null && report_type.equals("Hourly"))
        {
          hour= rs.getInt("Hour");
          date = rs.getInt("XDate");
        }  
           
         if(report_type != null && report_type.equals("Hourly"))
         {
          // Hours are checked only on the first and last day, so the days between keep all hours.
          // For a range from 28 Apr 8:00 to 30 Apr 11:00, a row at 28 Apr 7:00 is dropped, one at
          // 29 Apr 3:00 is kept and one at 30 Apr 12:00 is dropped.
          if( year > endYear || year < begyear ||(year == begyear && month < begMonth) || 
                   (year == endYear && month > endMonth) ||(year == begyear && month == begMonth && date < begDate) ||
                   (year == endYear && month == endMonth && date > endDate) || (year == begyear && month == begMonth && date == begDate&&hour < beginHour)||
                   (year == endYear && month == endMonth && date == endDate &&hour > endHour))
             continue;
         } 
         else if(report_type != null && report_type.equals("Daily"))
         {
          // Inclusive day range, compared as year, then month, then day, like the weekly path.
          if(year > endYear || year < begyear) 
            continue;
          else if((year == begyear && month < begMonth) || (year == endYear && month > endMonth) 
                   ||(year == begyear && month == begMonth && date < begDate) ||(year == endYear && month == endMonth && date > endDate))
             continue;
         } 
         else if(report_type != null && report_type.equals("Monthly"))
         {
           // Only year and month are compared, so days are ignored. April to June 2003 keeps every
           // row of those three months, and a type matching none of the three branches keeps every
           // row.
           if(year > endYear || year < begyear) 
            continue;
           else if((year == begyear && month < begMonth) || (year == endYear && month > endMonth))
             continue;
         }
          
        // Each kept row becomes its own bean, and the TreeSet drops any bean that compares equal
        // to one already stored.
        if(event.equals("Sign-In"))
        {
          SummarySignInBean siBean = new SummarySignInBean();
          siBean.setHour(hour);
          siBean.setDate(date);
          siBean.setMonth(month);
          siBean.setYear(year);
          siBean.setHits(rs.getInt("Times"));
          siBeans.add(siBean);
        }
        else if(event.equals("Sign-Out"))
        {
          SummarySignOutBean soBean = new SummarySignOutBean();
          soBean.setHour(hour);
          soBean.setDate(date);
          soBean.setMonth(month);
          soBean.setYear(year);
          // The average for this row alone; Times of zero gives Infinity or NaN, not an exception.
          soBean.setAvgTime(rs.getDouble("TotalTime")/rs.getDouble("Times"));
          soBeans.add(soBean);
        }
        else if(event.equals("ModulePerf"))
        {
          // As on the weekly path, rows for modules not in the requested list produce no bean.
          if(modules.contains(rs.getString("Module")))
          {
            SummaryModulePerfBean mpBean = new SummaryModulePerfBean();
            mpBean.setHour(hour);
            mpBean.setDate(date);
            mpBean.setMonth(month);
            mpBean.setYear(year);
            mpBean.setModule(rs.getString("Module"));
            mpBean.setAvgTime(rs.getDouble("TotalTime")/rs.getDouble("Times"));
            moBeans.add(mpBean);
          }
        }
        else if(event.equals("UserRole"))
        {
          SummaryUserRoleBean urBean = new SummaryUserRoleBean();
          urBean.setHour(hour);
          urBean.setDate(date);
          urBean.setMonth(month);
          urBean.setYear(year);
          urBean.setRole(rs.getString("Module"));
          urBean.setHits(rs.getInt("Times"));
          urBeans.add(urBean);
        }
      }
      rs.close();
      stmt.close();
    }
    catch (Exception e)
    {
        // Logs the error, and the sets still hold the beans added before the failure.
        mLogger.log(Level.SEVERE,"Error accessing data " + e.getLocalizedMessage(),e);
    }
    finally
    {
      try
      {
         if (con != null) con.close();
         if (stmt != null) stmt.close();
      } catch (Exception ignored) {}
    }
    
    // Same order as the weekly path, so callers can read both results the same way.
    Collection[] beans = {siBeans,soBeans,moBeans,urBeans};
     
    return beans;
  }

  /**
   * Delegates to the parent class with no change.
   */
  public Collection loadAvailModules()
  {
    return super.loadAvailModules();
  }
  
  /**
   * Returns the name given when the handler was cached.
   */
  public String getJndiName(){
     return jndiName;
  }
  
}
