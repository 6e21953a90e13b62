/*
 * Builds a summary report page that shows sign-in, sign-out, user-role and module-performance data
 * for a chosen report type and time range. pageStart reads the report_type request parameter,
 * picks a matching si object and JDBC handler, reads the module list from the folder's "modules"
 * document, splits the start and end times into hour, day, month and year parts, and then loads
 * four collections through createBeans. serviceHTML either sends one chart, chosen by the graph
 * parameter, or falls through to the superclass page. The chart and row methods read fields that
 * pageStart sets, so pageStart has to run on the instance first.
 */
package com.nortafen.wso.profservices.reports.summary.display;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.wso.profservices.reports.shared.AbstractInfoView;
import com.nortafen.wso.profservices.reports.shared.InfoViewI;
import com.nortafen.wso.profservices.reports.summary.data.SummaryModulePerfBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignInBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignOutBean;
import com.nortafen.wso.profservices.reports.summary.data.SummaryUserRoleBean;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.reports.utils.DailyReportBeanJDBCHandler;
import com.nortafen.wso.profservices.reports.utils.HourlyReportBeanJDBCHandler;
import com.nortafen.wso.profservices.reports.utils.MonthlyReportBeanJDBCHandler;
import com.nortafen.wso.profservices.reports.utils.ReportBeanJDBCHandlerI;
import com.nortafen.wso.profservices.reports.utils.WeeklyReportBeanJDBCHandler;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

/**
* .
*
* Page-level view that displays the Sign In, Sign Out,
* User Role and Module Perf summaries.
*/
public class SummaryInfoView extends AbstractInfoView implements InfoViewI  {
    /**
     * Defaults to "Monthly" and is replaced only by a non-blank request parameter; "Weekly",
     * "Daily" and "Hourly" are matched exactly and case-sensitively, and any other text gets the
     * monthly si and handler.
     */
    private String           report_type  = "Monthly";
    /**
     * Module names split from the "modules" document; they are appended on each pageStart and
     * passed unchanged to loadBeans.
     */
    Vector                   modules = new Vector();

    /**
     * Start and end of the report range; pageStart overwrites e_date for Weekly and Hourly
     * reports, and drawUserRoleGraph rewrites both in place.
     */
    private Date             s_date;
    private Date             e_date;
    private SummaryInfoI     si;

    /**
     * Begin parts copied from s_date, with the month stored 1-based (1 to 12) rather than
     * Calendar's 0-based value.
     */
    private int              begHour;
    private int              begDate;
    private int              begMonth;
    private int              begYear;

    /**
     * End parts, also with a 1-based month; endHour hides the superclass field of the same name,
     * which is why the Weekly branch of pageStart writes super.endHour.
     */
    private int              endHour;
    private int              endDate;
    private int              endMonth;
    private int              endYear;
    private int              numHours = 8;

    /**
     * Filled by createBeans from the handler's result array: index 0 sign-in, 1 sign-out, 2 module
     * performance and 3 user role; each chart method reads only its own collection.
     */
    private Collection       siBean;
    private Collection       soBean;
    private Collection       mpBean;
    private Collection       urBean;

    /**
    * Standard Constructor.
    */
    public SummaryInfoView(
        SummaryControllerBean theBean,
        PortalPageContext theContext,
        String thePageName) {

        super(theBean, theContext, thePageName);
    }

