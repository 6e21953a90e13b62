/*
 * Renders daily summary data as HTML table rows and as PARAM tag strings for a chart applet, with
 * one day per row or data point and the hour column fixed at N/A. Each row method walks one
 * inherited bean collection (sign-outs, module performance, sign-ins or user roles) and formats
 * its day, month and year. Each parameter method walks the same collection to build
 * comma-separated x-axis labels and y values. getModulePerfParameters combines the distinct dates
 * from getModulePerfDates with per-module bean groups from getModulePerfSubsets, and zero-fills
 * wherever a module has no bean for a date. Month names come from SimpleDateFormat, so they follow
 * the JVM default locale.
 */
package com.nortafen.wso.profservices.reports.summary.display;

import com.nortafen.wso.profservices.reports.summary.data.SummaryModulePerfBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignInBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignOutBean;
import com.nortafen.wso.profservices.reports.summary.data.SummaryUserRoleBean;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.utils.CalculationHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Declares no fields of its own; every method reads the bean collections, the end-date fields and
 * the helpers it inherits.
 */
public class DailySummaryInfo extends AbstractSummaryInfo implements SummaryInfoI
{
    public DailySummaryInfo()
    {
        super();
    }

    /**
     * Builds one five-cell HTML row per sign-out bean, in the collection's order: hour,
     * zero-padded day, month abbreviation, year, and the average time as formatted by
     * CalculationHelper.getAvgAsString with a first argument of 1. Returns an empty string when
     * there are no beans.
     */
    public String getSessionRows()
    {
        StringBuffer ret = new StringBuffer();
        Object[] beans = soBeans.toArray();

        for(int i = 0; i < beans.length; i++)
        {
            // The cast requires soBeans to hold only SummarySignOutBean instances; any other
            // element throws ClassCastException.
            SummarySignOutBean ssob = (SummarySignOutBean)beans[i];

            String hourStr = "N/A";
            int date = ssob.getDate();
            String dayStr = "N/A";

            // Pads single-digit days to two characters, so 7 becomes 07; the month gets the same
            // padding below so the MM pattern can read it.
            if(date < 10)
            {
                dayStr = "0" + date;
            }
            else
            {
                dayStr = "" + date;
            }

            int month = ssob.getMonth();
            String monStr = "";

            if(month < 10)
            {
                monStr = "0" + month;
            }
            else
            {
                monStr = month + "";
            }

            // Turns the month number into its short name by parsing it as MM and reformatting it
            // as MMM, so 3 gives 03 and then Mar in an English locale.
            java.text.SimpleDateFormat formatter = new
            java.text.SimpleDateFormat("MM");
            java.text.ParsePosition p = new java.text.ParsePosition(0);
            java.util.Date d = formatter.parse(monStr, p);
            formatter.applyPattern("MMM");
            monStr = formatter.format(d);
            int year = ssob.getYear();
            String avg = CalculationHelper.getAvgAsString(1, ssob.getAvgTime());

            ret = ret.append("<TR> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + avg + "</TD> ");
            ret = ret.append("</TR> ");
        }

        return ret.toString();
    }

    /**
     * Produces xAxisLabels and dataset0yValues PARAM tags with one entry per sign-out bean in the
     * same order, so label i and value i describe the same day, followed by the x-axis title tag.
     * The chart uses the raw getAvgTime value rather than the formatted string the rows show.
     */
    public String getSessionParameters()
    {
        StringBuffer y = new StringBuffer();
        StringBuffer x = new StringBuffer();

        String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Date\">\n";

        Object[] beans = soBeans.toArray();
        x = x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
        y = y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");

        for(int i = 0; i < beans.length; i++)
        {
            SummarySignOutBean ssob = (SummarySignOutBean)beans[i];
            ssob.getHour();
            int date = ssob.getDate();
            int month = ssob.getMonth();
            int year = ssob.getYear();
            String dateStr = null;
            // Assembles an MMddyyyy string from the parts, so month 3, day 7 and year 2004 give
            // 03072004, which parses back into a Date for reformatting.
            dateStr = month < 10 ? ("0" + month) : ("" + month);
            dateStr = dateStr + (date < 10 ? ("0" + date) : ("" + date));
            dateStr = dateStr + year;
            java.text.SimpleDateFormat formatter = new
            java.text.SimpleDateFormat("MMddyyyy");
            java.text.ParsePosition p = new java.text.ParsePosition(0);
            java.util.Date d = formatter.parse(dateStr, p);
            formatter.applyPattern(" MMM dd yy");
            dateStr = formatter.format(d);

            // The label keeps a leading space and leaves out the year, so the example becomes "
            // Mar 07".
            formatter.applyPattern(" MMM dd");
            dateStr = formatter.format(d);

            y = y.append("" + ssob.getAvgTime() + ",");
            x = x.append("" + dateStr + ",");
        }

        // Each loop pass leaves a comma after its entry; stripTrailingComma is applied before the
        // closing quote and newline are added.
        x = stripTrailingComma(x);
        y = stripTrailingComma(y);
        return x + "\">\n" + y + "\">\n" + xTitle;
    }

    /**
     * Uses the same layout as the session rows plus the module name as a leading column, giving
     * six cells per module-performance bean.
     */
    public String getModulePerfRows() {
        StringBuffer ret = new StringBuffer();
        Object[] beans = moBeans.toArray();
  	
        for(int i = 0; i < beans.length; i++)
        {
            SummaryModulePerfBean mopb = (SummaryModulePerfBean)beans[i];
		
	    String hourStr = "N/A";
	    int date = mopb.getDate();
	    String dayStr = "N/A";

	    if(date < 10)
	    {
		dayStr = "0" + date;
	    }
	    else
	    {
		dayStr = "" + date;
	    }

	    int month = mopb.getMonth();
	    String monStr = "";

	    if(month < 10)
	    {
		monStr = "0" + month;
	    }
	    else
	    {
		monStr = month + "";
	    }

	    java.text.SimpleDateFormat formatter = new
	    java.text.SimpleDateFormat("MM");
	    java.util.Date d = formatter.parse(monStr, new java.text.ParsePosition(0));
	    formatter.applyPattern("MMM");
	    monStr = formatter.format(d);
	    int year = mopb.getYear();
	    String module = mopb.getModule();
	    String avg = CalculationHelper.getAvgAsString(1, mopb.getAvgTime());

	    ret = ret.append("<TR> ");
	    ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + module + "</TD> ");
	    ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
	    ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
	    ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
	    ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
	    ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + avg + "</TD> ");
	    ret = ret.append("</TR> ");
	}

