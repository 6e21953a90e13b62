/*
 * Turns hourly summary beans into HTML table rows and applet PARAM tags for charts. Each Rows
 * method walks one bean collection (soBeans, moBeans, siBeans or urBeans) and emits one TR per
 * bean with zero-padded hour and day, a short month name, the year and a value. Each Parameters
 * method walks the same data and emits a label list, one or more datasetNyValues lists and
 * optional title tags, closing each comma list with stripTrailingComma. Hour, month, day and year
 * are glued into an HHMMddyyyy string and parsed with SimpleDateFormat, so labels follow the
 * default locale and time zone.
 */
package com.nortafen.wso.profservices.reports.summary.display;

import com.nortafen.wso.profservices.reports.summary.data.SummaryModulePerfBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignInBean;
import com.nortafen.wso.profservices.reports.summary.data.SummarySignOutBean;
import com.nortafen.wso.profservices.reports.summary.data.SummaryUserRoleBean;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.utils.CalculationHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class wraps hourly summary data and methods for inserting data into charts
 */
public class HourlySummaryInfo extends AbstractSummaryInfo implements SummaryInfoI {
	
    /**
     * Constructor
     */
    public HourlySummaryInfo() {
        super();
    }

    /**
     * @see SummaryInfoI#getSessionRows()
     */
    public String getSessionRows() {
        int hour, date, month, year;
        String avg = null;
        String hourStr, dayStr, monStr;
        StringBuffer ret = new StringBuffer();

        // The beans are copied to an array once, and the rows come out in the collection's
        // iteration order.
        Object[] ssobs = soBeans.toArray();

        for (int i = 0; i < ssobs.length; i++) {
            SummarySignOutBean ssob = (SummarySignOutBean) ssobs[i];
            hour = ssob.getHour();
            hourStr = "N/A";
            // Pads values below 10 to two digits, so hour 7 becomes "07" and hour 14 stays "14";
            // the earlier "N/A" is always replaced.
            if (hour < 10)
                hourStr = "0" + hour;
            else
                hourStr =  "" + hour;

            date = ssob.getDate();
            dayStr = "N/A";
            if (date < 10)
                dayStr = "0" + date;
            else
                dayStr = "" + date;

            month = ssob.getMonth();

            monStr = null;
            if (month < 10)
                monStr = "0" + month;
            else
                monStr =  "" + month;

            // The month number is turned into its short name by parsing it as "MM" and
            // reformatting it as "MMM". For example, month 3 gives "03", then a Date in March,
            // then "Mar" in the default locale. The bean's month is expected to be 1 to 12 for the
            // name to match.
            SimpleDateFormat formatter = new SimpleDateFormat("MM");
            Date d = formatter.parse(monStr, new ParsePosition(0));

            formatter.applyPattern("MMM");
            monStr = formatter.format(d);

            year = ssob.getYear();

            // The average time is passed through CalculationHelper with the argument 1, and the
            // resulting string is what appears in the last column.
            avg = CalculationHelper.getAvgAsString(1, ssob.getAvgTime());

            // The cell order here (hour, day, month, year, value) must match the header of
            // whatever table this fragment is inserted into.
            ret.append("<TR> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + avg + "</TD> ");
            ret.append("</TR> ");
        }

        return ret.toString();
    }

    /**
     * @see SummaryInfoI#getSessionParameters()
     */
    public String getSessionParameters() {
        int hour, date, month, year;

        double avgTime;
        String dateStr;
        StringBuffer y = new StringBuffer();
        StringBuffer x = new StringBuffer();
        // Fixed x-axis title, appended after the two data tags.
        String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Hour\">\n";

        Object[] ssobs = soBeans.toArray();

        // The x labels and y values are built in parallel, one entry per bean, so the two lists
        // always have the same count and position i in one matches position i in the other.
        x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
        y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");

        for (int i = 0; i < ssobs.length; i++) {
            dateStr = null;
            SummarySignOutBean ssob = (SummarySignOutBean) ssobs[i];
            hour = ssob.getHour();
            date = ssob.getDate();
            month = ssob.getMonth();
            year = ssob.getYear();

            // Builds an HHMMddyyyy string, for example hour 7, month 3, date 5, year 2004 becomes
            // "0703052004", so it can be parsed into a Date below.
            dateStr = (hour < 10 ? "0" + hour : "" + hour) +
                      (month < 10 ? "0" + month : "" + month) +
                      (date < 10 ? "0" + date : "" + date) +
                      year;

            SimpleDateFormat formatter = new SimpleDateFormat ("HHMMddyyyy");
            ParsePosition p = new ParsePosition(0);
            Date d = formatter.parse(dateStr, p);

            formatter.applyPattern(" MMM dd yy 'at' HH");
            dateStr = formatter.format(d);

            // This is the pattern that decides the x label: the example above becomes " 05 07:00",
            // with a leading space.
            formatter.applyPattern(" dd HH':00'");
            dateStr = formatter.format(d);

            avgTime = ssob.getAvgTime();

            // Values are written with Java's double-to-string conversion, so 2.5 becomes "2.5" and
            // 3 becomes "3.0".
            y.append("" + avgTime + ",");
            x.append("" + dateStr + ",");
        }
        // Each buffer ends with a comma after the loop, which is removed before the closing quote
        // is added.
        x = stripTrailingComma(x);
        y = stripTrailingComma(y);

        // Output order is xAxisLabels, then dataset0yValues, then xAxisTitle, each tag on its own
        // line.
        return x + "\">\n" + y + "\">\n" + xTitle;
    }

    /**
     * @see SummaryInfoI#getModulePerfRows()
     */
    public String getModulePerfRows() {
        int hour, date, month, year;
        String avg = null;
        String hourStr, dayStr, monStr;
        StringBuffer ret = new StringBuffer();

        // Same row layout as the session rows, but with the module name added as the first cell.
        Object[] mopbs = moBeans.toArray();

        for (int i = 0; i < mopbs.length; i++) {
            SummaryModulePerfBean mopb = (SummaryModulePerfBean) mopbs[i];
            hour = mopb.getHour();
            hourStr = "N/A";
            if (hour < 10)
                hourStr = "0" + hour;
            else
                hourStr =  "" + hour;

            date = mopb.getDate();
            dayStr = "N/A";
            if (date < 10)
                dayStr = "0" + date;
            else
                dayStr = "" + date;

            month = mopb.getMonth();

            monStr = null;
            if (month < 10)
                monStr = "0" + month;
            else
                monStr =  "" + month;

            SimpleDateFormat formatter = new SimpleDateFormat("MM");
            Date d = formatter.parse(monStr, new ParsePosition(0));

            formatter.applyPattern("MMM");
            monStr = formatter.format(d);

            year = mopb.getYear();

            String module = mopb.getModule();

            avg = CalculationHelper.getAvgAsString(1, mopb.getAvgTime());

            ret.append("<TR> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + module + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + avg + "</TD> ");
            ret.append("</TR> ");
        }

        return ret.toString();
    }

    /**
     * @see SummaryInfoI#getModulePerfParameters()
     */
    public String getModulePerfParameters() {
     	// Builds a multi-series chart with one dataset per module, all sharing one x axis made of
     	// the distinct hours from getModulePerfDates. For every module, each hour gets that
     	// module's average, or 0 when the module has no bean for that hour. This keeps each
     	// module's value list the same length as the label list, as long as a module has at most
     	// one bean per hour.
     	Vector dates = new Vector();
        int hour, date, month, year;
        int datasetCounter;
        boolean got;

        String module;

        StringBuffer x = new StringBuffer();
        StringBuffer y = new StringBuffer();
        StringBuffer z = new StringBuffer();

        StringBuffer legend = new StringBuffer();
        StringBuffer datasetStr = null;

        String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Hour\">\n";

    	// The subsets are read as a Hashtable keyed by module name String, each holding a Vector
    	// of SummaryModulePerfBean.
    	Hashtable hash = getModulePerfSubsets();
    	dates = getModulePerfDates();

        x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");

        for (int i = 0; i < dates.size(); i++) {
			Date d = (Date) dates.get(i);
        	SimpleDateFormat formatter = null;
			// The pattern's space before ':00' gives labels such as " Mar 05 04 07 :00" for 07:00
			// on 5 March 2004.
			formatter = new SimpleDateFormat(" MMM dd yy HH ':00'");
			String dateStr = formatter.format(d);
            // The last label is written without a comma, so the later stripTrailingComma on x acts
            // on a list that already has none.
            if (i == dates.size() - 1) {
                x.append(dateStr);
            } else {
                x.append(dateStr + ",");
            }
        }

        datasetCounter = 0;
    	// Hashtable key order is not defined, so which module becomes dataset0, dataset1 and so
    	// on, and therefore which color it gets, follows that enumeration order.
    	Enumeration e = hash.keys();

		while (e.hasMoreElements())	{
			module = (String) e.nextElement();
			Vector dataset = (Vector) hash.get(module);

            legend.append("<PARAM NAME=\"dataset" + datasetCounter + "Name\" VALUE=\"" + module + "\"> ");
            // The color is picked by dataset index, so there must be no more modules than entries
            // in Constants.groupColors. The color tag's closing quote is added only after the
            // module's values are written.
            z.append("<PARAM NAME=\"dataset" + datasetCounter + "Color\" VALUE=\"" + Constants.groupColors[datasetCounter]);

            // The post-increment uses the current index for this yValues tag and then moves the
            // counter on for the next module.
            datasetStr = new StringBuffer("<PARAM NAME=\"dataset" + datasetCounter++ + "yValues\" VALUE=\"");

			// This is the main cycle for each y axis data set
			for (int i = 0; i < dates.size(); i++) {
				Date curDate = (Date) dates.get(i);
        		got = false;

				// Scans the module's whole bean list for every date, so the work grows with dates
				// times beans. Every bean whose parsed hour equals curDate adds a value, so two
				// beans for the same hour would add two values and shift the rest of the list.
				for (int j = 0; j < dataset.size(); j++) {
					SummaryModulePerfBean mopb = (SummaryModulePerfBean) dataset.get(j);
            		hour = mopb.getHour();
            		date = mopb.getDate();
            		month = mopb.getMonth();
            		year = mopb.getYear();
            		String dateStr = null;
            		Date d = null;
            		ParsePosition p = new ParsePosition(0);
            		SimpleDateFormat formatter = null;

            		dateStr = (hour < 10 ? "0" + hour : "" + hour) +
                      		(month < 10 ? "0" + month : "" + month) +
                      		(date < 10 ? "0" + date : "" + date) +
                      	year;

            		formatter = new SimpleDateFormat ("HHMMddyyyy");
                    d = formatter.parse(dateStr, p);
                    dateStr = formatter.format(d);
					// Date.equals compares exact milliseconds. This matches because both sides
					// come from the same HHMMddyyyy parse of bean fields.
					if (curDate.equals(d)) {
						got = true;
						datasetStr.append("" + mopb.getAvgTime() + ",");
					}
				}
				/*
				 If no data was found for current curDate value, then insert 0 into Y dataset
				*/
				if (got == false ) {
					// Example: with dates 07:00 and 08:00, and a module that has only an 08:00
					// bean with average 1.5, this list becomes "0,1.5".
					datasetStr.append("0,");
				}
			}
			
            datasetStr = stripTrailingComma(datasetStr);
            y.append(datasetStr + "\">\n");
            z.append("\">\n");
		}

        x = stripTrailingComma(x);

        // Output order is the x labels, then every dataset's yValues tag, then every color tag,
        // then every legend Name tag, then the axis title.
        return x + "\">\n" + y + z + legend + xTitle;
    }

    /**
     * @see SummaryInfoI#getSignInRows()
     */
    public String getSignInRows() {
        int hour, date, month, year;
        int hits;
        String hourStr, dayStr, monStr;
        StringBuffer ret = new StringBuffer();

        // Same layout as the session rows, but the last cell is the integer hit count instead of
        // an average.
        Object[] ssibs = siBeans.toArray();

        for (int i = 0; i < ssibs.length; i++) {
            SummarySignInBean ssib = (SummarySignInBean) ssibs[i];
            hour = ssib.getHour();
            hourStr = "N/A";
            if (hour < 10)
                hourStr = "0" + hour;
            else
                hourStr =  "" + hour;

            date = ssib.getDate();
            dayStr = "N/A";
            if (date < 10)
                dayStr = "0" + date;
            else
                dayStr = "" + date;

            month = ssib.getMonth();

            monStr = null;
            if (month < 10)
                monStr = "0" + month;
            else
                monStr =  "" + month;

            SimpleDateFormat formatter = new SimpleDateFormat("MM");
            Date d = formatter.parse(monStr, new ParsePosition(0));

            formatter.applyPattern("MMM");
            monStr = formatter.format(d);

            year = ssib.getYear();

            hits = ssib.getHits();

            ret.append("<TR> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hits + "</TD> ");
            ret.append("</TR> ");
        }

        return ret.toString();
    }

    /**
     * @see SummaryInfoI#getUsageParameters()
     */
    public String getUsageParameters() {
        int hour, date, month, year;
        int hits;

        String dateStr;
        StringBuffer y = new StringBuffer();
        StringBuffer x = new StringBuffer();
        // The title starts as "Usage Per Hour", and the loop adds a time range to it.
        StringBuffer titleStr = new StringBuffer("<PARAM NAME=\"titleString\" VALUE=\"Usage Per Hour");
        String xTitle = "<PARAM name=\"xAxisTitle\" value=\"Hour\">\n";

        Object[] ssibs = siBeans.toArray();

        x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
        y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");

        for (int i = 0; i < ssibs.length; i++) {
            dateStr = null;
            SummarySignInBean ssib = (SummarySignInBean) ssibs[i];
            hour = ssib.getHour();
            date = ssib.getDate();
            month = ssib.getMonth();
            year = ssib.getYear();

            dateStr = (hour < 10 ? "0" + hour : "" + hour) +
                      (month < 10 ? "0" + month : "" + month) +
                      (date < 10 ? "0" + date : "" + date) +
                      year;

            SimpleDateFormat formatter = new SimpleDateFormat ("HHMMddyyyy");
            Date d = formatter.parse(dateStr, new ParsePosition(0));

            // This longer format, for example " Mar 05 04 at 07", is used only for the title. The
            // x label is reformatted below.
            formatter.applyPattern(" MMM dd yy 'at' HH");
            dateStr = formatter.format(d);

            // The first bean gives the "from" part and the last bean gives the "to" part. This
            // assumes the beans are in time order. With one bean, both parts show the same hour,
            // and with no beans the title has no range.
            if (i == 0) {
            	titleStr.append(" from " + dateStr);
            }

            if (i == ssibs.length -1) {
            	titleStr.append(" to " + dateStr);
            }

            formatter.applyPattern(" dd HH':00'");
            dateStr = formatter.format(d);

            hits = ssib.getHits();

            // Hits are whole numbers, so each y value is written as an integer such as "12".
            y.append("" + hits + ",");
            x.append("" + dateStr + ",");
        }
        x = stripTrailingComma(x);
        y = stripTrailingComma(y);
        titleStr.append("\">\n");

        // Output order is x labels, y values, title, then axis title.
        return x + "\">\n" + y + "\">\n" + titleStr + xTitle;
    }

    /**
     * @see SummaryInfoI#getUserRoleRows()
     */
    public String getUserRoleRows() {
        int hour, date, month, year;
        String avg = null;
        String hourStr, dayStr, monStr;
        StringBuffer ret = new StringBuffer();

        Object[] urbs = urBeans.toArray();

        for (int i = 0; i < urbs.length; i++) {
            SummaryUserRoleBean urb = (SummaryUserRoleBean) urbs[i];
            hour = urb.getHour();
            hourStr = "N/A";
            if (hour < 10)
                hourStr = "0" + hour;
            else
                hourStr =  "" + hour;

            date = urb.getDate();
            dayStr = "N/A";
            if (date < 10)
                dayStr = "0" + date;
            else
                dayStr = "" + date;

            month = urb.getMonth();

            monStr = null;
            if (month < 10)
                monStr = "0" + month;
            else
                monStr =  "" + month;

            SimpleDateFormat formatter = new SimpleDateFormat("MM");
            Date d = formatter.parse(monStr, new ParsePosition(0));

            formatter.applyPattern("MMM");
            monStr = formatter.format(d);

            year = urb.getYear();

            // The role text fills the column between the year and the hit count.
            String module = urb.getRoleText();

            avg = Integer.toString(urb.getHits());

            ret.append("<TR> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + hourStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + dayStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + monStr + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + year + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + module + "</TD> ");
            ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + avg + "</TD> ");
            ret.append("</TR> ");
        }

        return ret.toString();
    }

    /**
     * @see SummaryInfoI#getUserRoleParameters()
     */
    public String getUserRoleParameters() {
        int hour, date, month, year;

        String dateStr;
        StringBuffer y = new StringBuffer();
        StringBuffer x = new StringBuffer();
        // Builds a single dataset that uses role texts as labels (dataset0Labels) instead of
        // hours, so no xAxisTitle is returned.
        StringBuffer titleStr = new StringBuffer("<PARAM NAME=\"titleString\" VALUE=\"User Roles ");

        Object[] ssibs = urBeans.toArray();

        x.append("<PARAM NAME=\"dataset0Labels\" VALUE=\"");
        y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");

        for (int i = 0; i < ssibs.length; i++) {
            dateStr = null;
            SummaryUserRoleBean ssib = (SummaryUserRoleBean) ssibs[i];
            hour = ssib.getHour();
            date = ssib.getDate();
            month = ssib.getMonth();
            year = ssib.getYear();

            // only the beans of the last hour of the period are charted
            if (month == endMonth && year == endYear && date == endDate && hour == endHour) {
	            dateStr = (hour < 10 ? "0" + hour : "" + hour) +
    	                  (month < 10 ? "0" + month : "" + month) +
            	          (date < 10 ? "0" + date : "" + date) +
                    	  year;

	            SimpleDateFormat formatter = new SimpleDateFormat ("HHMMddyyyy");
        	    Date d = formatter.parse(dateStr, new ParsePosition(0));

            	formatter.applyPattern(" MMM dd yy 'at' HH");
            	dateStr = formatter.format(d);

            	// Only the first matching bean adds the range, because after that both " from "
            	// and " to " are already in the title. Since every charted bean has the same end
            	// hour, both ends of the range show that hour.
            	if (titleStr.indexOf(" from ") < 0) {
            		titleStr.append(" from " + dateStr);
            	}

            	if (titleStr.indexOf(" to ") < 0) {
            		titleStr.append(" to " + dateStr);
            	}

            	// The hour label computed here is not used in the output; only the role text and
            	// hits are appended below.
            	formatter.applyPattern(" dd HH':00'");
            	dateStr = formatter.format(d);

            	// Hits are widened to double, so 12 hits appear as "12.0" in the value list.
            	double avg1 = ssib.getHits();
            	y.append("" + avg1 + ",");
            	x.append("" + ssib.getRoleText() + ",");
            }
        }
        // With no bean matching the end hour, both lists stay empty apart from their opening text.
        x = stripTrailingComma(x);
        y = stripTrailingComma(y);
        titleStr.append("\">");

        return x + "\">\n" + y + "\">\n" + titleStr;
    }

    /**
     * Collects the distinct hours found in moBeans as Date objects, in the order each hour first
     * appears. getModulePerfParameters uses this list both as the x labels and as the lookup keys
     * for each module's values.
     */
    public Vector getModulePerfDates() {

    	Vector dates = new Vector();

        int hour, date, month, year;
        String dateStr;
        Date d;

        Object[] mopbs = moBeans.toArray();

        for (int i = 0; i < mopbs.length; i++) {
            dateStr = null;
            d = null;
            SummaryModulePerfBean mopb = (SummaryModulePerfBean) mopbs[i];
            hour = mopb.getHour();
            date = mopb.getDate();
            month = mopb.getMonth();
            year = mopb.getYear();

            // Uses the same HHMMddyyyy construction as getModulePerfParameters, so the Dates here
            // compare equal to the ones parsed there.
            dateStr = (hour < 10 ? "0" + hour : "" + hour) +
                      (month < 10 ? "0" + month : "" + month) +
                      (date < 10 ? "0" + date : "" + date) +
                      year;

            SimpleDateFormat formatter = new SimpleDateFormat ("HHMMddyyyy");
            d = formatter.parse(dateStr, new ParsePosition(0));
            // Vector.contains uses Date.equals, so beans for the same hour are collapsed into one
            // entry. The check scans the list on each add, so the work grows quadratically with
            // the number of beans.
            if (!dates.contains(d)) {
            	dates.add(d);
            }
        }
    	return dates;
    }
}