    /**
    * pageStart.
    */
    public void pageStart() {

        String rptType =
            getPortalPageContext().getRequest().getParameter("report_type");

        // A missing or all-blank parameter keeps the current value, so a first request without it
        // stays "Monthly".
        if(rptType != null && !rptType.trim().equals("")) {
            report_type = rptType;
        }
        // getSummaryInfo falls back to the monthly type for unmatched text and returns null only
        // if construction throws.
        si = getSummaryInfo(report_type);

        MetaStoreFolder folder = getFolder();
        String use = folder.getProperty("modules");
        // If a "modules" folder property is present, it is removed and the "modules" document is
        // rewritten from the property value before being read back.
        if (!use.equals("")){
            folder.deleteProperty("modules");
            MetaStoreDocument document = folder.getDocument("modules", true);
            document.setContents(use);
            document.storeContents();
        }
        // Read back whether or not the property was just copied in, so both paths take the module
        // list from the document text.
        MetaStoreDocument document = folder.getDocument("modules", true);
        use = document.getText();
        if(use != null && !use.equals("")) {
            // StringTokenizer drops empty tokens but does not trim: "News,,Mail" gives News and
            // Mail, while "News, Mail" gives " Mail" with a leading space.
            StringTokenizer st = new StringTokenizer(use, ",");
            while(st.hasMoreTokens()) {
                modules.add(st.nextToken());
            }
        }
        super.pageStart();
        s_date                      = getStartDate();
        e_date                      = getEndDate();

         // set up begin Date Obj
        Calendar cl                 = Calendar.getInstance();
        cl.setTime(s_date);
        begHour                     = cl.get(Calendar.HOUR_OF_DAY);
        begDate                     = cl.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so March comes back as 2 and is stored as 3.
        begMonth                    = cl.get(Calendar.MONTH) + 1;
        begYear                     = cl.get(Calendar.YEAR);

        si.setBegHour(begHour);
        si.setBegDate(begDate);
        si.setBegMonth(begMonth);
        si.setBegYear(begYear);

        // Holds the end point that the end parts are read from; it is computed for Weekly and
        // Hourly and copied from e_date for other types.
        Calendar    calendar        = Calendar.getInstance();

        if(report_type.equals("Hourly") || report_type.equals("Weekly")) {

            if(report_type.equals("Weekly")) {

                cl.setTime(s_date);
                cl.add(Calendar.DATE, 6);
                // The result is six days after the start, at the superclass's end hour. For
                // example, a start at 09:00 with end hour 17 ends six days later at 17:00.
                cl.add(Calendar.HOUR_OF_DAY, super.endHour - begHour);
                Date finishDate = cl.getTime();
                calendar.setTime(finishDate);
                e_date          = finishDate;

            } else if (report_type.equals("Hourly")) {
                cl.setTime(s_date);
                // The end is the start moved forward by the hours value; for example, a 09:00
                // start with hours at 8 ends at 17:00 the same day, and Calendar rolls the day
                // over when the sum passes midnight.
                cl.add(Calendar.HOUR_OF_DAY, hours);
                Date finishDate = cl.getTime();
                calendar.setTime(finishDate);
                e_date          = finishDate;
            }
        } else {
            // Daily, Monthly and any unmatched type keep the end returned by getEndDate.
            calendar.setTime(e_date);
        }

        // The end parts are taken from whichever end time was chosen, again with a 1-based month.
        endHour                     = calendar.get(Calendar.HOUR_OF_DAY);
        si.setEndHour(endHour);

        endDate                     = calendar.get(Calendar.DAY_OF_MONTH);
        si.setEndDate(endDate);

        endMonth                    = calendar.get(Calendar.MONTH) + 1;
        si.setEndMonth(endMonth);

        endYear                     = calendar.get(Calendar.YEAR);
        si.setEndYear(endYear);

        // Runs last because loadBeans needs all eight begin and end parts and the module list set
        // above.
        createBeans();
    }
    /**
    * Returns "selected" when the given type is the current report type.
    */
    public String getSelectedReportType(String x)   {
        // Used to mark the matching option of a select element; the comparison is exact and
        // case-sensitive.
        if(report_type.equals(x))
            return "selected";
        return "";
    }