	return ret.toString();
    }

    /**
     * Builds a multi-series chart with one dataset per module, each holding one value per distinct
     * date so every series lines up with the shared x-axis labels. The output is the x labels,
     * then all yValues tags, then all color tags, then all name tags, then the x-axis title.
     */
    public String getModulePerfParameters() {
        Vector dates = new Vector();
	StringBuffer x = new StringBuffer();
	StringBuffer y = new StringBuffer();
	StringBuffer z = new StringBuffer();
	String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Date\">\n";
 	StringBuffer legend = new StringBuffer();	
	// The casts below require hashes to map each module name to a Vector of SummaryModulePerfBean;
	// dates supplies the shared x-axis order.
	Hashtable hashes = getModulePerfSubsets();
	dates = getModulePerfDates();	
	
	x = x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
	
	    //stores the dates in the range to the x axis 
            for(int i = 0; i < dates.size(); i++)
            {	
		Date d = (Date)dates.get(i);
		SimpleDateFormat formatter = null;
			
		// Unlike the other charts, these labels include the year and carry a space on both sides,
		// so a label reads " Mar 07 04 ".
		formatter = new SimpleDateFormat(" MMM dd yy ");
		String dateStr = formatter.format(d);
		
		// The last label gets no comma, so this list is complete when the loop ends.
		if(i == dates.size() - 1)
		{
		    x = x.append(dateStr);	
		}
		else
		{
		    x = x.append(dateStr + ",");
		}
            }

	int datasetCounter = 0;
	
	// Hashtable key order is unspecified, so which module becomes dataset 0, and therefore which
	// color it gets, follows no sort order.
	Enumeration e = hashes.keys();
	
	while(e.hasMoreElements())
        {
	    String module = (String)e.nextElement();
	    Vector dataset = (Vector)hashes.get(module);

            //populate the graph's legend
	    legend = legend.append("<PARAM NAME=\"dataset" + datasetCounter + "Name\" VALUE=\"" + module + "\"> ");
	    // Colors are indexed by dataset number, so Constants.groupColors needs at least as many
	    // entries as there are modules, or this lookup throws ArrayIndexOutOfBoundsException.
	    z.append("<PARAM NAME=\"dataset" + datasetCounter + "Color\" VALUE=\"" + Constants.groupColors[datasetCounter]);
	    // The counter is post-incremented here, after the name and color tags have used its
	    // current value, so all three tags of a module share one dataset number.
	    StringBuffer datasetStr = new StringBuffer("<PARAM NAME=\"dataset" + datasetCounter++ + "yValues\" VALUE=\"");
	    for(int i = 0; i < dates.size(); i++)
	    {
		Date curDate = (Date)dates.get(i);

	        boolean got = false;

		// Each bean's date is rebuilt through the same MMddyyyy parse that getModulePerfDates
		// uses, so Date.equals matches exactly when day, month and year agree.
		for(int j = 0; j < dataset.size(); j++)
		{
		    SummaryModulePerfBean mopb = (SummaryModulePerfBean)dataset.get(j);
        	    mopb.getHour();
		    int date = mopb.getDate();
		    int month = mopb.getMonth();
		    int year = mopb.getYear();
		    String dateStr = null;
		    java.text.ParsePosition p = new java.text.ParsePosition(0);
		    java.util.Date d = null;
		    java.text.SimpleDateFormat formatter = null;

            	    dateStr = month < 10 ? ("0" + month) : ("" + month);
            	    dateStr = dateStr + (date < 10 ? ("0" + date) : ("" + date));
            	    dateStr = dateStr + year;

            	    formatter = new java.text.SimpleDateFormat("MMddyyyy");
            	    
		    d = formatter.parse(dateStr, p);
            	    dateStr = formatter.format(d);

		    if(curDate.equals(d))
                    {
                        got = true;
                        datasetStr = datasetStr.append(mopb.getAvgTime()+",");
                    }
		}
	    
		// A date with no bean for this module gets 0, so the series keeps one entry per label:
		// dates Mar 01 and Mar 02 with only a Mar 02 average printing as 5 give 0,5.
		if(!got)
		{
		    datasetStr = datasetStr.append("0,");
		}
	    }

	    datasetStr = stripTrailingComma(datasetStr);
	    // Closes this module's yValues tag, and also closes its color tag, which was opened above
	    // without a closing quote.
	    y = y.append(datasetStr + "\">\n");
            z = z.append("\">\n");
        }
	
	x = stripTrailingComma(x);
	
	return x + "\">\n" + y + z + legend + xTitle;
    }

    /**
     * Uses the same five-column layout as the session rows, with the sign-in hit count in the last
     * column instead of an average.
     */
    public String getSignInRows()
    {
        StringBuffer ret = new StringBuffer();
        Object[] beans = siBeans.toArray();

        for(int i = 0; i < beans.length; i++)
        {
            SummarySignInBean ssib = (SummarySignInBean)beans[i];

            String hourStr = "N/A";
            int date = ssib.getDate();
            String dayStr = "N/A";

            if(date < 10)
            {
                dayStr = "0" + date;
            }
            else
            {
                dayStr = "" + date;
            }

            int month = ssib.getMonth();
            String monStr = "";

            if(month < 10)
            {
                monStr = "0" + month;
            }
            else
            {
                monStr = month + "";
            }

            java.text.SimpleDateFormat formatter = new
                    java.text.SimpleDateFormat("MM");
            java.util.Date d = formatter.parse(monStr, new java.text.ParsePosition(0));
            formatter.applyPattern("MMM");
            monStr = formatter.format(d);
            int year = ssib.getYear();
            int hits = ssib.getHits();

            ret = ret.append("<TR> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hits + "</TD> ");
            ret = ret.append("</TR> ");
        }

        return ret.toString();
    }

    /**
     * Charts hits per day from the sign-in beans and adds a title tag naming the date span, taken
     * from the first and the last bean in collection order.
     */
    public String getUsageParameters()
    {
        StringBuffer y = new StringBuffer();
        StringBuffer x = new StringBuffer();

        StringBuffer titleStr = new StringBuffer("<PARAM NAME=\"titleString\" VALUE=\"Usage Per Day");
        String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Date\">\n";

        Object[] beans = siBeans.toArray();
        x = x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
        y = y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");

        for(int i = 0; i < beans.length; i++)
        {
            SummarySignInBean ssib = (SummarySignInBean)beans[i];
            ssib.getHour();
            int date = ssib.getDate();
            int month = ssib.getMonth();
            int year = ssib.getYear();
            String dateStr = null;

            dateStr = month < 10 ? ("0" + month) : ("" + month);
            dateStr = dateStr + (date < 10 ? ("0" + date) : ("" + date));
            dateStr = dateStr + year;

            java.text.SimpleDateFormat formatter = new
                java. text.SimpleDateFormat("MMddyyyy");
            java.util.Date d = formatter.parse(dateStr, new java.text.ParsePosition(0));
            formatter.applyPattern(" MMM dd yy");
            dateStr = formatter.format(d);

            // With a single bean both branches run, giving a title like "Usage Per Day from Mar 07
            // 04 to Mar 07 04"; with no beans the title is just "Usage Per Day".
            if(i == 0)
            {
                titleStr.append(" from " + dateStr);
            }
            if(i == beans.length - 1)
            {
                titleStr.append(" to " + dateStr);
            }

            formatter.applyPattern(" MMM dd");
            dateStr = formatter.format(d);

            y = y.append("" + ssib.getHits() + ",");
            x = x.append("" + dateStr + ",");
        }

        x = stripTrailingComma(x);
        y = stripTrailingComma(y);
        titleStr.append("\">\n");
        // The title tag goes between the values and the x-axis title tag; the session chart emits
        // no title tag.
        return x + "\">\n" + y + "\">\n" + titleStr + xTitle;
    }

    /**
     * Builds six cells per user-role bean: the hour placeholder, day, month name, year, role text
     * and hit count.
     */
    public String getUserRoleRows()
    {
        StringBuffer ret = new StringBuffer();
        Object[] beans = urBeans.toArray();

        for(int i = 0; i < beans.length; i++)
        {
            SummaryUserRoleBean urb = (SummaryUserRoleBean)beans[i];

            String hourStr = "N/A";
            int date = urb.getDate();
            String dayStr = "N/A";

            if(date < 10)
            {
                dayStr = "0" + date;
            }
            else
            {
                dayStr = "" + date;
            }

            int month = urb.getMonth();
            String monStr = "";

            if(month < 10)
            {
                monStr = "0" + month;
            }
            else
            {
                monStr = month + "";
            }

            java.text.SimpleDateFormat formatter = new
            java.text.SimpleDateFormat("MM");
            java.util.Date d = formatter.parse(monStr, new java.text.ParsePosition(0));
            formatter.applyPattern("MMM");
            monStr = formatter.format(d);
            int year = urb.getYear();
            String module = urb.getRoleText();
            String avg = Integer.toString(urb.getHits());
            ret = ret.append("<TR> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + module + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + avg + "</TD> ");

            ret = ret.append("</TR> ");
        }

        return ret.toString();
    }

    /**
     * Builds dataset0 tags, with role text as labels and hits as values, for the roles recorded on
     * the end date held in endMonth, endDate and endYear; beans on other days are skipped. No
     * x-axis title is emitted, and the result ends without a newline.
     */
    public String getUserRoleParameters()
    {
        StringBuffer y = new StringBuffer();
        StringBuffer x = new StringBuffer();

        StringBuffer titleStr = new StringBuffer("<PARAM NAME=\"titleString\" VALUE=\"User Roles ");

        Object[] beans = urBeans.toArray();
        x = x.append("<PARAM NAME=\"dataset0Labels\" VALUE=\"");
        y = y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");

        for(int i = 0; i < beans.length; i++)
        {
            SummaryUserRoleBean urb = (SummaryUserRoleBean)beans[i];
            urb.getHour();
            int date = urb.getDate();
            int month = urb.getMonth();
            int year = urb.getYear();

            // only the roles of the last day in the range are charted
            if(month == endMonth && year == endYear && date == endDate)
            {
                String dateStr = null;
                dateStr = month < 10 ? ("0" + month) : ("" + month);
                dateStr = dateStr + (date < 10 ? ("0" + date) : ("" + date));
                dateStr = dateStr + year;
                java.text.SimpleDateFormat formatter = new
                    java.text.SimpleDateFormat("MMddyyyy");
                java.util.Date d = formatter.parse(dateStr, new java.text.ParsePosition(0));
                formatter.applyPattern(" MMM dd yy");
                dateStr = formatter.format(d);

                // The first bean on the end date gives both ends of the range.
                if(titleStr.indexOf(" from ") < 0)
                {
                    titleStr.append(" from " + dateStr);
                }
                if(titleStr.indexOf(" to ") < 0)
                {
                    titleStr.append(" to " + dateStr);
                }

                formatter.applyPattern(" MMM dd");
                dateStr = formatter.format(d);

                // Widening to double makes each value print with a decimal part, so 12 hits become
                // 12.0.
                double avg = urb.getHits();
                y = y.append("" + avg + ",");
                x = x.append("" + urb.getRoleText() + ",");
            }
        }

        // If no bean falls on the end date, both lists stay empty and the title is just "User
        // Roles" with no span.
        x = stripTrailingComma(x);
        y = stripTrailingComma(y);
        titleStr.append("\">");
        return x + "\">\n" + y + "\">\n" + titleStr;
    }

    /**
     * Returns the distinct days found in moBeans in order of first appearance, each as a Date at
     * the start of that day in the default time zone. getModulePerfParameters uses this order for
     * both its axis labels and every series.
     */
    public Vector getModulePerfDates()
    {
	Vector dates = new Vector();
	Object[] beans = moBeans.toArray();
	
	for( int i = 0; i < beans.length; i++)
	{
	    SummaryModulePerfBean mopb = (SummaryModulePerfBean)beans[i];
	    mopb.getHour();
	    int date = mopb.getDate();
            int month = mopb.getMonth();
            int year = mopb.getYear();
            String dateStr = null;
            java.util.Date d = null;

            dateStr = month < 10 ? ("0" + month) : ("" + month);
            dateStr = dateStr + (date < 10 ? ("0" + date) : ("" + date));
            dateStr = dateStr + year;

            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("MMddyyyy");

	    d = formatter.parse(dateStr, new java.text.ParsePosition(0));

	    // Vector.contains relies on Date.equals, so a second bean on the same day, such as another
	    // module's row, adds no new date.
	    if(!dates.contains(d))
            {
                dates.add(d);
            }
        }

        return dates;
    }

}