    /**
    * Builds the HTML time range selectors for the current report type.
    */
    public String getTimeRange(String frmName) {

        // Per type: Monthly gives start month and year, then "Ending:" with end month and year;
        // Daily adds day selectors to both; Weekly gives start month, day and year, "From:" with a
        // begin hour, then "To:" with an end hour; Hourly gives "At:" with a begin hour, then
        // "For:" with a count of hours.
        StringBuffer s = new StringBuffer();
        s.append("Starting :&nbsp;&nbsp;");

        s.append(getBegMonthOption(frmName) + "\n");

        if(!report_type.equals("Monthly") ) {
            s.append(getBegDateOption(frmName) + "\n");
        }
        s.append(getBegYearOption(frmName) + "\n");

        if(report_type.equals("Hourly")) {
            s.append("&nbsp;&nbsp;At:&nbsp;&nbsp;");
        } else if(report_type.equals("Weekly")) {
            s.append("&nbsp;&nbsp;From:&nbsp;&nbsp;");
        }

        if(report_type.equals("Hourly") || report_type.equals("Weekly")) {
            s.append(getBegHourOption(frmName) + "\n");
        }

        if(report_type.equals("Hourly") ) {
            s.append("&nbsp;&nbsp;For:&nbsp;&nbsp;");
        } else if(report_type.equals("Weekly") ) {
            s.append("&nbsp;&nbsp;To:&nbsp;&nbsp;");
        } else {
            s.append("&nbsp;&nbsp;Ending:&nbsp;&nbsp;");
        }

        if( !report_type.equals("Weekly") && !report_type.equals("Hourly")) {
            s.append(getEndMonthOption(frmName)+"\n");

            if(!report_type.equals("Monthly")) {
                s.append(getEndDateOption(frmName)+"\n");
            }
            s.append(getEndYearOption(frmName)+"\n");

        } else if(report_type.equals("Weekly") ) {
            s.append(getEndHourOption(frmName)+"\n");
        } else if(report_type.equals("Hourly") ) {
            s.append(getNumberOfHourOption(frmName)+"\n");
        }

        return s.toString();
    }

    public void drawUserRoleGraph(HttpServletResponse response)  {

        // Builds one pie slice per user-role bean whose time falls inside the range, labelled with
        // its role text and sized by its hits.
        Object[] bean                   = urBean.toArray();
        String tempY[]                  = new String[0];
        String tempX[]                  = new String[0];
        Vector  vX                      = new Vector();
        Vector  vY                      = new Vector();

        int num                         = 0;
        for(int i=0; i< bean.length; i++ ) {
            SummaryUserRoleBean sbb     = (SummaryUserRoleBean) bean[i];
            int date                    = sbb.getDate();
            int hour                    = sbb.getHour();
            Date newdate                = sbb.getTime();
            try   {
                SimpleDateFormat formatter  = null;
                // The format depends on the bean: month and year by default, the day is added when
                // getDate is positive, and the hour when getHour is also positive.
                String format               = " MMM yy ";
                Date  tDate                 = s_date;

                if(date > 0)
                    format                  = " MMM dd yy ";
                if(date > 0 && hour > 0) 
                    format                  = " MMM dd yy HH ";

                formatter                   = new SimpleDateFormat(format);

                // Formatting and parsing back cuts s_date and e_date down to the format's
                // precision, so " MMM yy " turns a start on the 14th at 09:30 into the 1st of that
                // month at 00:00; the cut values stay in the fields for later beans and later
                // calls.
                String    tdStr             = formatter.format(s_date);
                        s_date              = formatter.parse(tdStr);
                    tdStr                   = formatter.format(e_date);
                        e_date              = formatter.parse(tdStr);

            } catch (Exception ex) {
                // A format or parse failure is only printed, and the bean is still tested against
                // the dates as they stood.
                System.out.println("Exception happened "+ex.getLocalizedMessage());
            }

            // before and after are strict, so a bean time exactly equal to either bound is kept.
            if( newdate.before(s_date)  || newdate.after(e_date)) {
                continue;
            }
            int usage                   = 0;
                usage                   = sbb.getHits();
            Date     d                  = sbb.getTime();
            String   role               = sbb.getRoleText();
            // Hits go in as strings and are parsed back to doubles below; num counts the kept
            // beans, so both arrays and ychartdate line up by index.
            vY.add(String.valueOf(usage));
            vX.add(role);
            num++;
        }

        tempY                   = (String[])vY.toArray(tempY);
        tempX                   = (String[])vX.toArray(tempX);
        double ychartdate[]     = new double[num];

        for(int i=0; i< num; i++)
                ychartdate[i]   = Double.parseDouble(tempY[i]);

        // Role labels and values are parallel arrays of length num; with no kept beans both are
        // empty.
        drawPieGraph(  tempX,
                     ychartdate,
                        "User Role",
                         response);
    }

    /**
    * .
    */
    public void drawModulePerfGraph(HttpServletResponse response ) {
        Vector                    dates = new Vector();
        Vector                  x_values = new Vector();
        Vector                  y_values = new Vector();
        String[]                names = new String[0];

        Vector                  legend = new Vector();

        // Maps each module name to its beans, and each module becomes one series in the bar chart.
        Hashtable               hashes = getModulePerfSubsets();

        // The date list from si sets the x positions and label count for every series.
        dates                   = si.getModulePerfDates();
        String[]                labels = new String[dates.size()];

        // Build one label per date
        for(int i=0; i< dates.size(); i++) {
            Date d                  = (Date)dates.get(i);
            SimpleDateFormat formatter = null;
            // Monthly and unmatched types use month and year, Daily and Weekly add the day, and
            // Hourly adds the hour.
            String format           = " MMM yy ";
            if (report_type.equals("Daily"))
                format              = " MMM dd yy ";
            else if (report_type.equals("Hourly"))
                format              = " MMM dd yy HH ";   
            else if (report_type.equals("Weekly"))
                format              = " MMM dd yy ";

            formatter               = new SimpleDateFormat(format);
            String dateStr          = formatter.format(d);

            // For Weekly, the label is replaced by getDayofWeek, which gets Calendar.DAY_OF_WEEK
            // (1 for Sunday up to 7 for Saturday).
            if(report_type.equals("Weekly")) {
                Calendar cl         = Calendar.getInstance();
                cl.setTime(d);
                dateStr             = ((WeeklySummaryInfo)si).getDayofWeek(cl.get(Calendar.DAY_OF_WEEK));
            }
            labels[i]               = dateStr;
        }

        int datasetCounter      = 0;
        // Hashtable key order is unspecified, but the legend and the value lists are filled in the
        // same loop, so legend entry k always names series k.
        Enumeration e           = hashes.keys();

        while(e.hasMoreElements()) {
            String module = (String)e.nextElement();

            Vector dataset              = (Vector)hashes.get(module);

            legend.add(module);
            // x holds each date in epoch milliseconds; a y value stays 0.0 when no bean of this
            // module has that date.
            double xArray[]             = new double[dates.size()];
            double yArray[]             = new double[dates.size()];
            for(int i=0; i< dates.size(); i++) {

                 Date curDate           = (Date)dates.get(i);
                 xArray[i]              = curDate.getTime();

                 for(int j=0; j< dataset.size(); j++) {

                    SummaryModulePerfBean mopb      = (SummaryModulePerfBean)dataset.get(j);

                    ParsePosition pp                = new ParsePosition(0);
                    Date d                          = mopb.getTime();

                    String dateString               = mopb.getDateString();

                    // Matching needs equal Date values to the millisecond; if several beans share
                    // a date, the last one in the vector sets the bar.
                    if(curDate.equals(d)) {
                       yArray[i] = mopb.getAvgTime();
                    }
                 }
            }

            x_values.add(xArray);
            y_values.add(yArray);

        }

        // The series, labels and legend are passed together; the axis titles are fixed text.
        names = (String[]) legend.toArray(names);
        drawBarGraph(x_values, 
                     y_values,
                     labels,
                   "Module Performance",
                     names, 
                   "Modules", 
                   "Performance (Seconds)", 
                   response);
    }

    public void drawSigninGraph(HttpServletResponse response) {
        Vector x_values         = new Vector();
        Vector y_values         = new Vector();
        // Draws a single "usage" series, one bar per sign-in bean in collection order: x is the
        // bean's time in milliseconds and y its hits.
        Object[] beans          = siBean.toArray();
        String[] labels         = new String[beans.length];
        String[] names          = new String[1];
        double[] times          = new double[beans.length];
        double[] hits           = new double[beans.length];

        for(int i =0; i< beans.length; i++ ) {
            SummarySignInBean ssib  = (SummarySignInBean) beans[i];
            String dateStr          = ssib.getDateStringYY();
                           Date d              = ssib.getTime();
                           times[i]            = d.getTime();
                           hits[i]             = ssib.getHits();                  
                           // Weekly labels show the weekday name from si instead of
                           // getDateStringYY.
                           if(report_type.equals("Weekly")) {
                               Calendar cl    = Calendar.getInstance();
                               cl.setTime(d);
                               dateStr        = ((WeeklySummaryInfo)si).getDayofWeek(cl.get(Calendar.DAY_OF_WEEK));
                           }
                           labels[i]   = dateStr;
                 }
                 y_values.add(hits);
                 x_values.add(times);
                 names[0]           = "usage";

                 drawBarGraph(x_values,
                                 y_values, 
                                 labels, 
                                 "Usage Per Month",                                  
                                 names, 
                                 "Date",
                                 "Sign Ins", 
                                 response);
             }

    public void drawSessionLengthGraph(HttpServletResponse response) {
         Vector x_values        = new Vector();
         Vector y_values        = new Vector();
         // Draws one "Session Length" series, one bar per sign-out bean in collection order, with
         // the bean's average time as the height.
         Object[] beans         = soBean.toArray();
         String[] labels        = new String[beans.length];
         String[] names         = new String[1];
         double[] times         = new double[beans.length];
         double[] avg           = new double[beans.length];
         for(int i =0; i< beans.length; i++ ) {

            SummarySignOutBean ssob     = (SummarySignOutBean) beans[i];
            String dateStr              = ssob.getDateStringYY();

                        Date d              = ssob.getTime();
                        times[i]            = (double)d.getTime();
                        avg[i]              = ssob.getAvgTime();

                        // As in the sign-in chart, Weekly reports label bars by weekday.
                        if (report_type.equals("Weekly")) {
                            Calendar cl     = Calendar.getInstance();
                            cl.setTime(d);
                            dateStr         = ((WeeklySummaryInfo)si).getDayofWeek(cl.get(Calendar.DAY_OF_WEEK));
                            
                        }
                        labels[i]   = dateStr;

                 }
                 y_values.add(avg); 
                 x_values.add(times);
                 names[0]   = "Session Length";
                 drawBarGraph( x_values,
                                 y_values, 
                                 labels, 
                                "Average Session Length",
                                 names, 
                                 "Date",
                                 "Session duration (Secs)", 
                                 response);
             }

    /**
    * A chart's request (/binary/module/<uid>/MY_PORTAL_VIEW/?graph=signin, session, role or modules,
    * as view.jsp writes it) gets that chart as a GIF; any other request gets the view's JSP.
    */
    public void serviceHTML() {
        // The literal-first equals checks make a missing graph parameter fall through to the page
        // instead of throwing.
        String graph = getPortalPageContext().getRequest().getParameter("graph");
        HttpServletResponse response = getPortalPageContext().getResponse();
        if ("signin".equals(graph))
            drawSigninGraph(response);
        else if ("session".equals(graph))
            drawSessionLengthGraph(response);
        else if ("role".equals(graph))
            drawUserRoleGraph(response);
        else if ("modules".equals(graph))
            drawModulePerfGraph(response);
        else
            super.serviceHTML();
    }

    /**
    * getSessionRows.
    */
    public String getSessionRows()  {
        // This and the following getters return si's values as they are; si is null until
        // pageStart has run.
        return si.getSessionRows();
    }

    /**
    * getSessionParameters.
    */
    public String getSessionParameters()    {
        return si.getSessionParameters();
    }

    /**
    * getModulePerfRows.
    */
    public String getModulePerfRows()   {
        return si.getModulePerfRows();
    }

    /**
    * getModulePerfParameters.
    */
    public String getModulePerfParameters() {
        return si.getModulePerfParameters();
    }

    /**
    * getSignInRows.
    */
    public String getSignInRows()   {
        return si.getSignInRows();
    }

    /**
    * getUsageParameters.
    */
    public String getUsageParameters()  {
        return si.getUsageParameters();
    }

    /**
    * getUserRoleRows.
    */
    public String getUserRoleRows() {
        return si.getUserRoleRows();
    }

    /**
    * getUserRoleParameters.
    */
    public String getUserRoleParameters()   {
        return si.getUserRoleParameters();
    }

    /**
    * getModulePerfDates.
    */
    public Vector getModulePerfDates()  {
        return si.getModulePerfDates();
    }

    public static void main(String[] args)  {
    }

    /**
    * Loads the report data and hands it to the summary info.
    */
    public void createBeans() {

        // The handler picked by type is used only to call getReportBeanJDBCHandlerInterface with
        // the JNDI name, and the handler it returns does the loading.
        ReportBeanJDBCHandlerI rbjhi = getJDBCHandler(report_type);
        rbjhi                        = rbjhi.getReportBeanJDBCHandlerInterface(Constants.REPORT_JNDI_NAME);
        rbjhi.setReportType(report_type);
        // The same eight begin and end parts set in pageStart, plus the module list, bound the
        // query.
        Collection[] beans           = rbjhi.loadBeans( begHour,  begDate,  begMonth,  begYear, 
                                                        endHour,  endDate,  endMonth,  endYear,  modules);

        // Each collection goes to si for the table rows and into a field for the charts; the
        // result array needs at least four entries.
        si.setSignInBean(beans[0]);
        siBean = beans[0];

        si.setSignOutBean(beans[1]);
        soBean = beans[1];

        si.setModulePerfBean(beans[2]);
        mpBean = beans[2];

        si.setUserRoleBean(beans[3]);
        urBean = beans[3];

    }

    /**
    * getSummaryInfo.
    */
    private SummaryInfoI getSummaryInfo(String type) {

        // Unmatched or null type gives the monthly class; if a constructor throws, the trace is
        // printed and null is returned.
        SummaryInfoI sii            = null;

        try {
            if( type != null && type.equals("Weekly"))
                sii = new WeeklySummaryInfo();
            else if(type != null && type.equals("Daily"))
                sii = new DailySummaryInfo();
            else if(type != null &&  type.equals("Hourly"))
                sii = new HourlySummaryInfo();
            else
                sii = new MonthlySummaryInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sii;
    }

    /**
    * 
    * getJDBCHandler.
    */
    private ReportBeanJDBCHandlerI getJDBCHandler(String type) {

        // Follows the same type choice as getSummaryInfo, so report type, si and handler always
        // agree; a constructor failure gives null.
        ReportBeanJDBCHandlerI rbhi       = null;
        try {
            if(type != null && type.equals("Weekly"))
                rbhi                    = new WeeklyReportBeanJDBCHandler();
            else if(type != null && type.equals("Daily"))
                rbhi                    = new DailyReportBeanJDBCHandler();
            else if(type != null && type.equals("Hourly"))
                rbhi                    = new HourlyReportBeanJDBCHandler();
            else
                rbhi                    = new MonthlyReportBeanJDBCHandler();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rbhi;

    }

    /**
    * Groups the module performance beans by module name.
    */
    private Hashtable getModulePerfSubsets()    {

        // Keeps mpBean's order inside each module: beans for modules A, B, A give A with the first
        // and third bean and B with the second; Hashtable rejects null keys, so a bean whose
        // getModule is null throws NullPointerException at containsKey.
        Hashtable hash              = new Hashtable();
        Object[] beans              = mpBean.toArray();

        for(int i=0; i< beans.length; i++ ) {

            SummaryModulePerfBean mopb  = (SummaryModulePerfBean)beans[i];

            String module               = mopb.getModule();
            if(hash.containsKey(module)) {
                Vector v                = (Vector)hash.get(module);
                v.add(mopb);
            } else {
                Vector v                = new Vector();
                v.add(mopb);
                hash.put(module, v);
            }
        }
        return hash;
    }
}
